/*
 * Registers the signed-in attendee for a session, or cancels the registration, by posting JSON
 * with the event code, serial, name and cancel flag. On a "success" status the returned "sessions"
 * list replaces the stored registrations through RegisteredSessionsRequest.storeSessions. Any
 * other status, or an answer that isn't valid JSON, is shown as an alert. Both outcomes reach the
 * screen through runOnUiThread, and an error response ends the request with neither the alert nor
 * the listener.
 */
package com.selbero.oreilly.account;

import android.app.Activity;
import android.text.TextUtils;

import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.SyncRegisterForSessions;
import com.selbero.azimov.util.Logger;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's session registration (CONFIG_favorite_sync_registerforsessions_class): registers the
 * signed-in attendee for a session, or cancels it, at API_register_for_sessions_url. The answer
 * lists the sessions the attendee is now registered for; a refusal (a full session) is shown.
 */
public class SessionRegistrationRequest extends SyncRegisterForSessions {

	// looked up by SyncRegisterForSessions.reflect
	public static void createRequest(Activity activity, String sessionName, String originalSerial, boolean cancelRequest,
			IOnRegisterForSessionsResult onRegisterForSessionsResult) {
		HttpQueue.addTask(new SessionRegistrationRequest(activity, sessionName, originalSerial, cancelRequest,
				onRegisterForSessionsResult));
	}

	public SessionRegistrationRequest(Activity activity, String sessionName, String originalSerial, boolean cancelRequest,
			IOnRegisterForSessionsResult onRegisterForSessionsResult) {
		super(activity, sessionName, originalSerial, cancelRequest, onRegisterForSessionsResult);
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		// Marks the body written by onWrite as JSON.
		conn.setRequestProperty("Content-Type", "application/json");
		AccountRequests.sendToken(mContext, conn);
		return false;
	}

	@Override
	protected Object onWrite() throws IOException {
		JSONObject json = new JSONObject();
		try {
			json.put("event_code", mEventCode);
			json.put("session", mOriginalSerial);
			json.put("name", mSessionName);
			// The flag is put as a JSON boolean; true means cancel the registration.
			json.put("cancel", mCancelRequest);
		} catch (JSONException e) {
			Logger.e("SessionRegistrationRequest.onWrite()", e.toString());
		}
		return json.toString();
	}

	@Override
	protected void onRead(HttpURLConnection conn) throws IOException {
		// With an error response nothing is stored or shown, and the listener is not called.
		if (!TextUtils.isEmpty(errorResponse())) {
			return;
		}
		String message = null;
		try {
			JSONObject json = new JSONObject(readString(conn));
			if ("success".equals(json.getString("status"))) {
				RegisteredSessionsRequest.storeSessions(mContext, json.getJSONArray("sessions"));
			} else {
				// A missing "message" throws here, and that exception's text becomes the alert
				// instead.
				message = json.getString("message");
			}
		} catch (JSONException e) {
			Logger.e("SessionRegistrationRequest.onRead()", e.toString());
			// A parse failure is also shown to the user, as the exception's text.
			message = e.toString();
		}
		final String refusal = message;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null refusal means the sessions were stored, so the listener gets the new
				// registration state: true after registering, false after cancelling.
				if (refusal == null) {
					// the only listener (ViewUtil) reads this as "now registered"
					mOnRegisterForSessionsResult.OnRefreshRegistrationStatus(!mCancelRequest);
				} else {
					Crouton.showText(mActivity, refusal, Style.ALERT);
				}
			}
		});
	}
}
