/*
 * Queues a GET request with a JSON content type to the configured events URL through HttpQueue.
 * onRead logs the body when the base class reports no error response, and otherwise calls
 * onFullyFinished(false). onFinish sends an HTTP 401 Unauthorized failure to
 * onFullyFinished(false) and every other failure to onNetworkError.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SyncGetEventsRequest extends HttpRequest {

	private static final String TAG = "SyncGetEventsRequest";

	protected Context mContext;

	protected final Activity mActivity;

	public static void run(final Activity activity){

		HttpQueue.addTask(new SyncGetEventsRequest(activity));
	}

	public SyncGetEventsRequest(final Activity activity) {
		mContext = activity;
		mActivity = activity;
	}

	@Override
	protected String writeMethod() {
		return "GET";
	}

	@Override
	public String uri() {
		return Settings.getString("API_events_url");
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		conn.setRequestProperty("Content-Type",
				"application/json");

		return false;
	}

	@Override
	protected void onRead(final HttpURLConnection conn) throws IOException {
		final String error = errorResponse();
		if(TextUtils.isEmpty(error)){
			final String response = readString(conn);
			Log.i("SyncGetEventsRequest.onRead()", response);

		}else{
			onFullyFinished(false);
		}
	}

	@Override
	protected void onFinish(final boolean ok) {
		// Only failures are handled here; a successful run ends after onRead.
		if (!ok) {
			if(getErrorCode() == 401){
				onFullyFinished(false);
			}else{
				onNetworkError();
			}
		}
	}

	protected void onFullyFinished(final boolean succeeded){
		// The guard keeps anything from being posted for an activity that is null or already
		// finishing.
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}
	}

	protected void onNetworkError(){
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}

	}

}
