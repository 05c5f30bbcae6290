/*
 * Queues an upload of the user's events to the share-my-schedule server on HttpQueue, and reads
 * the server's JSON reply through the request machinery inherited from SyncUserEventsRequest. run
 * queues the request only when three things hold: an auth URL is configured, a sync token is
 * stored and the network is up. If the token's expiry time has passed, it refreshes the token
 * first. onRead reports success only when the reply's status is "success".
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMySchedSendUserEventsRequest extends SyncUserEventsRequest {

	/**
	 * Whenever a precondition fails or the token refresh fails, nothing is queued and the listener
	 * never receives a callback.
	 */
	public static void run(final Activity activity, final SyncUserEventsRequest.OnSyncUserEventsRequest onSyncUserEventsRequest) {
		if (!TextUtils.isEmpty(Settings.getString("API_share_my_sched_auth_url"))) {
			if (!TextUtils.isEmpty(PrefsGlobal.getInstance(activity).get("Sync_token", ""))) {
				if (NetworkUtil.isInternetConnected(activity)) {
					// Expiry is compared as epoch milliseconds and defaults to 0, so a missing
					// expiry counts as expired. For example, expires=1000 and now=2000 forces a
					// refresh.
					final long tokenExpires = PrefsGlobal.getInstance(activity).get("Sync_token_expires", 0l);
					if (System.currentTimeMillis() > tokenExpires) {
						// The request is queued only after the refresh reports success; a failed
						// refresh drops it.
						SyncRefreshTokenRequest.run(activity, new IOnFinishListener() {				
							@Override
							public void onFinish(boolean success) {
								if (success) {
									createRequest(activity, onSyncUserEventsRequest);
								}
							}
						});
					} else {
						createRequest(activity, onSyncUserEventsRequest);
					}
				}
			} else {
				if (NetworkUtil.internetConnected(activity)) {
					// TODO => ERROR: not logged in
				}
			}
		}
	}

	public static void createRequest(final Activity activity, final SyncUserEventsRequest.OnSyncUserEventsRequest onSyncUserEventsRequest) {
		HttpQueue.addTask(new ShareMySchedSendUserEventsRequest(activity, onSyncUserEventsRequest));
	}

	public ShareMySchedSendUserEventsRequest(final Context context, final SyncUserEventsRequest.OnSyncUserEventsRequest onSyncUserEventsRequest) {
		super(context, onSyncUserEventsRequest);
	}

	@Override
	protected void onRead(final HttpURLConnection conn) throws IOException {
		final String jsonString = readString(conn);
		try {
			final JSONObject obj = new JSONObject(jsonString);
			// getString throws JSONException when "status" is absent, which leads to
			// onFullyFinished(false). Any other status, e.g. "error", also yields false.
			final String status = obj.getString("status");
			final boolean isSuccess = status.equals("success");
			// TODO => log error?
			onFullyFinished(isSuccess);
		} catch (final JSONException e) {
			Logger.e("SyncUserEventsRequest", e);
			onFullyFinished(false);
		}
	}

	@Override
	protected String getOriginalSerialFromSerial(int serial) {
		return String.valueOf(serial);
	}
}
