package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.Twitter_Activity;
import com.selbero.azimov.interfaces.OnFacebookIdListener;
import com.selbero.azimov.interfaces.OnFbPlacesResultListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.social.Foursquare;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for sharing items from the app
 */
public class ShareUtil {

	public static final int CHECK_IN_MESSAGE_FIELD_ID = 111;

	public static final String FB_GRAPH_API_URL = "http://graph.facebook.com/";

	/**
	 * Method to limit the share actions displayed in your application
	 * 
	 * String settings to share menu values
	 * <li>CONFIG_share_sms</li>
	 * <li>CONFIG_share_email</li>
	 * <li>CONFIG_share_twitter</li>
	 * <li>CONFIG_share_facebook</li>
	 * 
	 * The underlying shared class uses strings to find the menu items. The
	 * target string is R.string.Twitter, or R.string.Sms
	 * 
	 * @param context
	 * @return filtered list
	 */
	public static ShareItem[] getShareItemsAndIcons(Context context) {
		// Get item and icon array
		String[] shareItems = context.getResources().getStringArray(R.array.share_items);
		// This icon array is indexed in step with share_items, so both arrays must list the same
		// entries in the same order. A shorter icon array throws when the missing entry is read.
		String[] shareItemIcons = context.getResources().getStringArray(R.array.share_item_icons);

		// Set when a listed service lacks its auth key or secret
		boolean twitterAuthKeysExpected = false;
		boolean facebookAuthKeysExpected = false;

		// First pass: a listed service counts as missing its credentials when its key or its
		// secret is null or empty.
		for (String item : shareItems) {
			if (item.equals(context.getString(R.string.Twitter))) {
				String key = Settings.getString("AUTH_twitter_key", null);
				String secret = Settings.getString("AUTH_twitter_secret", null);
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
					twitterAuthKeysExpected = true;
				}
			}
			// Check if we have facebook auth if it is enabled
			if (item.equals(context.getString(R.string.Facebook))) {
				String key = Settings.getString("AUTH_facebook_key", null);
				String secret = Settings.getString("AUTH_facebook_secret", null);
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
					facebookAuthKeysExpected = true;
				}
			}
		}

		// Return values
		List<ShareItem> results = new ArrayList<ShareItem>();
		for (int index = 0; index < shareItems.length; index++) {
			String item = shareItems[index];

			// The CONFIG_share_* flags default to false, so a service with no setting is hidden.
			// Twitter and Facebook are also hidden when their credentials are missing.
			if (context.getString(R.string.Twitter).equals(item) && (twitterAuthKeysExpected || !Settings.getBoolean("CONFIG_share_twitter", false))) {
				continue;
			} else if (context.getString(R.string.Facebook).equals(item) && (facebookAuthKeysExpected || !Settings.getBoolean("CONFIG_share_facebook", false))) {
				continue;
			} else if (context.getString(R.string.email).equals(item) && !Settings.getBoolean("CONFIG_share_email", false)) {
				continue;
			} else if (context.getString(R.string.Sms).equals(item)) {
				// SMS is offered only if it is enabled and the device reports a phone type other
				// than PHONE_TYPE_NONE. Labels matching none of the four services are always kept.
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				boolean hasTelePhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

				if (!Settings.getBoolean("CONFIG_share_sms", false) || !hasTelePhone) {
					continue;
				}
			}

			// Add Item
			int iconResId = Util.getResourceId(context, "drawable", shareItemIcons[index]);
			// The icon comes from the same index as the label, matching the parallel arrays.
			results.add(new ShareItem(shareItems[index], iconResId));
		}

		// Returns an empty array, never null, when no item qualifies.
		return results.toArray(new ShareItem[results.size()]);
	}

	/**
	 * Returns the same filtered items in the same order, labels only.
	 */
	public static String[] getShareItems(Context context) {
		ShareItem[] items = getShareItemsAndIcons(context);

		int size = items.length;
		String[] itemsOnly = new String[size];
		for (int index = 0; index < size; index++) {
			itemsOnly[index] = items[index].label;
		}

		return itemsOnly;
	}

	/**
	 * x = eventname <br/>
	 * y = festivalname <br/>
	 */
	public static String checkOutXatFestivalGetFreeApp(String eventName) {
		// The download string follows a single space. When that string is empty, the result ends
		// in a trailing space.
		return Model.CONTEXT.getString(R.string.check_out_x_event_at_y, eventName, Settings.getString("info_event_name")) + " " + getAppDownloadString();
	}

	/**
	 * x = eventname <br/>
	 * y = festivalname <br/>
	 * 
	 * Uses R.string.Twitter_eventname instead of the event name when it is set.
	 */
	public static String checkOutXatFestivalGetFreeAppTwitter(String eventName) {
		String festivalName;
		// check for Twitter_eventname from the Strings file
		String twitterFestivalName = Model.CONTEXT.getString(R.string.Twitter_eventname);

		// An empty Twitter_eventname resource falls back to the Settings value.
		if (twitterFestivalName.length() > 0) {
			// if you added a value to your strings file, we will use it instead for twitter calls
			festivalName = twitterFestivalName;
		} else {
			// get the festival name
			festivalName = Settings.getString("info_event_name");
		}
		return Model.CONTEXT.getString(R.string.check_out_x_event_at_y, eventName, festivalName) + " " + getAppDownloadString();
	}

	public static String getAppDownloadLink() {
		// The link is server_root, then "app/", then the pid, with no separator added. The
		// resource must end with "/".
		return Model.CONTEXT.getString(R.string.server_root) + "app/" + Model.getPid(Model.CONTEXT);
	}

	/**
	 * Return empty string if the string resource has been emptied Otherwise return a formatted download string <br/>
	 * x = app download url
	 */

	public static String getAppDownloadString() {
		String appDownloadTemplate = Model.CONTEXT.getString(R.string.app_download_url_string_x);
		// Emptying the template resource removes the download line from every message that appends
		// it.
		if (appDownloadTemplate.length() > 0) {
			return Model.CONTEXT.getString(R.string.app_download_url_string_x, getAppDownloadLink());
		} else {
			return "";
		}
	}

	public static String buildMyPinShareTwitterBody(Context context, Marker marker) {
		final String festivalName = Settings.getString("info_event_name");

		final String url = buildMyPinShareUrl(context, marker);

		String body = context.getResources().getString(R.string.pin_share_twitter_body, festivalName, url);

		return body;
	}

	public static String buildMyPinShareEmailSubject(Context context) {
		final String appName = context.getResources().getString(R.string.app_name);

		final String subject = context.getResources().getString(R.string.pin_share_email_subject, appName);

		return subject;
	}

	public static String buildMyPinShareEmailBody(Context context, Marker marker) {
		final String festivalName = Settings.getString("info_event_name");

		final String url = buildMyPinShareUrl(context, marker);

		String body = context.getResources().getString(R.string.pin_share_email_body, festivalName, url);

		return body;
	}

	public static String buildMyPinShareSmsBody(Context context, Marker marker) {
		String festName = Settings.getString("info_event_name");
		String body = context.getString(R.string.pin_share_sms_body, festName, buildMyPinShareUrl(context, marker));
		return body;
	}

	public static String buildMyPinShareUrl(Context context, Marker marker) {

		final String url = context.getResources().getString(R.string.map_mypin_share_url);
		context.getResources().getString(R.string.cid);
		final LatLng markerPosition = marker.getPosition();
		final double latitude = markerPosition.latitude;
		final double longitude = markerPosition.longitude;
		String title = marker.getTitle();
		// The marker must have a title, or this throws. Slashes become spaces before encoding, so
		// the title can never add path segments.
		title = title.replace("/", " ");
		String encodedPinTitle = " ";
		// The title is encoded with the platform default charset, and spaces become '+'. If that
		// charset is unsupported, the title stays a single space.
		try {
			encodedPinTitle = URLEncoder.encode(title, Charset.defaultCharset().displayName());
		} catch (UnsupportedEncodingException e) {
			// keep the blank title
		}

		// Example: scheme "app", position (12.5, -3.25), title "My Pin" gives url +
		// "app/12.5/-3.25/My+Pin". Coordinates closer to zero than 0.001 print in exponent form,
		// e.g. 0.0001 becomes "1.0E-4".
		return url + context.getString(R.string.app_url_scheme) + "/" + latitude + '/' + longitude + '/' + encodedPinTitle;
	}

	public static String buildShareFacebookPictureUrl(Context context) {
		return FacebookUtil.buildShareFacebookPictureUrl(context);
	}

	public static class ShareItem {
		public String label;
		public int iconResId;

		public ShareItem(String label, int iconResId) {
			this.label = label;
			this.iconResId = iconResId;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Index item sharing

	public static void shareIndexViaSms(Activity act, String objectName) {
		String body = ShareUtil.checkOutXatFestivalGetFreeApp(objectName);
		Util.sendSms(act, null, body);
	}

	public static void shareViaGroupMe(Activity act, String body) {
		// The target activity is named by a string, so renaming that class is not caught at
		// compile time.
		Intent intent = new Intent(act, Util.getClassFromString("com.selbero.groupmexomo.activity.XomoGroupMe_Activity"));
		// Info for groupme.
		intent.putExtra("com.selbero.groupmexomo.extra.DEFAULT_MESSAGE", body);
		act.startActivity(intent);
	}

	public static void shareIndexViaGroupMe(Activity act, String objectName) {
		String body = ShareUtil.checkOutXatFestivalGetFreeApp(objectName);
		shareViaGroupMe(act, body);
	}

	public static void shareViaTwitter(Activity context, String body) {
		shareViaTwitter(context, body, null);
	}

	public static void shareViaTwitter(Activity context, String body, String imagePath) {
		Intent intent = new Intent(context, Twitter_Activity.class);
		// The start string is joined to the body with no separator, so any space must be in the
		// resource.
		intent.putExtra("message", context.getString(R.string.twitter_start_string) + body);
		// The extra is set even when imagePath is null.
		intent.putExtra("EXTRA_INTENT_IMAGE_PATH", imagePath);
		context.startActivity(intent);
	}

	public static void shareViaEmail(Context context, String subject, String body) {
		shareViaEmail(context, subject, body, null);
	}

	public static void shareViaEmail(Context context, String subject, String body, File attachedFile) {
		Util.email(context, null, subject, body, attachedFile, context.getString(R.string.Share) + "...");
	}

	public static void shareViaSms(Activity act, String body) {
		Util.sendSms(act, null, body);
	}

	/**
	 * Creates an {@link Intent} to share the given objectName on Twitter
	 * 
	 * @param act
	 * as normal
	 * @param objectName
	 * name of the object being shared, for example an index.name
	 */
	public static void shareIndexViaTwitter(Activity act, String objectName) {
		String body = ShareUtil.checkOutXatFestivalGetFreeAppTwitter(objectName);
		shareViaTwitter(act, body, null);
	}

	public static void shareIndexViaEmail(Context context, String objectName) {
		// Get subject and body
		String subject = context.getString(R.string.check_out_x_event_at_y, objectName, Settings.getString("info_event_name"));
		// Unlike the SMS text, the email body puts a blank line before the download string. The
		// subject has no link.
		String body = context.getString(R.string.check_out_x_event_at_y, objectName, Settings.getString("info_event_name")) + "\n\n" + getAppDownloadString();

		// Share
		Util.email(context, null, subject, body, null, context.getString(R.string.Share) + "...");
	}

	// //////////////////////////////////////////////////////////////////////////
	// Facebook
	//
	// These methods are deprecated, please use the methods
	// supplied by the FacebookUtil class.
	//
	/**
	 * Invokes a Facebook share action for an event.
	 */
	@Deprecated
	public static void shareEventViaFacebook(final Activity act, final Event event) {
		FacebookUtil.shareEventViaFacebook(act, event);
	}

	/**
	 * 
	 * @param act
	 * as normal
	 * @param idx
	 * {@link Index} being shared.
	 */
	@Deprecated
	public static void shareIndexViaFacebook(final Activity act, final Index idx) {
		FacebookUtil.shareIndexViaFacebook(act, idx);
	}

	@Deprecated
	public static void shareViaFacebook(final Activity act, final String name, final String link, final String caption, final String description, final String picture, final String source) {
		FacebookUtil.shareViaFacebook(act, name, link, caption, description, picture, source);
	}

	/**
	 * Attempts to get a Facebook id.
	 * 
	 * @param act
	 * @param listener
	 * {@link OnFacebookIdListener} which will contain the FbId if found, else null
	 */
	@Deprecated
	public static void getFacebookId(final Activity act, final OnFacebookIdListener listener) {
		FacebookUtil.getFacebookId(act, listener);
	}

	/**
	 * Gets total checkins at this facebook place location
	 * 
	 * @param act
	 * Activity
	 * @param fbPlaceId
	 * Facebook Place id
	 * @param callback
	 * receives the results
	 */
	@Deprecated
	public static void getFbTotalCheckins(Activity act, String fbPlaceId, OnFbPlacesResultListener callback) {
		FacebookUtil.getFbTotalCheckins(act, fbPlaceId, callback);
	}

	/**
	 * Checks into a Facebook place.
	 * 
	 * @param act
	 * @param fbPlaceId
	 * @param latitude
	 * @param longitude
	 * @param listener
	 * receives the result
	 */
	@Deprecated
	public static void checkIntoFbPlaces(Activity act, String fbPlaceId, String latitude, String longitude, OnFbPlacesResultListener listener) {
		FacebookUtil.checkIntoFbPlaces(act, fbPlaceId, latitude, longitude, listener);
	}

	/**
	 * Gets the Facebook friends who have checked into a place.
	 * 
	 * @param act
	 * Activity
	 * @param fbPlaceId
	 * Facebook Place id
	 * @param listener
	 * receives the results
	 */
	@Deprecated
	public static void getFbFriendsAtPlace(Activity act, String fbPlaceId, OnFbPlacesResultListener listener) {
		FacebookUtil.getFbFriendsAtPlace(act, fbPlaceId, listener);
	}

	/**
	 * Checks into a Foursquare place.
	 * 
	 * @param act
	 * as normal
	 * @param params
	 * check-in parameters passed to {@link Foursquare}
	 */
	public static void checkIntoFsPlace(Activity act, Bundle params) {
		String key = Settings.getString("AUTH_foursquare_key");
		String secret = Settings.getString("AUTH_foursquare_secret");
		String redirectUrl = Settings.getString("AUTH_foursquare_redirect_url");
		// Try old name as well
		if (TextUtils.isEmpty(redirectUrl)) {
			redirectUrl = Settings.getString("CONFIG_foursquare_redirect_url");
		}
		Foursquare fs = new Foursquare(act, key, secret, redirectUrl);
		fs.checkIntoPlace(act, params);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Build share strings

	/**
	 * Builds a share string from the template in Settings, filling in
	 * object and settings values and removing unfilled {:key:} tags.
	 * 
	 * @param context
	 * @param settingsKey
	 * @param templateObject
	 */
	public static String buildShareString(Context context, String settingsKey, EventObj templateObject) {
		// Tags are filled from the object first, then from Settings. Only tags still unfilled
		// after both steps are removed.
		String result = Settings.getString(settingsKey, "");
		if (result == null) {
			result = "";
		} else {
			// Format objects
			result = formatObjectValues(context, result, templateObject);
			// Format settings
			result = formatSettingsValues(result);
			// Remove any link format {:key:}
			Pattern p = Pattern.compile("http\\S*?\\{:(\\w+\\.?\\w*):\\}");
			Matcher m = p.matcher(result);
			while (m.find()) {
				String find = m.group();
				result = result.replace(find, "");
			}
			// Replace any entries that still match
			p = Pattern.compile("\\{:(\\w+\\.?\\w*):\\}");
			// Bare unfilled tags outside links are removed on their own.
			m = p.matcher(result);
			while (m.find()) {
				String find = m.group();
				result = result.replace(find, "");
			}
		}
		return result;
	}

	/**
	 * Replaces {:column:} and {:event.column:} tags with values of the given object.
	 * 
	 * @param context
	 * @param string
	 * @param obj
	 */
	public static String formatObjectValues(Context context, String string, EventObj obj) {
		// Tag keys are one word, or two words joined by one dot, e.g. {:name:} or {:event.start:}.
		// Keys with more dots do not match and stay in the text.
		Pattern p = Pattern.compile("\\{:(\\w+\\.?\\w*):\\}");
		Matcher m = p.matcher(string);
		while (m.find()) {
			String find = m.group();
			String replaceKey = find.replace("{:", "").replace(":}", "");

			if (replaceKey.indexOf(".") != -1) {
				String[] split = replaceKey.split("\\.");
				if (split.length == 2) {
					String tableName = split[0];
					String columnName = split[1];
					// Check tablename
					if (obj.getTableName().equals("event_type") && tableName.equals("event")) {
						// A dotted tag is filled only for an event_type object with the "event"
						// prefix. Such objects must be Index instances, or this cast throws. The
						// value comes from the first event, and a serial of 0 or less leaves the
						// tag.
						int serial = ((Index) obj).firstEventSerial();
						if (serial > 0) {
							String replace = (new Event(serial)).getString(columnName);
							if (!TextUtils.isEmpty(replace)) {
								string = string.replace(find, replace);
							}
						}
					}
				}
				// Dotted keys are never looked up in the object's own table.
				continue;
			}

			// A plain key is read only if the column exists in the object's table. Empty values
			// leave the tag for the later steps.
			if (SqliteDB.fieldExists(Database.getDB(context), obj.getTableName(), replaceKey)) {
				String replace = obj.getString(replaceKey);
				if (!TextUtils.isEmpty(replace)) {
					string = string.replace(find, replace);
				}
			}
		}

		return string;
	}

	/**
	 * Looks through the string for {:key:} values to insert from Settings
	 * 
	 * Example: "http://host.example/app/{:pid:} My on facebook {:CONFIG_my_info_facebook_tab_fbid:}"
	 * 
	 * Links should be html tag free.
	 * 
	 * @param string
	 */
	public static String formatSettingsValues(String string) {
		// Replace any entries that still match
		Pattern p = Pattern.compile("\\{:([\\w]+):\\}");
		// Only dotted-free keys are matched here. A null or empty setting leaves the tag in place.
		Matcher m = p.matcher(string);
		while (m.find()) {
			String find = m.group();
			String replaceKey = find.replace("{:", "").replace(":}", "");
			String replace = Settings.getString(replaceKey);
			if (!TextUtils.isEmpty(replace)) {
				string = string.replace(find, replace);
			}
		}
		return string;
	}
}
