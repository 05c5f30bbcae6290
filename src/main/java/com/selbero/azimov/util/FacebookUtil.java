/*
 * Wraps the Facebook Android SDK for the app's sharing, login identity, Places check-ins and
 * friend lists. The sharing, id, friend and schedule flows start from a session restored from
 * Prefs and go through authorizeFacebook. That method starts the work on a new thread right away
 * when the session is valid and the locally recorded permissions cover the request. Otherwise it
 * shows the forced auth dialog and saves the token and granted permissions before starting the
 * work. The photo, check-in and friends-at-place flows build a fresh session and always force the
 * dialog without saving anything. Requests run on background threads, and Facebook dialogs are
 * posted back with runOnUiThread.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.interfaces.OnFacebookIdAndEmailListener;
import com.selbero.azimov.interfaces.OnFacebookIdListener;
import com.selbero.azimov.interfaces.OnFbFriendsResultListener;
import com.selbero.azimov.interfaces.OnFbPlacesResultListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.view.AzimovEditText;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

	/**
	 * Prefs keys for the three values shared across calls: the access token, its expiry time as a
	 * long, and a comma-joined record of permissions already granted.
	 */
	private static final String PREF_FACEBOOK_TOKEN = "pref_facebook_token";
	private static final String PREF_FACEBOOK_EXPIRES = "pref_facebook_token_expires";
	private static final String PREF_FACEBOOK_PERMISSIONS = "pref_facebook_permissions";

	public static final String FB_GRAPH_API_URL = "http://graph.facebook.com/";

	/**
	 * View id given to the message field built in showFbCheckInDialog.
	 */
	public final static int CHECK_IN_MESSAGE_FIELD_ID = 111;

	/**
	 * Called after a successful authorize and again after logout. In the logout case the null
	 * token and zero expiry overwrite what was stored.
	 */
	private static void saveFacebookSession(Facebook session, Context context) {
		// Save the token and its expiry to the prefs
		final Prefs prefs = Prefs.getInstance(context);

		prefs.put(PREF_FACEBOOK_TOKEN, session.getAccessToken());
		prefs.put(PREF_FACEBOOK_EXPIRES, session.getAccessExpires());
	}

	/**
	 * Reads back what saveFacebookSession wrote. With nothing saved, the token is null and the
	 * expiry 0, so a first run starts with no token and authorizeFacebook shows the dialog.
	 */
	private static void restoreFacebookSession(Facebook session,
			Context context) {
		final Prefs prefs = Prefs.getInstance(context);

		session.setAccessToken(prefs.get(PREF_FACEBOOK_TOKEN, null));
		session.setAccessExpires(prefs.get(PREF_FACEBOOK_EXPIRES, 0L));
	}

	/**
	 * Merges newly granted permissions into the stored record; duplicates collapse in the set.
	 * Example: stored "email", granted {"publish_stream"}, stored afterwards as both names joined
	 * by a comma, in HashSet order. An empty array still rewrites the same value.
	 */
	private static void addPermissions(Context context, String[] permissions) {

		final Prefs prefs = Prefs.getInstance(context);
		Set<String> currentPerms = getPermissions(prefs);

		currentPerms.addAll(Arrays.asList(permissions));

		prefs.put(PREF_FACEBOOK_PERMISSIONS, TextUtils.join(",", currentPerms));
	}

	private static Set<String> getPermissions(final Prefs prefs) {
		// With nothing stored, "" splits into one empty string, so the set starts as {""}. That
		// entry can then be joined into the stored record. It never matches a real permission
		// name.
		String currentPermsString = prefs.get(PREF_FACEBOOK_PERMISSIONS, "");

		// A mutable set, so callers can add to it
		return new HashSet<String>(Arrays.asList(currentPermsString.split(",")));
	}

	/**
	 * Checks only the local record, not the server. An empty requested array always passes, so
	 * callers using new String[] {} depend on isSessionValid alone. Example: stored {email},
	 * requested {email} gives true; requested {publish_stream} gives false and forces the dialog.
	 */
	private static boolean hasPermissions(Context context, String[] permissions) {
		Set<String> testSet = new HashSet<String>(
				Arrays.asList(permissions));

		final Prefs prefs = Prefs.getInstance(context);
		Set<String> currentPermsString = getPermissions(prefs);
		return currentPermsString.containsAll(testSet);
	}

	// ** Facebook Sharing ** //
	private static Facebook getRestoredFacebookSession(
			final Activity activity) {
		// Returns null after showing an alert when the app id setting is empty. Every caller
		// checks for null and then does nothing more.
		Facebook fb = null;
		final String appId = Settings.getString("AUTH_facebook_key", null);
		if (TextUtils.isEmpty(appId)) {
			Crouton.showText(
					activity,
					"You must specify your application ID when instantiating a Facebook object (AUTH_facebook_key)",
					Style.ALERT);
		} else {
			fb = new Facebook(appId);
			restoreFacebookSession(fb, activity);
		}
		return fb;
	}

	private static String buildShareFacebookPictureUrl(
			final Activity activity, EventObj event) {
		// Fallback order for an event or index picture: the big picture, then the normal picture,
		// then the generic placeholder. Null and "" both count as missing.
		String pictureUrl = event.picture_big_url();

		if (pictureUrl == null || pictureUrl.equals("")) {
			pictureUrl = event.picture_url();
		}

		if (pictureUrl == null || pictureUrl.equals("")) {
			pictureUrl = buildShareFacebookPictureUrl(activity);
		}

		return pictureUrl;
	}

	/**
	 * Placeholder image URL built from the cid string resource and the current pid. Example: cid
	 * "c1", pid "p2" gives .../stories/c1/p2/resources/PlaceholderGeneric.png.
	 */
	public static String buildShareFacebookPictureUrl(Context context) {
		final String pid = Model.getPid(context);
		final String cid = context.getString(R.string.cid);

		return "http://content.example/data/stories/" + cid + "/" + pid
				+ "/resources/PlaceholderGeneric.png";
	}

	public static void shareEventViaFacebook(final Activity activity,
			final Event event) {
		// Collects the event's texts and links and hands them to the generic share. The picture
		// always links to the info_website_url setting.
		final String title = event.name();
		final String titleLink = event.getFacebookLink(activity);
		final String caption = event
				.timeStartFormattedDayTimeFestival(activity);
		final String description = event.getFacebookMessage(activity);
		final String pictureUrl = FacebookUtil.buildShareFacebookPictureUrl(
				activity, event);
		final String pictureLink = Settings.getString("info_website_url");

		shareViaFacebook(activity, title, titleLink, caption, description,
				pictureUrl, pictureLink);
	}

	public static void shareIndexViaFacebook(final Activity activity,
			Index index) {
		final String title = index.name();
		final String titleLink = index.getFacebookLink(activity);

		// The caption stays "" when the index has no events. With one event it is just the start
		// time. With more, the x_events_first text formatted with the count comes first and the
		// start time is appended, e.g. count 3 gives that text for 3 followed by the formatted
		// first start.
		String caption = "";
		int event_count = index.eventCount();
		if (event_count > 0) {
			if (event_count > 1) {
				caption = activity.getString(R.string.x_events_first,
						event_count);
			}

			String time_start = index.eventTimeStartFirst();
			// The first start time is an ISO string parsed by DateUtil before formatting. A null
			// start shows the TBA text instead.
			if (time_start == null) {
				time_start = activity.getString(R.string.TBA);
			} else {
				time_start = Event.timeStartFormattedDayTimeFestival(activity,
						DateUtil.datetime_from_iso(time_start));
			}
			caption += time_start;
		}

		final String description = index.getFacebookMessage(activity);
		final String pictureUrl = FacebookUtil.buildShareFacebookPictureUrl(
				activity, index);
		final String pictureLink = Settings.getString("info_website_url");

		shareViaFacebook(activity, title, titleLink, caption, description,
				pictureUrl, pictureLink);
	}

	public static void shareAppViaFacebook(final Activity activity) {
		final String infoWebsiteUrl = Settings.getString("info_website_url");

		// The tell-a-friend body becomes the caption, and the null description is simply left out
		// of the attachment.
		shareViaFacebook(activity,
				Settings.getString("info_event_name"),
				infoWebsiteUrl,
				Settings.getString("info_info_tellafriend_body", ""),
				null,
				buildShareFacebookPictureUrl(activity),
				infoWebsiteUrl);
	}

	public static void shareViaFacebook(final Activity activity,
			final String title, final String titleLink, final String caption,
			final String description, final String pictureUrl,
			final String pictureLink) {

		final String formattedTitleLink = formatFacebookParamLink(titleLink);
		final String formattedPictureUrl = formatFacebookParamLink(pictureUrl);
		final String formattedPictureLink = formatFacebookParamLink(pictureLink);

		// Builds the legacy stream.publish attachment JSON, with each empty value left out.
		// Example: a title and a picture but no picture link gives only "name", because media
		// needs both src and href.
		JSONObject jsonFb = new JSONObject();
		try {
			if (!TextUtils.isEmpty(title)) {
				jsonFb.put("name", title);
			}
			if (!TextUtils.isEmpty(formattedTitleLink)) {
				jsonFb.put("href", formattedTitleLink);
			}
			if (!TextUtils.isEmpty(caption)) {
				jsonFb.put("caption", caption);
			}
			if (!TextUtils.isEmpty(description)) {
				jsonFb.put("description", description);
			}
			if (!TextUtils.isEmpty(formattedPictureUrl) && !TextUtils.isEmpty(formattedPictureLink)) {
				JSONObject jsonFbMedia = new JSONObject();
				jsonFbMedia.put("type", "image");
				jsonFbMedia.put("src", formattedPictureUrl);
				jsonFbMedia.put("href", formattedPictureLink);
				
				JSONArray jsonFbMediaArray = new JSONArray();
				jsonFbMediaArray.put(jsonFbMedia);
				
				jsonFb.put("media", jsonFbMediaArray);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		shareViaFacebook(activity, jsonFb.toString());
	}

	private static String formatFacebookParamLink(String link) {
		if(!TextUtils.isEmpty(link) && link.equals("http://")){
			link = "";
		}
		
		if(!TextUtils.isEmpty(link) && !link.startsWith("http://") && !link.startsWith("https://")){
			link = "http://"+link;
		}
		return link;
	}
	public static void shareViaFacebook(final Activity activity,
			final String jsonString) {

		// Nothing happens when the app id is missing.
		final Facebook fb = getRestoredFacebookSession(activity);
		if (fb != null) {

			// Runs on the new thread that authorizeFacebook starts, after the session is valid. It
			// therefore posts the dialog back to the UI thread.
			Runnable shareRunnable = new Runnable() {
				@Override
				public void run() {

					final Bundle parameters = new Bundle();
					// The message is left empty; all content travels in the attachment JSON.
					parameters.putString("message", "");
					parameters.putString("attachment", jsonString);

					// Have to show the post dialog on UI thread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Errors and cancel from the publish dialog are ignored. Completion
							// only logs whether a post_id came back.
							fb.dialog(activity, "stream.publish", parameters,
									new Facebook.DialogListener() {
										@Override
										public void onFacebookError(
												FacebookError e) {
										}

										@Override
										public void onError(DialogError e) {
										}

										@Override
										public void onComplete(Bundle values) {
											final String postId = values
													.getString("post_id");
											if (postId != null) {
												Log.d("Facebook-DialogListener",
														"Dialog Success! post_id="
																+ postId);
											} else {
												Log.d("Facebook-DialogListener",
														"No wall post made");
											}
										}

										@Override
										public void onCancel() {
										}
									});
						}
					});
				}
			};

			// No extra permissions, so a valid restored session skips the auth dialog.
			authorizeFacebook(activity, fb, new String[] {}, shareRunnable);
		}
	}

	private static void authorizeFacebook(final Activity activity,
			final Facebook fb, final String[] permissions,
			final Runnable authorizedRunnable) {
		// Overload without a cancel listener, so cancelling the auth dialog reports nothing.
		authorizeFacebook(activity, fb, permissions, authorizedRunnable, null);
	}

	private static void authorizeFacebook(final Activity activity,
			final Facebook fb, final String[] permissions,
			final Runnable authorizedRunnable,
			final OnFacebookAuthorizeCancel onCancelListener) {

		// Both branches start authorizedRunnable on a fresh thread. The runnable must therefore
		// move any UI work back with runOnUiThread.
		if (fb.isSessionValid() && hasPermissions(activity, permissions)) {
			// Authorized already
			new Thread(authorizedRunnable).start();
		} else {
			// Not authed;

			fb.authorize(
					activity,
					permissions,
					Facebook.FORCE_DIALOG_AUTH,
					new Facebook.DialogListener() {
						@Override
						public void onFacebookError(FacebookError e) {
							// Auth failures are only shown as a Crouton; the runnable never starts
							// and the cancel listener is not called.
							Crouton.showText(activity,
									e.getLocalizedMessage(), Style.INFO);
						}

						@Override
						public void onError(DialogError e) {
							Crouton.showText(activity,
									R.string.internet_connection_error,
									Style.ALERT);
						}

						@Override
						public void onComplete(Bundle values) {
							// The session and permissions are stored before the runnable starts,
							// so the next call's isSessionValid and hasPermissions checks already
							// see them.
							saveFacebookSession(fb, activity);
							FacebookUtil.addPermissions(activity, permissions);

							new Thread(authorizedRunnable).start();
						}

						@Override
						public void onCancel() {
							if (onCancelListener != null) {
								onCancelListener.onCancel();
							}
						}
					});
		}
	}

	/**
	 * This always shows the forced auth dialog with a fresh session that is not restored from
	 * Prefs, and the token is never saved. onFacebookPhotoCancel comes only from that auth step.
	 * Request failures during the upload, a response without post_id among them, call
	 * onFacebookPhotoFail on the UI thread.
	 */
	public static void sharePhotoViaFacebook(final Activity activity,
			final String message, final byte[] pictureData,
			final FacebookPhotoUploadListener listener) {
		final String appId = Settings.getString("AUTH_facebook_key", null);
		if (TextUtils.isEmpty(appId)) {
			Crouton.showText(
					activity,
					"You must specify your application ID when instantiating a Facebook object (AUTH_facebook_key)",
					Style.ALERT);
		}
		// We can't post photos without pictures
		else if (pictureData == null || pictureData.length == 0) {
			Crouton.showText(activity, "No image to upload to Facebook",
					Style.ALERT);
		} else {
			final Facebook fb = new Facebook(appId);

			// Asks for publish_stream on every call, regardless of stored permissions.
			fb.authorize(activity, new String[] { "publish_stream" },
					Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
						@Override
						public void onFacebookError(FacebookError e) {
							if (listener != null) {
								listener.onFacebookPhotoFail(e.getMessage());
							}
						}

						@Override
						public void onError(DialogError e) {
							if (listener != null) {
								listener.onFacebookPhotoFail(activity
										.getString(R.string.internet_connection_error));
							}
						}

						@Override
						public void onComplete(Bundle values) {
							if (listener != null) {
								// Tells the listener the auth step succeeded and the upload is
								// about to start.
								listener.onFacebookPhotoBeforeUpload();
							}

							// When authed, upload the photo
							Bundle parameters = new Bundle();
							parameters.putString("message", message);
							// The token comes from the auth result bundle, since this session was
							// never restored or saved.
							parameters.putString("access_token",
									values.getString("access_token"));
							parameters.putByteArray("picture", pictureData);

							// AsyncFacebookRunner makes the request on its own thread. Every
							// result callback below is therefore posted to the UI thread before it
							// reaches the listener.
							AsyncFacebookRunner async = new AsyncFacebookRunner(
									fb);
							async.request("me/photos", parameters, "POST",
									new AsyncFacebookRunner.RequestListener() {
										@Override
										public void onComplete(
												final String response,
												final Object state) {
											try {
												Log.d("Facebook-RequestListener",
														"Object state: "
																+ state);
												Log.d("Facebook-RequestListener",
														"Response: "
																+ response
																		.toString());

												// A response without post_id throws here and is
												// reported through onFacebookPhotoFail.
												final JSONObject json = new JSONObject(
														response);
												final String postId = json
														.getString("post_id");
												Log.d("Facebook-RequestListener",
														"Photo post success! post_id="
																+ postId);
												// Success reaches the listener only after post_id
												// was read, so the listener gets either this call or
												// one failure, not both.
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (listener != null) {
															listener.onFacebookPhotoUploaded(postId);
														}
													}
												});
											} catch (Exception e) {
												Log.e("Facebook-RequestListener",
														e.toString());
												postPhotoFail(activity, listener, e.getMessage());
											}
										}

										@Override
										public void onIOException(
												IOException e, Object state) {
											Log.e("Facebook-RequestListener",
													e.toString());
											postPhotoFail(activity, listener, activity
													.getString(R.string.internet_connection_error));
										}

										@Override
										public void onFileNotFoundException(
												FileNotFoundException e,
												Object state) {
											Log.e("Facebook-RequestListener",
													e.toString());
											postPhotoFail(activity, listener, e.getMessage());
										}

										@Override
										public void onMalformedURLException(
												MalformedURLException e,
												Object state) {
											Log.e("Facebook-RequestListener",
													e.toString());
											postPhotoFail(activity, listener, e.getMessage());
										}

										@Override
										public void onFacebookError(
												FacebookError e, Object state) {
											Log.e("Facebook-RequestListener",
													e.toString());
											postPhotoFail(activity, listener, e.getMessage());
										}
									}, null);
						}

						@Override
						public void onCancel() {
							if (listener != null) {
								listener.onFacebookPhotoCancel();
							}
						}
					});
		}
	}

	/**
	 * Shared failure path for the upload callbacks. It switches to the UI thread and tolerates a
	 * null listener.
	 */
	private static void postPhotoFail(final Activity activity,
			final FacebookPhotoUploadListener listener, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFacebookPhotoFail(message);
				}
			}
		});
	}

	/**
	 * For a photo upload, the listener gets onFacebookPhotoBeforeUpload and then either Uploaded
	 * or Fail. Alternatively it gets Cancel or Fail from the auth step only.
	 */
	public interface FacebookPhotoUploadListener {

		public void onFacebookPhotoBeforeUpload();

		public void onFacebookPhotoUploaded(String postId);

		public void onFacebookPhotoFail(String message);

		public void onFacebookPhotoCancel();
	}

	// ** Facebook ID ** //

	public static void logoutFacebook(final Activity activity) {
		// This logs out the session restored from Prefs and then clears the token kept in Prefs.
		final String appId = Settings.getString("AUTH_facebook_key", null);
		if (TextUtils.isEmpty(appId)) {
			Crouton.showText(
					activity,
					"You must specify your application ID when instantiating a Facebook object (AUTH_facebook_key)",
					Style.ALERT);
		} else {
			final Facebook fb = new Facebook(appId);
			restoreFacebookSession(fb, activity);
			// logout calls the network, so it runs on its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						fb.logout(activity);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The cleared token and zero expiry are saved even when logout threw. A later
					// restore then starts without a session.
					fb.setAccessToken(null);
					fb.setAccessExpires(0);
					saveFacebookSession(fb, activity);
				}
			}).start();
		}
	}

	/**
	 * Success and onFacebookIdFail are both posted to the UI thread. Auth errors call neither
	 * method. The listener must be non-null.
	 */
	public static void getFacebookId(final Activity activity,
			final OnFacebookIdListener facebookIdListener) {
		final Facebook fb = getRestoredFacebookSession(activity);

		if (fb != null) {
			final Runnable meRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						final JSONObject me = new JSONObject(
								fb.request("me"));
						// A response without a numeric "id" throws JSONException and takes the
						// fail path.
						final long id = me.getLong("id");

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								facebookIdListener.onFacebookIdSuccess(id);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						postFacebookIdFail(activity, facebookIdListener);
					} catch (IOException e) {
						e.printStackTrace();
						postFacebookIdFail(activity, facebookIdListener);
					}
				}
			};

			// No extra permissions are asked, so a valid restored session skips the dialog. Cancel
			// maps to onFacebookIdCancel.
			authorizeFacebook(activity, fb, new String[] {}, meRunnable,
					new OnFacebookAuthorizeCancel() {

						@Override
						public void onCancel() {
							facebookIdListener.onFacebookIdCancel();
						}
					});
		}
	}

	/**
	 * Fail message is the generic login-failed string, posted to the UI thread.
	 */
	private static void postFacebookIdFail(final Activity activity,
			final OnFacebookIdListener facebookIdListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				facebookIdListener.onFacebookIdFail(activity
						.getString(R.string.login_failed_generic_msg));
			}
		});
	}

	public static void getFacebookIdAndEmail(final Activity activity,
			final OnFacebookIdAndEmailListener facebookIdAndEmailListener) {

		// Like getFacebookId, but it asks for the email permission too. A restored session whose
		// stored record lacks "email" therefore shows the auth dialog.
		final Facebook fb = getRestoredFacebookSession(activity);

		if (fb != null) {
			final Runnable meRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						final String response = fb.request("me");
						Log.d("FacebookUtil", response);
						final JSONObject me = new JSONObject(response);
						final long id = me.getLong("id");
						// A response without "email" throws here and reaches the fail callback.
						final String email = me.getString("email");

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								facebookIdAndEmailListener
										.onFacebookIdAndEmailSuccess(id, email);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						// Here the fail callback runs directly on the worker thread that made the
						// request, unlike postFacebookIdFail.
						facebookIdAndEmailListener
								.onFacebookIdAndEmailFail(activity
										.getString(R.string.login_failed_generic_msg));
					} catch (IOException e) {
						e.printStackTrace();
						facebookIdAndEmailListener
								.onFacebookIdAndEmailFail(activity
										.getString(R.string.login_failed_generic_msg));
					}
				}
			};

			authorizeFacebook(activity, fb, new String[] { "email" },
					meRunnable, new OnFacebookAuthorizeCancel() {

						@Override
						public void onCancel() {
							facebookIdAndEmailListener
									.onFacebookIdAndEmailCancel();
						}
					});
		}
	}

	public static void getFbTotalCheckins(Activity activity,
			final String placeId, final OnFbPlacesResultListener listener) {
		// No Facebook session is used: the place is read through HttpQueue from the plain Graph
		// URL. The raw JSON text goes to the listener from onRead. onFinish does nothing.
		HttpQueue.addTask(new HttpRequest() {
			@Override
			protected void onFinish(boolean completed) {
			}

			@Override
			protected void onRead(HttpURLConnection conn) throws IOException {
				final String jsonStr = readJsonStream(conn.getInputStream());
				if (listener != null) {
					listener.onFbPlacesResultLoad(jsonStr);
				}
			}

			@Override
			public String uri() {
				return FB_GRAPH_API_URL + placeId;
			}
		});
	}

	/**
	 * Reads the whole stream into one string with line breaks dropped. Example: a body of "{",
	 * "\"id\":1" and "}" on three lines becomes {"id":1}. JSON still parses because breaks between
	 * tokens are only whitespace.
	 */
	private static String readJsonStream(InputStream stream) throws IOException {
		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader buf = new BufferedReader(reader);

		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = buf.readLine()) != null) {
			sb.append(line);
		}

		return sb.toString();
	}

	public static void checkIntoFbPlaces(final Activity activity,
			final String placeId, final String latitude, final String longitude,
			final OnFbPlacesResultListener listener) {
		final String appId = Settings.getString("AUTH_facebook_key", null);
		if (TextUtils.isEmpty(appId)) {
			Crouton.showText(
					activity,
					"You must specify your application ID when instantiating a Facebook object (AUTH_facebook_key)",
					Style.ALERT);
		} else {
			// A fresh session with forced auth for user_checkins each time; nothing is restored or
			// saved.
			final Facebook fb = new Facebook(appId);

			fb.authorize(activity, new String[] { "user_checkins" },
					Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {

						@Override
						public void onFacebookError(FacebookError e) {
							if (listener != null) {
								listener.onFbPlacesResultFail(e
										.toString());
							}
						}

						@Override
						public void onError(DialogError e) {
							if (listener != null) {
								listener.onFbPlacesResultFail(e
										.toString());
							}
						}

						@Override
						public void onComplete(Bundle values) {
							// Only a successful auth opens the message dialog; the request itself
							// starts from its check-in button.
							showFbCheckInDialog(activity, fb, placeId,
									latitude, longitude, listener);
						}

						@Override
						public void onCancel() {
							if (listener != null) {
								listener.onFbPlacesResultCancel();
							}
						}
					});
		}
	}

	/**
	 * Shows a dialog with one text field. The positive button posts the check-in on a new thread,
	 * and the listener is then called on that thread. The negative button has no listener, so it
	 * only closes the dialog.
	 */
	private static void showFbCheckInDialog(final Activity activity, final Facebook fb, 
			final String placeId, final String latitude, final String longitude, final OnFbPlacesResultListener listener) {
		final EditText message = new AzimovEditText(activity);
		message.setId(CHECK_IN_MESSAGE_FIELD_ID);
		// The field fills the dialog's content area.
		message.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.Facebook_places_checkin_msg_instruction);
		builder.setView(message);
		builder.setPositiveButton(R.string.check_in,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject coords = new JSONObject();

									try {
										// Latitude and longitude go in as strings, e.g. "52.5" and
										// "13.4" give {"latitude":"52.5","longitude":"13.4"}. A
										// put failure only logs, leaving the coordinates partial.
										coords.put("latitude", latitude);
										coords.put("longitude",
												longitude);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									Bundle parameters = new Bundle();
									parameters.putString("place", placeId);
									parameters.putString("message", message
											.getText().toString());
									// Tags are sent empty, so no friends are tagged.
									parameters.putString("tags", "");
									parameters.putString("coordinates",
											coords.toString());
									// The raw response string goes to onFbPlacesResultLoad.
									// Network or URL failures report null as the message.
									String result = fb.request("me/checkins",
											parameters, "POST");
									if (listener != null) {
										listener.onFbPlacesResultLoad(result);
									}
								} catch (MalformedURLException e) {
									if (listener != null) {
										listener.onFbPlacesResultFail(null);
									}
									e.printStackTrace();
								} catch (IOException e) {
									if (listener != null) {
										listener.onFbPlacesResultFail(null);
									}
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	public static void getFbFriendsAtPlace(final Activity activity,
			final String placeId, final OnFbPlacesResultListener listener) {
		final String appId = Settings.getString("AUTH_facebook_key", null);
		if (TextUtils.isEmpty(appId)) {
			Crouton.showText(
					activity,
					"You must specify your application ID when instantiating a Facebook object (AUTH_facebook_key)",
					Style.ALERT);
		} else {
			// Same fresh forced-auth pattern as checkIntoFbPlaces, with the user_checkins
			// permission.
			final Facebook fb = new Facebook(appId);

			fb.authorize(activity, new String[] { "user_checkins" },
					Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {

						@Override
						public void onFacebookError(FacebookError e) {
							if (listener != null) {
								listener.onFbPlacesResultFail(e
										.toString());
							}
						}

						@Override
						public void onError(DialogError e) {
							if (listener != null) {
								listener.onFbPlacesResultFail(e
										.toString());
							}
						}

						@Override
						public void onComplete(Bundle values) {
							final Bundle parameters = new Bundle();
							// The place id is sent both in the path and as a "place" parameter.
							parameters.putString("place", placeId);
							// fb.request blocks on the network, so the request runs on its own
							// thread. The listener callbacks therefore arrive off the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// The Graph path is the place id followed by /checkins, e.g. "123"
										// gives "123/checkins".
										String request = String.format(
												"%1$s/%2$s", placeId,
												"checkins");
										String result = fb.request(request,
												parameters);
										if (listener != null) {
											listener.onFbPlacesResultLoad(result);
										}
									} catch (Exception e) {
										e.printStackTrace();
										if (listener != null) {
											listener.onFbPlacesResultFail(null);
										}
									}
								}
							}).start();
						}

						@Override
						public void onCancel() {
							if (listener != null) {
								listener.onFbPlacesResultCancel();
							}
						}
					});
		}
	}

	public static void getFbFriends(Activity activity,
			final OnFbFriendsResultListener listener) {
		// Uses the restored session with no extra permissions, then reads me/friends on the worker
		// thread. Both callbacks arrive on that thread.
		final Facebook fb = getRestoredFacebookSession(activity);

		if (fb != null) {
			Runnable authrunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Get the JSON object of friend data
						final String jsonString = fb.request("me/friends",
								new Bundle());

						// Marshall the data to an object
						final JSONArray friendsJsonArray = new JSONObject(
								jsonString).getJSONArray("data");
						// Example: {"data":[{"id":"1","name":"A"}]} gives one Friend(1, "A").
						// getLong also accepts the id when it is a numeric string. Any entry
						// missing id or name makes the whole call fail.
						final List<ShareMySchedule.Friend> friends = new ArrayList<ShareMySchedule.Friend>(
								friendsJsonArray.length());
						for (int i = 0; i < friendsJsonArray.length(); i++) {
							JSONObject friend = friendsJsonArray
									.getJSONObject(i);
							final long fbId = friend.getLong("id");
							final String fbName = friend.getString("name");
							friends.add(new ShareMySchedule.Friend(fbId, fbName));
						}

						if (listener != null) {
							listener.onFbFriendsResultLoad(friends);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onFbFriendsResultFail(null);
						}
					}
				}
			};

			// Cancelling the auth dialog is reported as a failure with a null message.
			authorizeFacebook(activity, fb, new String[] {}, authrunnable,
					new OnFacebookAuthorizeCancel() {
						@Override
						public void onCancel() {
							listener.onFbFriendsResultFail(null);
						}
					});
		}
	}

	public static void inviteFriendToShareHisSchedule(final Activity activity,
			final ShareMySchedule.Friend friend, final IOnFinishListener listener) {

		final Facebook fb = getRestoredFacebookSession(activity);

		if (fb != null) {

			final Runnable shareRunnable = new Runnable() {
				@Override
				public void run() {
					final String url = Settings.getString(
							"INFO_share_my_schedule_invite_url",
							"http://content.example/app/{:INFO_pid:}");
					final String urlFilter = url.contains(
							"{:INFO_pid:}") ? url
							.replace(
									"{:INFO_pid:}",
									Model.getPid(activity))
							: url;

					// Subject and body come from Settings with string resources as defaults.
					// {:INFO_event_name:} in either is replaced by the app name.
					String subject = Settings
							.getString(
									"SEMANTICS_share_my_sched_invite_subject",
									activity.getString(R.string.share_my_sched_invite_subject));
					if (subject.contains("{:INFO_event_name:}")) {
						subject = subject.replace("{:INFO_event_name:}", activity.getString(R.string.app_name));
					}
					
					String body = Settings
							.getString(
									"SEMANTICS_share_my_sched_invite_body",
									activity.getString(R.string.share_my_sched_invite_body));
					if (body.contains("{:INFO_event_name:}")) {
						body = body.replace("{:INFO_event_name:}", activity.getString(R.string.app_name));
					}
					
					final Bundle params = new Bundle();
					// The "to" entry addresses the feed dialog to the friend's Facebook id.
					params.putString("to",
							String.valueOf(friend.facebookId));
					params.putString("description", body);
					params.putString("name", subject);
					params.putString("link", urlFilter);
					params.putString("picture", buildShareFacebookPictureUrl(activity));

					// Have to show the post dialog on UI thread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fb.dialog(activity, "feed", params,
									new Facebook.DialogListener() {
										@Override
										public void onFacebookError(
												FacebookError e) {
											Logger.e(FacebookUtil.class.getSimpleName(), e);
											// The finish listener is called without a null check,
											// so callers must pass one.
											listener.onFinish(false);
										}

										@Override
										public void onError(DialogError e) {
											Logger.e(FacebookUtil.class.getSimpleName(), e);
											listener.onFinish(false);
										}

										@Override
										public void onComplete(Bundle values) {
											// Only a returned post_id counts as success. Errors,
											// cancel and a completion without post_id all report
											// false.
											final String postId = values.getString("post_id");
											if (postId != null) {
												listener.onFinish(true);
												Log.d("Facebook-DialogListener", "Dialog Success! post_id="+ postId);
											} else {
												listener.onFinish(false);
												Log.d("Facebook-DialogListener","No wall post made");
											}
										}

										@Override
										public void onCancel() {
											listener.onFinish(false);
										}
									});
						}
					});
				}
			};

			// publish_stream must be in the stored record, or the auth dialog is shown first.
			authorizeFacebook(activity, fb,
					new String[] { "publish_stream" }, shareRunnable,
					new OnFacebookAuthorizeCancel() {
						@Override
						public void onCancel() {
							listener.onFinish(false);
						}
					});
		}
	}

	/**
	 * Same flow and texts as inviteFriendToShareHisSchedule, but the feed parameters have no "to"
	 * entry. The finish listener again gets true only when a post_id comes back.
	 */
	public static void postShareMySchedule(final Activity activity,
			final IOnFinishListener listener) {

		final Facebook fb = getRestoredFacebookSession(activity);

		if (fb != null) {

			final Runnable shareRunnable = new Runnable() {
				@Override
				public void run() {
					final String url = Settings.getString(
							"INFO_share_my_schedule_invite_url",
							"http://content.example/app/{:INFO_pid:}");
					final String urlFilter = url.contains(
							"{:INFO_pid:}") ? url
							.replace(
									"{:INFO_pid:}",
									Model.getPid(activity))
							: url;

					String subject = Settings
							.getString(
									"SEMANTICS_share_my_sched_invite_subject",
									activity.getString(R.string.share_my_sched_invite_subject));
					if (subject.contains("{:INFO_event_name:}")) {
						subject = subject.replace("{:INFO_event_name:}", activity.getString(R.string.app_name));
					}
					
					String body = Settings
							.getString(
									"SEMANTICS_share_my_sched_invite_body",
									activity.getString(R.string.share_my_sched_invite_body));
					if (body.contains("{:INFO_event_name:}")) {
						body = body.replace("{:INFO_event_name:}", activity.getString(R.string.app_name));
					}
					
					final Bundle params = new Bundle();
					params.putString("description", body);
					params.putString("name", subject);
					params.putString("link", urlFilter);
					params.putString("picture", buildShareFacebookPictureUrl(activity));

					// Have to show the post dialog on UI thread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fb.dialog(activity, "feed", params,
									new Facebook.DialogListener() {
										@Override
										public void onFacebookError(
												FacebookError e) {
											Logger.e(FacebookUtil.class.getSimpleName(), e);
											listener.onFinish(false);
										}

										@Override
										public void onError(DialogError e) {
											Logger.e(FacebookUtil.class.getSimpleName(), e);
											listener.onFinish(false);
										}

										@Override
										public void onComplete(Bundle values) {
											final String postId = values.getString("post_id");
											if (postId != null) {
												listener.onFinish(true);
												Log.d("Facebook-DialogListener", "Dialog Success! post_id="+ postId);
											} else {
												listener.onFinish(false);
												Log.d("Facebook-DialogListener","No wall post made");
											}
										}

										@Override
										public void onCancel() {
											listener.onFinish(false);
										}
									});
						}
					});
				}
			};

			authorizeFacebook(activity, fb,
					new String[] { "publish_stream" }, shareRunnable,
					new OnFacebookAuthorizeCancel() {
						@Override
						public void onCancel() {
							listener.onFinish(false);
						}
					});

		}
	}

	/**
	 * Called only when the user cancels the auth dialog. It is not called when a valid session
	 * skips the dialog.
	 */
	public interface OnFacebookAuthorizeCancel {
		public void onCancel();
	}
}
