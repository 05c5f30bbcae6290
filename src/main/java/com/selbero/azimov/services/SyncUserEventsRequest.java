package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link XomoApiHttpRequest} which reads the synced events of the user from
 * the http response.
 */
public class SyncUserEventsRequest extends XomoApiHttpRequestWithToken {

	/**
	 * Sync callbacks reach the listener only on the UI thread of a live activity; with no activity
	 * or a finishing one they are dropped.
	 */
	protected static final String TAG = "SyncUserEventsRequest";

	public interface OnSyncUserEventsRequest {
		void onFullyFinished(boolean success);

		void onNetworkError();
	}

	/**
	 * The current activity may be null
	 */
	protected final Activity mActivity;

	protected OnSyncUserEventsRequest mOnSyncUserEventsRequest;

	/**
	 * Calls {@link SyncRefreshTokenRequest} if needed and finally calls
	 * {@link #createRequest(Activity, OnSyncUserEventsRequest)} if everything
	 * is OK with the api auth token.
	 * 
	 * @param activity
	 *            current activity
	 */
	public static void run(final Activity activity,
			final OnSyncUserEventsRequest onSyncUserEventsRequest) {
		// An empty or unset authorize URL disables API auth entirely, and run then does nothing
		// and calls no listener method.
		String authorize_url = Settings
				.getString("API_authorize_url");
		// check if we enabled API auth (caution authorize_url can be "")
		if (!TextUtils.isEmpty(authorize_url)) {
			String auth_token = PrefsGlobal.getInstance(activity).get(
					"Sync_token", "");
			if (!TextUtils.isEmpty(auth_token)) {
				// connected
				if (NetworkUtil.isInternetConnected(activity)) {
					// The default of 0 treats a missing expiry as already expired, so a token
					// without a stored expiry is always refreshed first.
					long expires = PrefsGlobal.getInstance(activity).get(
							"Sync_token_expires", 0L);
					// Both sides are epoch milliseconds. When offline with a token, nothing is
					// queued and no callback fires.
					if (System.currentTimeMillis() > expires) {
						SyncRefreshTokenRequest.run(activity,
								new IOnFinishListener() {

									@Override
									public void onFinish(boolean authorized) {
										// The sync is queued only after a successful refresh, so
										// its headers carry the new token rather than the expired
										// one.
										if (authorized) {
											// token updated, so go ahead with
											// original request
											createRequest(activity,
													onSyncUserEventsRequest);
										} else {
											// error on refreshing token
											Intent intent = new Intent(
													activity,
													AttendeeAuthentication_Activity.class);
											activity.startActivity(intent);
										}
									}
								});
					} else {
						// token is still valid so give go ahead
						createRequest(activity, onSyncUserEventsRequest);
					}
				}
			} else {
				// no token yet: show the authentication screen if we are
				// connected
				if (NetworkUtil.internetConnected(activity)) {
					// Without a token nothing is queued; the user is sent to sign in, and only
					// when connected.
					Intent intent = new Intent(activity,
							AttendeeAuthentication_Activity.class);
					activity.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Add this request to the {@link HttpQueue}
	 * 
	 * @param activity
	 *            the current activity
	 */
	public static void createRequest(Activity activity,
			OnSyncUserEventsRequest onSyncUserEventsRequest) {
		HttpQueue.addTask(new SyncUserEventsRequest(activity,
				onSyncUserEventsRequest));
	}

	/**
	 * @param context
	 *            the current activity, or another context if the request is
	 *            executed in background without any direct interaction with the
	 *            user; callbacks are only delivered to an activity
	 */
	public SyncUserEventsRequest(Context context,
			OnSyncUserEventsRequest onSyncUserEventsRequest) {
		super(context);
		// Only an Activity can post callbacks to the UI thread, so any other context leaves
		// mActivity null and silences the listener.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		} else {
			mActivity = null;
		}
		mOnSyncUserEventsRequest = onSyncUserEventsRequest;
	}

	public static boolean isOneWayRequest() {
		return !TextUtils.isEmpty(Settings
				.getString("API_favorite_sync_oneway_url"));
	}

	public static boolean isMergeRequest() {
		return !TextUtils.isEmpty(Settings
				.getString("API_favorite_sync_merge_url"));
	}

	public static boolean isMergeOnTheFlyRequest() {
		return !TextUtils.isEmpty(Settings
				.getString("API_favorite_sync_merge_onthefly_url"));
	}

	@Override
	public String uri() {
		// see if favorite sync using oneway or merge is used
		String uri;
		// The one-way URL wins when both URLs are set. Merge on the fly has no URL of its own
		// here.
		if (isOneWayRequest()) {
			uri = Settings
					.getString("API_favorite_sync_oneway_url");
		} else {
			uri = Settings
					.getString("API_favorite_sync_merge_url");
		}
		if (TextUtils.isEmpty(uri)) {
			Logger.e("SyncRefreshTokenRequest",
					"No uri set in settings_kv (API_favorite_sync_oneway_url nor API_favorite_sync_merge_url)");
			if (mOnSyncUserEventsRequest != null) {
				onFullyFinished(false);
			}
		}
		return uri;
	}

	@Override
	protected Object onWrite() throws IOException {
		// The checks run in the order one-way, merge, merge on the fly, so only the first
		// configured mode shapes the body. Merge on the fly sends only the pid.
		JSONObject json = new JSONObject();
		try {
			json.put("pid", Model.getPid(mContext));

			// check which request type should be made
			if (isOneWayRequest()) {
				// one way request only upload events to the web
				ArrayList<String> events = EventFavorites.getEventsSerial(
						mContext, true);
				JSONArray eventsArray = new JSONArray(events);
				json.put("schedule_list", eventsArray);
			} else if (isMergeRequest()) {
				// merge will upload all favorites
				JSONArray eventsArray = new JSONArray();
				Cursor cursor = EventFavorites.getAllCursor(mContext);
				while (cursor.moveToNext()) {
					JSONObject eventFav = new JSONObject();
					// ID = original_serial
					int serial = cursor.getInt(0);
					String originalSerial = getOriginalSerialFromSerial(serial);
					eventFav.put("id", originalSerial);
					// Get date time and format into ISO8601
					Date date = DateUtil.datetime_from_iso(cursor.getString(1));
					String timestamp = DateUtil.ISO8601_DATETIME_FORMAT
							.format(date);
					eventFav.put("timestamp", timestamp);
					int active = cursor.getInt(2);
					eventFav.put("active", active);
					eventsArray.put(eventFav);
				}
				cursor.close();
				json.put("schedule_list", eventsArray);
			} else if (isMergeOnTheFlyRequest()) {
				// merge on the fly: nothing is uploaded
			}

		} catch (JSONException e) {
			// A JSON error is only logged, and whatever was put into the object so far is still
			// sent.
			Logger.e(TAG + ".onWrite()", e.toString());
		}
		Log.i(TAG + ".onWrite()", json.toString());
		return json.toString();
	}

	protected String getOriginalSerialFromSerial(int serial) {
		return Event.getOriginalSerial_from_serial(serial);
	}

	@Override
	protected void onRead(HttpURLConnection http_connection) throws IOException {
		String output = readString(http_connection);
		Log.i(TAG + ".onRead()", output);
		try {
			JSONObject json = new JSONObject(output);
			String result = json.getString("status");
			if (result.equals("success")) {
				// A missing schedule_list throws before anything local is cleared, so stored
				// favorites survive a malformed success reply.
				JSONArray eventsArray = json.getJSONArray("schedule_list");
				// clear old data
				EventFavorites.removeAllEvents(mContext);

				// Local favorites are wiped before this loop, so the server list replaces them
				// entirely. In merge on the fly mode they end up empty.
				int len = eventsArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject j = eventsArray.getJSONObject(i);

					String id = j.getString("id");

					// convert back into real serial
					int serial_from_originalSerial = Event
							.getSerial_from_originalSerial(id);
					if (isOneWayRequest()) {
						EventFavorites.addEvent(mContext,
								serial_from_originalSerial);
					} else if (isMergeRequest()) {
						EventFavorites.addEventFromSyncMerge(
								mContext,
								serial_from_originalSerial,
								j.getString("active"),
								j.getString("timestamp"));
					} else if (isMergeOnTheFlyRequest()) {
						// nothing to store for merge on the fly
					}
				}
				// remember that we have been sync at least once
				onFullyFinished(true);
				// The first-time flag is cleared only after the success callback has been posted.
				PrefsGlobal.getInstance(mContext).put(
						"SYNCTOWEB_firsttime", false);
			} else {
				onFullyFinished(false);
				String errormsg = json.optString("message");
				Log.e(TAG, "failed=" + errormsg);
			}
		} catch (JSONException e) {
			Log.e(TAG, "onRead()", e);
			onFullyFinished(false);
		}
	}

	@Override
	protected void onFinish(boolean success) {
		if (!success) {
			// A 401 is reported as a failed sync, and any other failure as a network error.
			// Success is already reported from onRead.
			if (getErrorCode() == 401) {
				// unauthorized
				onFullyFinished(false);
			} else {
				onNetworkError();
			}
		}
	}

	protected void onFullyFinished(final boolean success) {
		// This is skipped for a finishing activity, so a listener tied to a closed screen is not
		// called.
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mOnSyncUserEventsRequest.onFullyFinished(success);
				}
			});
		}
	}

	protected void onNetworkError() {
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mOnSyncUserEventsRequest.onNetworkError();
				}
			});
		}
	}

}
