package com.selbero.azimov.services;

import android.app.IntentService;
import android.content.Intent;

import com.selbero.azimov.interfaces.OnGetAttendeesResultListener;
import com.selbero.azimov.util.Logger;

/**
 * Runs the attendees request (GetAttendeesRequest) off the main thread. The request stores the
 * answer in the Cache under the request URL; the outcome is broadcast as ACTION_GET_ATTENDEES
 * with the request id, and on failure the error id (EXTRA_ERROR_ID).
 */
public class GetAttendeesService extends IntentService {

	private static final String TAG = "GetAttendeesService";

	public static final String ACTION_GET_ATTENDEES = "com.selbero.azimov.services.GetAttendeesService.ACTION_GET_ATTENDEES";

	public static final String EXTRA_USERNAME = "com.selbero.azimov.services.GetAttendeesService.EXTRA_USERNAME";
	public static final String EXTRA_PASSWORD = "com.selbero.azimov.services.GetAttendeesService.EXTRA_PASSWORD";
	public static final String EXTRA_TOKEN = "com.selbero.azimov.services.GetAttendeesService.EXTRA_TOKEN";
	public static final String EXTRA_REQUESTID = "com.selbero.azimov.services.GetAttendeesService.EXTRA_REQUESTID";
	public static final String EXTRA_REQUEST_URL = "com.selbero.azimov.services.GetAttendeesService.EXTRA_REQUEST_URL";
	public static final String EXTRA_ERROR_ID = "com.selbero.azimov.services.GetAttendeesService.EXTRA_ERROR_ID";

	public GetAttendeesService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String requestId = intent.getStringExtra(EXTRA_REQUESTID);

		// The request may report more than once (a read error and then the failed run), only
		// the first outcome is broadcast.
		OnGetAttendeesResultListener listener = new OnGetAttendeesResultListener() {
			private boolean mReported;

			@Override
			public void onGetAttendeesSuccess() {
				report(null);
			}

			@Override
			public void onGetAttendeesFail(String errorId, String message) {
				Logger.e(TAG, "attendees request failed: " + errorId + " " + message);
				report(errorId != null ? errorId : "-1");
			}

			private void report(String errorId) {
				if (mReported) {
					return;
				}
				mReported = true;
				broadcastResult(requestId, errorId);
			}
		};

		GetAttendeesRequest request = GetAttendeesRequest.getInstance(this,
				intent.getStringExtra(EXTRA_USERNAME), intent.getStringExtra(EXTRA_PASSWORD),
				intent.getStringExtra(EXTRA_TOKEN), requestId, listener);
		if (request == null) {
			listener.onGetAttendeesFail("-1", "no attendees request class");
			return;
		}
		// the answer is cached under this url, where AttendeeSyncApi reads it
		request.setRequestUrl(intent.getStringExtra(EXTRA_REQUEST_URL));
		request.run();
	}

	private void broadcastResult(String requestId, String errorId) {
		Intent result = new Intent(ACTION_GET_ATTENDEES);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_REQUESTID, requestId);
		if (errorId != null) {
			result.putExtra(EXTRA_ERROR_ID, errorId);
		}
		sendBroadcast(result);
	}
}
