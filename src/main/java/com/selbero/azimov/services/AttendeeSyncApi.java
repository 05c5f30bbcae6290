/*
 * Runs the login-backed attendee sync. startSync stores a fresh request id in prefs and starts
 * GetAttendeesService with the saved credentials, that id and the configured attendee URL.
 * mAttendeesReceiver, installed by register, handles only the result broadcast that carries the
 * same id: it records the sync time, sets the logged-in flag from whether an error id came back,
 * and calls the static ResultListener. needToSync uses that timestamp and the cache-good flag to
 * decide whether another sync is due, and logout or unRegister detach the listener.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Cache;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

public class AttendeeSyncApi {

	private static final String TAG = AttendeeSyncApi.class.getSimpleName();

	/**
	 * Lazily created singleton, which may be a subclass named in the settings.
	 */
	protected static AttendeeSyncApi INSTANCE;

	public static final String EXTRA_ATTENDEE_JSON = "com.selbero.azimov.model.AttendeeSyncApi.EXTRA_ATTENDEE_JSON";

	public static final String KEY_REQUESTID = "com.selbero.azimov.model.AttendeeSyncApi.KEY_REQUESTID";
	protected static final String PREF_ATTD_SYNC_IS_LOGGEDIN = "attd_sync_is_logged_in";
	/**
	 * Read by needToSync; nothing in this class sets it.
	 */
	public static final String PREF_ATTD_SYNC_WAS_CACHE_GOOD = "attd_sync_was_cache_good";
	protected static final String PREF_ATTD_SYNC_LAST_UPDATE_TIMESTAMP = "attd_sync_last_update_timestamp";
	//30 min in miliseconds
	private static final long UPDATE_INTERVAL_MILLIS = 30 * 60 * 1000;

	protected static final String PREF_ATTD_SYNC_USERNAME = "attd_sync_username";
	protected static final String PREF_ATTD_SYNC_PASSWORD = "attd_sync_password";
	protected static final String PREF_ATTD_SYNC_TOKEN = "attd_sync_token";



	/**
	 * Static, so every instance shares one listener; startSync sets it, and logout and unRegister
	 * clear it so later results call no one.
	 */
	protected static ResultListener sResultListener;

	/**
	 * Returns an Attendee Sync API instance. If
	 * CONFIG_class_attendee_sync_api was set, and can be loaded as
	 * AttendeeSyncApi subclass, then the appropriate subclass instance is
	 * returned.
	 */
	public static AttendeeSyncApi getInstance() {
		// If the configured class fails to instantiate, INSTANCE stays null, null is returned, and
		// the next call tries again.
		if (INSTANCE == null) {
			String className = Settings.getString("CONFIG_class_attendee_sync_api");
			if (!TextUtils.isEmpty(className)) {
				try {
					INSTANCE = (AttendeeSyncApi) Util.getClassFromString(className).newInstance();
				} catch (InstantiationException e) {
					Logger.e(TAG, e);
				} catch (IllegalAccessException e) {
					Logger.e(TAG, e);
				}
			} else {
				INSTANCE = new AttendeeSyncApi();
			}
		}
		return INSTANCE;
	}

	protected AttendeeSyncApi() {

	}

	public String getAttendeesJsonString(Context context) {
		return Cache.getString(context, Settings.getString("API_attendee_url"), false);
	}

	public String getAttendeesJsonString(final Context context, String url) {
		// With a null url this reads the local file, the app folder plus "attendees.json", and
		// passes true as the third argument only in that case.
		final String result = Cache.getString(context, url != null ? url : getCacheFullFilepath(context), url == null);
		return result;
	}

	/**
	 * Returns the full path to the attendees file
	 * 
	 * @param context
	 */
	private String getCacheFullFilepath(Context context) {
		String folder = Model.getAppFolder(context);
		String LOCAL_ATTENDEE_FILENAME = "attendees.json";
		return folder + LOCAL_ATTENDEE_FILENAME;
	}

	public interface ResultListener {
		void onGetAttendeeSuccess();

		void onGetAttendeeFailure();
	}

	/**
	 * Starts the sync
	 * 
	 * @param context
	 */
	public void startSync(Activity context, ResultListener listener) {

		this.sResultListener = listener;

		// Without an attendee URL no service is started; the user sees an alert and the listener
		// gets a failure right away.
		if (TextUtils.isEmpty(Settings.getString("API_attendee_url"))) {
			Log.e(TAG, "empty attendee request url");
			Crouton.showText(context, R.string.login_network_error, Style.ALERT);
			
			if (sResultListener != null) {
				sResultListener.onGetAttendeeFailure();
			}
			
		} else {

			String userName = getSavedUserName(context);
			String password = getSavedPassword(context);
			String token = getSavedToken(context);

			// create request id from the current time
			final String requestId = String.valueOf(System.currentTimeMillis());
			// save the request id in prefs, so that we can decide in the
			// receiver whether we got the proper response, or it's sth
			// intermittent
			Prefs.getInstance(context).put(KEY_REQUESTID, requestId);

			// The request id sent here must come back as EXTRA_REQUESTID in the result broadcast,
			// or mAttendeesReceiver ignores it.
			final Intent listIntent = new Intent(context, GetAttendeesService.class);
			listIntent.putExtra("com.selbero.azimov.services.GetAttendeesService.EXTRA_USERNAME", userName);
			listIntent.putExtra("com.selbero.azimov.services.GetAttendeesService.EXTRA_PASSWORD", password);
			listIntent.putExtra("com.selbero.azimov.services.GetAttendeesService.EXTRA_TOKEN", token);
			listIntent.putExtra("com.selbero.azimov.services.GetAttendeesService.EXTRA_REQUESTID", requestId);
			listIntent.putExtra("com.selbero.azimov.services.GetAttendeesService.EXTRA_REQUEST_URL", Settings.getString("API_attendee_url"));


			context.startService(listIntent);
		}

	}

	protected String getSavedToken(Context context) {
		return Prefs.getInstance(context).get(PREF_ATTD_SYNC_TOKEN, "");
	}

	protected String getSavedPassword(Context context) {
		return Prefs.getInstance(context).get(PREF_ATTD_SYNC_PASSWORD, "");
	}

	protected String getSavedUserName(Context context) {
		return Prefs.getInstance(context).get(PREF_ATTD_SYNC_USERNAME, "");
	}

	public boolean isLoggedIn(Context context) {
		final boolean isLoggedInPrevious = Prefs.getInstance(context).get(PREF_ATTD_SYNC_IS_LOGGEDIN, false);
		return isLoggedInPrevious;
	}

	private void setIsLoggedIn(Context context, boolean isLoggedIn) {
		Prefs.getInstance(context).put(PREF_ATTD_SYNC_IS_LOGGEDIN, isLoggedIn);
	}

	public void logout(Context context) {
		// Request ids come from currentTimeMillis and are never empty, so clearing the saved id
		// makes the receiver drop any result still in flight.
		Prefs.getInstance(context).put(KEY_REQUESTID, "");
		Prefs.getInstance(context).put(PREF_ATTD_SYNC_IS_LOGGEDIN, false);
		sResultListener = null;
	}


	public void saveCreds(Context context, String userName, String password, String token) {

		Prefs.getInstance(context).put(PREF_ATTD_SYNC_USERNAME, userName);
		Prefs.getInstance(context).put(PREF_ATTD_SYNC_PASSWORD, password);
		Prefs.getInstance(context).put(PREF_ATTD_SYNC_TOKEN, token);
	}

	public boolean needToSync(final Context context) {
		final long timeStampLastTime = Prefs.getInstance(context).get(PREF_ATTD_SYNC_LAST_UPDATE_TIMESTAMP, 0l);
		final boolean wasCacheGood = Prefs.getInstance(context).get(PREF_ATTD_SYNC_WAS_CACHE_GOOD, false);

		Log.d(TAG, "was cache good? " + wasCacheGood);
		
		// Sync is due only when online and either the last result was not a good cache or over 30
		// minutes have passed; with a good cache updated 10 minutes ago it returns false, after 40
		// minutes true, and a never-set timestamp of 0 always counts as overdue.
		return (NetworkUtil.isInternetConnected(context) && (!(wasCacheGood) || (System.currentTimeMillis() - timeStampLastTime) > UPDATE_INTERVAL_MILLIS));

	}

	public void register(final Context context) {
		// register the receiver for attendee results
		IntentFilter mAttendeesFilter = new IntentFilter("com.selbero.azimov.services.GetAttendeesService.ACTION_GET_ATTENDEES");

		// Results can arrive only while this receiver is registered, so register must run before
		// startSync.
		mAttendeesFilter.addCategory(Intent.CATEGORY_DEFAULT);

		context.registerReceiver(mAttendeesReceiver, mAttendeesFilter);
	}

	public void unRegister(final Context context) {

		try {
			// Android throws IllegalArgumentException for a receiver that is not registered; here
			// that only prints a stack trace.
			context.unregisterReceiver(mAttendeesReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		sResultListener = null;

	}

	private BroadcastReceiver mAttendeesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (context == null)
				return;

			// check if this was the error / failure message after the last
			// request was done
			final String requestId = intent.getStringExtra("com.selbero.azimov.services.GetAttendeesService.EXTRA_REQUESTID");
			final String requestIdSaved = Prefs.getInstance(context).get(KEY_REQUESTID, "");

			// A result whose id differs from the saved one belongs to an older request or to one
			// made before logout.
			if (!requestId.equals(requestIdSaved)) {
				return;
			}

			// note time of the sync
			Prefs.getInstance(context).put(PREF_ATTD_SYNC_LAST_UPDATE_TIMESTAMP, System.currentTimeMillis());

			// ERROR
			final String errorId = intent.getStringExtra("com.selbero.azimov.services.GetAttendeesService.EXTRA_ERROR_ID");

			if (errorId != null) {

				// Error id "3" shows the password message and "-2" the network message; any other
				// id shows the combined one.
				if (errorId.equals("3")) {
					Toast.makeText(context, R.string.login_password_error, Toast.LENGTH_LONG).show();
				} else if (errorId.equals("-2")) {
					Toast.makeText(context, R.string.login_network_error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.login_password_internet_error, Toast.LENGTH_LONG).show();
				}

				// Any error id marks the user as logged out; only a result without one marks them
				// logged in.
				AttendeeSyncApi.this.setIsLoggedIn(context, false);

				if (sResultListener != null) {
					sResultListener.onGetAttendeeFailure();
				}

			} else
			// SUCCESS
			{
				// LOGGED IN
				AttendeeSyncApi.this.setIsLoggedIn(context, true);

				if (sResultListener != null) {
					sResultListener.onGetAttendeeSuccess();
				}

			}
		}
	};
}
