package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.services.StringRequest;
import com.selbero.azimov.services.SyncGetMyEventsRequest;
import com.selbero.azimov.services.SyncRefreshTokenRequest;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to List the My Events
 * 
 */
public class MultiEventPickerMyEvents_F extends AbsMultiEventPicker_F {

	/**
	 * Cursor Adapters
	 */
	private PidCursorAdapter mUpcomingCursorAdapter;
	private PidCursorAdapter mAttendedCursorAdapter;

	/**
	 * Listener to handle the callback from Sync
	 */
	private StringRequest.OnStringRequestListener mRequestListener;
	/** Set by refreshCache when the answer could not be read; then the list is not marked fresh. */
	private volatile boolean mRefreshFailed;

	@Override
	protected void initDataset() {
		init();
		setupAdapters(getActivity());
	}

	@Override
	protected void init() {
		super.init();
		// Make the Listener to handle the callback of Sync
		mRequestListener = new StringRequest.OnStringRequestListener() {

			@Override
			public void onError(String error) {
				if (!isDetached()) {
					final Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Only a LOADING state becomes FAILED, so a list already shown
								// from cache stays visible.
								if (mLoadState == State.LOADING) {
									mLoadState = State.FAILED;
									updateStatusIndicator();
								}
							}
						});
					}
				}
			}

			@Override
			public void onSuccess(String result, String info) {
				final Context c = getActivity();
				if (c != null) {
					// This runs on the request thread. The cache and, when it was stored, the
					// timestamp are saved before the detach check.
					refreshCache(c, result);
					if (!mRefreshFailed) {
						CacheRecordTable.getInstance(c).updateTimeStamp(info);
					}
					if (!isDetached()) {
						final Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loadCatalogFromCache(activity
											.getApplicationContext());
								}
							});
						}
					}
				}
			}
		};

	}

	@Override
	void customizeAdapters(final Context context, MergeAdapter mergeAdapter) {
		mUpcomingCursorAdapter = new PidCursorAdapter(context,
				R.layout.row_2lines,
				getString(R.string.multievent_picker_upcoming_events), null,
				onPidClickListener);
		mergeAdapter.addAdapter(mUpcomingCursorAdapter);
		mAttendedCursorAdapter = new PidCursorAdapter(context,
				R.layout.row_2lines,
				getString(R.string.multievent_picker_attended_events), null,
				onPidClickListener);
		mergeAdapter.addAdapter(mAttendedCursorAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		final String url = getUrl();
		final Context context = getActivity();

		// No Auth token - clear the page
		final String authToken = PrefsGlobal.getInstance(context).get(
				"Sync_token", null);
		if (authToken == null) {
			clearPage();
			mLoadState = State.AUTH_REQUIRED;
			updateStatusIndicator();

		} else if (NetworkUtil.isInternetConnected(context)) {
			if (PrefsGlobal.getInstance(context).contains(
					"PREF_CACHE_MY_EVENTS")) {
				// The cached list is shown at once while the network refresh runs.
				loadCatalogFromCache(context);
			}
			// Check that the token has not expired
			final long authExpires = PrefsGlobal.getInstance(context).get(
					"Sync_token_expires", 0L);
			// A missing expiry defaults to 0, so it counts as expired and the token is refreshed
			// before downloading.
			if (System.currentTimeMillis() > authExpires) {
				refreshToken();
			} else {
				downloadCatalog(url);
			}
		} else {
			// When offline, the page fails only if there is no cached list.
			if (!PrefsGlobal.getInstance(context).contains(
					"PREF_CACHE_MY_EVENTS")) {
				mLoadState = State.FAILED;
				updateStatusIndicator();
			} else {
				// Use the local cache
				loadCatalogFromCache(context);
			}
		}
	}

	@Override
	void loadCatalogFromCache(final Context context) {
		// The fragment could have been removed.
		// check that here.
		if (!isDetached()
				&& PrefsGlobal.getInstance(context).contains(
						"PREF_CACHE_MY_EVENTS")) {
			final String favoritePIDs = PrefsGlobal.getInstance(context).get(
					"PREF_CACHE_MY_EVENTS", "");
			final Cursor cachedFuturePids = CachePidTable.getInstance(
					context).getCachedMyPidsLater(favoritePIDs,
					"time_start");
			mUpcomingCursorAdapter.changeCursor(cachedFuturePids);
			final Cursor cachedPastPids = CachePidTable.getInstance(
					context).getCachedMyPidsThen(favoritePIDs,
					"time_start");
			mAttendedCursorAdapter.changeCursor(cachedPastPids);
			// Success.
			if (cachedPastPids.getCount() <= 0
					&& cachedFuturePids.getCount() <= 0) {
				// Catalog empty: all zeros?
				mLoadState = State.EMPTY;
			} else {
				// Success!
				mLoadState = State.SUCCESS;
			}
			updateStatusIndicator();
		}
	}

	/**
	 * Load the pids into the Cache
	 * 
	 * @param context
	 * @param result
	 */
	@Override
	void refreshCache(Context context, String result) {
		// Save the IDs to the Prefs
		String ids_string = "";
		mRefreshFailed = false;
		try {
			final JSONArray results = new JSONArray(result);
			for (int i = 0; i < results.length(); ++i) {
				final JSONObject result_item = results.getJSONObject(i);
				if (ids_string.length() > 0) {
					ids_string += ",";
				}
				ids_string += result_item
						.getString("EventID");
			}
		} catch (JSONException e) {
			mRefreshFailed = true;
			mRequestListener.onError(e.toString());
			return;
		}
		// Stored as a parenthesised list, e.g. EventIDs 12 and 34 give "(12,34)"; an empty array
		// gives "()". On a JSON error nothing is saved and the error is reported.
		PrefsGlobal.getInstance(context).put(
				"PREF_CACHE_MY_EVENTS", "(" + ids_string + ")");
	}

	/**
	 * Request string downloaded from Server
	 */
	@Override
	protected void downloadCatalog(final String url) {
		// Check that the cache record has expired
		if (CacheRecordTable.getInstance(getActivity()).isExpired(url)) {
			// Runs only when this URL's cache record has expired, including right after a token
			// refresh.
			StringRequest request = null;
			// A configured class must extend StringRequest and have a public (Context, String,
			// OnStringRequestListener) constructor.
			final Class<?> getMyEventReqClass = Util.getClassFromString(Settings
					.getString("CONFIG_favorite_sync_getmyevents_class"));
			if (getMyEventReqClass == null) {
				// No custom class, use the default implementation
				request = new SyncGetMyEventsRequest(getActivity(), url,
						mRequestListener);
			} else {
				final Constructor<?> constructor;
				try {
					constructor = getMyEventReqClass.getConstructor(
							Context.class, String.class,
							StringRequest.OnStringRequestListener.class);
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
					// Without that constructor no request is started. Failed instantiation also
					// leaves request null.
					return;
				}
				try {
					request = (StringRequest) constructor.newInstance(
							getActivity(), url, mRequestListener);
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			if (request != null) {
				new Thread(request).start();
			}
		}
	}

	/*** Refresh Token ***/
	private void refreshToken() {
		SyncRefreshTokenRequest.run(getActivity(), new IOnFinishListener() {

			@Override
			public void onFinish(boolean success) {
				if (success) {
					downloadCatalog(getUrl());
				} else {
					if (mLoadState == State.LOADING) {
						mLoadState = State.FAILED;
						updateStatusIndicator();
					}
				}
			}
		});
	}

	/**
	 * Clear both the cursors
	 */
	private void clearPage() {
		mUpcomingCursorAdapter.swapCursor(null);
		mAttendedCursorAdapter.swapCursor(null);
	}

	@Override
	protected String getUrl() {
		return getString(R.string.API_myevents_url);
	}

	/**
	 * If there are no events then show something helpful.
	 */
	@Override
	protected void updateStatusIndicator() {
		super.updateStatusIndicator();
		// getString throws IllegalStateException when the fragment is not attached. Only the EMPTY
		// state is customised here.
		try {
			switch (mLoadState) {
			case EMPTY:
				emptyLayout.setVisibility(View.VISIBLE);
				button.setVisibility(View.INVISIBLE);
				emptyText.setText(getString(R.string.multievent_picker_no_my_event_msg));
				break;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

}
