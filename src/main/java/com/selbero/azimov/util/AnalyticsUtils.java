package com.selbero.azimov.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

import java.util.concurrent.RejectedExecutionException;

/**
 * Google Analytics util class.
 * 
 */
public class AnalyticsUtils {

	public static final String ANALYTICS_SHARE = "Share";
	public static final String ANALYTICS_SHARE_PIN = "Share Pin";
	public static final String ANALYTICS_CHECK_IN = "Check In";
	public static final String ANALYTICS_SET_FAVORITE = "Set Favourite";
	public static final String ANALYTICS_UNSET_FAVORITE = "Unset Favourite";
	public static final String ANALYTICS_SYNC_FAV = "Sync Favorites";
	public static final String ANALYTICS_LOG_OUT_FAV = "Logout Favorite Sync";

	public static final String ANALYTICS_SYNC_ATTENDEE = "Sync Attendees";
	public static final String ANALYTICS_LOG_OUT_ATTENDEE = "Logout Attendee Sync";

	public static final String ANALYTICS_WATCH_VIDEO = "Watch Video";
	public static final String ANALYTICS_LISTEN_AUDIO = "Listen Audio";
	public static final String ANALYTICS_QUCIK_PLAY_AUDIO = "Quickplay Audio";
	public static final String ANALYTICS_QUCIK_PLAY_VIDEO = "Quickplay Video";
	public static final String ANALYTICS_DOC = "Open Doc";
	public static final String ANALYTICS_CLICK = "Clicked";
	public static final String ANALYTICS_SEARCH = "Search";
	public static final String ANALYTICS_GET_TICKET = "Get Ticket";
	public static final String ANALYTICS_SEND_FEEDBACK = "Send Feedback";
	public static final String ANALYTICS_EXPORT_NOTES = "Export Notes";

	public static String EVENT_CATEGORY_ERRORS = "Errors";
	public static String EVENT_CATEGORY_HARDWARE = "Hardware";

	private static final String TAG = "AnalyticsUtils";

	private static final String TRACK_EVENT = "GA TRACKING EVENT";
	private static final String TRACK_PAGE = "GA TRACKING PAGE";

	private static AnalyticsUtils sInstance;

	/** Singleton shadow instance. */
	private static AnalyticsUtils sEmptyAnalyticsUtils = new AnalyticsUtils(null) {

		@Override
		public void trackEvent(String category, String action, String label, int value) {

		}

		@Override
		public void trackPageView(String pageUrl) {

		}
	};

	/** The Tracker */
	GoogleAnalyticsTracker mTracker;

	private static final boolean ANALYTICS_ENABLED = true;

	/** The app context. */
	private Context mApplicationContext;

	/**
	 * Get a shared instance of this utility class.
	 * 
	 * @param context
	 *            A context.
	 */
	public static AnalyticsUtils getInstance(Context context) {
		// A null context returns the no-op instance without caching it, so a later call with a
		// context still creates the real tracker.
		if (sInstance == null) {
			if (ANALYTICS_ENABLED && context != null) {
				sInstance = new AnalyticsUtils(context);
			} else {
				// No context available, return an empty instance
				return sEmptyAnalyticsUtils;
			}
		}
		return sInstance;
	}

	/**
	 * The next getInstance with a context builds a new instance and calls start on the tracker
	 * again.
	 */
	public static void clearAnalyticsInstance() {
		sInstance = null;
	}

	private static final String FIRST_RUN_KEY = "firstRun";
	private static final int VISITOR_SCOPE = 1;

	private AnalyticsUtils(Context context) {
		if (context != null) {

			// Cache the application context
			mApplicationContext = context.getApplicationContext();

			// Create a tracker and start a new session
			mTracker = GoogleAnalyticsTracker.getInstance();
			// Debug builds always report to the bundled R.string.UA_number; other builds use the
			// configured code and fall back to the same resource.
			String code = Util.isDebugBuild(context) ? context.getString(R.string.UA_number) : Settings.getString("INFO_google_analytics_application_code", context.getString(R.string.UA_number));
			// The 300 is the dispatch period in seconds, so hits are queued and sent in batches
			// every five minutes instead of one by one.
			mTracker.start(code, 300, mApplicationContext);

			Log.d(TAG, "Initializing Analytics");

			// If this is the first run of the application, log various data about
			// the environment.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
			// Missing key means first run. It lives in the default shared preferences, so clearing
			// app data logs the device details again.
			boolean firstRun = sp.getBoolean(FIRST_RUN_KEY, true);
			if (firstRun) {
				Log.d(TAG, "Analytics firstRun");

				// Slots 1 to 4 hold device details with visitor scope, so they stay with the
				// visitor across later sessions.
				mTracker.setCustomVar(1, "Build.MODEL", Build.MODEL, VISITOR_SCOPE);
				mTracker.setCustomVar(2, "Build.DEVICE", Build.DEVICE, VISITOR_SCOPE);
				mTracker.setCustomVar(3, "Build.VERSION.SDK_INT", Integer.toString(Build.VERSION.SDK_INT), VISITOR_SCOPE);
				mTracker.setCustomVar(4, "Build.VERSION.RELEASE", Build.VERSION.RELEASE, VISITOR_SCOPE);

				mTracker.trackPageView("/" + getClass().getSimpleName());

				sp.edit().putBoolean(FIRST_RUN_KEY, false).commit();
			}
		}
	}

	/**
	 * Track an event in Google Analytics.
	 * 
	 * @param category
	 *            The category to associate the event with.
	 * @param action
	 *            The action to associate the event with.
	 * @param label
	 *            An optional label to associate with the event.
	 * @param value
	 *            An optional value to associate with the event.
	 */
	public void trackEvent(final String category, final String action, final String label, final int value) {

		// Events with a null or empty category are dropped without logging.
		if (!TextUtils.isEmpty(category)) {
			Log.d(TAG, TRACK_EVENT + ": " + category + " : " + action + " : " + label + " : " + value);

			try {

				// The tracker call runs on an AsyncTask so callers are not blocked; a tracker
				// failure is only logged.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {

						try {
							mTracker.trackEvent(category, action, label, value);
						} catch (Exception e) {
							Log.w(TAG, "Analytics trackEvent error: " + category + " / " + action + " / " + label + " / " + value, e);
						}

						return null;
					}
				}.execute();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Track a page view in Google Analytics.
	 * 
	 * @param pageUrl
	 *            The URL of the page to track.
	 */
	public void trackPageView(final String pageUrl) {
		Log.d(TAG, TRACK_PAGE + ": " + pageUrl);

		// No check on pageUrl here, so null or empty values are logged and passed to the tracker.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					mTracker.trackPageView(pageUrl);
				} catch (Exception e) {
					Log.w(TAG, "Analytics trackPageView error: " + pageUrl, e);
				}

				return null;
			}
		}.execute();
	}
}
