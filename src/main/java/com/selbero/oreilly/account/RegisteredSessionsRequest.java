/*
 * Fetches the original serials of the sessions the signed-in attendee is registered for and keeps
 * them, comma-joined, in PREF_USER_REGISTERED_SESSIONS. createRequest queues the request only when
 * a sync token is stored; otherwise it reports false at once. onRead stores the "sessions" array
 * and reports the outcome to the listener. getRegistrationStatusReflect later reads the same
 * preference to decide whether a given session counts as registered. storeSessions is also used by
 * SessionRegistrationRequest, so both requests write this one list.
 */
package com.selbero.oreilly.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.SyncGetMyRegisteredEventSessions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's registered sessions (CONFIG_favorite_sync_getmyregisteredeventsessions_class): the
 * original serials of the sessions the signed-in attendee is registered for, from
 * API_user_registered_sessions_url, kept in PREF_USER_REGISTERED_SESSIONS. Also the registration
 * status of a session (CONFIG_registration_class) read from them.
 */
public class RegisteredSessionsRequest extends SyncGetMyRegisteredEventSessions {

	// looked up by SyncGetMyRegisteredEventSessions.reflect
	public static void createRequest(final Activity activity, final IOnFinishListener onFinishListener) {
		// signed out: there is nothing to ask for
		if (TextUtils.isEmpty(PrefsGlobal.getInstance(activity).get(Sync.PREF_GLOBAL_SYNC_TOKEN, ""))) {
			// Without a token the listener hears false straight away, and nothing is queued.
			onFinishListener.onFinish(false);
			return;
		}
		HttpQueue.addTask(new RegisteredSessionsRequest(activity, onFinishListener));
	}

	public RegisteredSessionsRequest(Activity activity, IOnFinishListener onFinishListener) {
		super(activity, onFinishListener);
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		AccountRequests.sendToken(mContext, conn);
		return false;
	}

	@Override
	protected void onRead(final HttpURLConnection conn) throws IOException {
		onFullyFinished(AccountRequests.read(this, new AccountRequests.Body() {
			@Override
			public String read() throws IOException {
				return readString(conn);
			}
		}, "RegisteredSessionsRequest.onRead()", new AccountRequests.Answer() {
			@Override
			public boolean take(JSONObject json) throws JSONException {
				// A missing "sessions" array throws before storing, so the earlier list stays and
				// the result is false.
				storeSessions(mContext, json.getJSONArray("sessions"));
				return true;
			}
		}));
	}

	@Override
	protected void onFullyFinished(boolean succeeded) {
		// Every finish goes straight to the listener: true only after the sessions were stored.
		mOnFinishListener.onFinish(succeeded);
	}

	@Override
	protected void onNetworkError() {
		// A network failure also reaches the listener as false, so the caller always hears back
		// once the request runs.
		mOnFinishListener.onFinish(false);
	}

	/**
	 * Keeps the sessions the attendee is registered for (a JSON array of original serials).
	 */
	static void storeSessions(Context context, JSONArray sessions) throws JSONException {
		// ["A","B"] becomes "A,B". An empty array stores "", which replaces any earlier list.
		StringBuilder csv = new StringBuilder();
		for (int i = 0; i < sessions.length(); i++) {
			csv.append(i == 0 ? "" : ",").append(sessions.getString(i));
		}
		PrefsGlobal.getInstance(context).put(PREF_USER_REGISTERED_SESSIONS, csv.toString());
	}

	// looked up by RegistrationSession.getRegistrationStatus: registered if the signed-in attendee is
	public static RegistrationSession.RegistrationStatus getRegistrationStatusReflect(Context context, String originalSerial) {
		PrefsGlobal prefs = PrefsGlobal.getInstance(context);
		// The token is checked first, so after sign-out every session reads as unregistered even
		// while a list is still stored.
		boolean registered = !TextUtils.isEmpty(prefs.get(Sync.PREF_GLOBAL_SYNC_TOKEN, ""))
				&& Arrays.asList(prefs.get(PREF_USER_REGISTERED_SESSIONS, "").split(",")).contains(originalSerial);
		RegistrationSession.RegistrationStatus status = new RegistrationSession.RegistrationStatus();
		status.registrationState = registered ? RegistrationSession.STATE.REGISTERED : RegistrationSession.STATE.UNREGISTERED;
		// The text and the colour follow the same flag, so they always agree with the state.
		status.text = context.getString(registered ? R.string.eventdetail_registered : R.string.eventdetail_register_required);
		status.color = context.getResources().getColor(registered ? R.color.registration_registered : R.color.registration_required);
		return status;
	}
}
