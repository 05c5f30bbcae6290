/*
 * Asks the account API how many seats are left in one session and passes the count to the
 * listener. uri builds the address from API_get_seats_url, the session's original serial and the
 * event code, using sessionUrl, which SessionDocuments also uses. The request is sent with the
 * account token, and onRead reads the "seats" number from the JSON answer.
 */
package com.selbero.oreilly.account;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.services.GetSeatsRequest;
import com.selbero.azimov.services.HttpQueue;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's seat count (CONFIG_getseats_class): the seats left in a session, from
 * API_get_seats_url?session=<original serial>[&code=<event code>].
 */
public class SeatsRequest extends GetSeatsRequest {

	// looked up by GetSeatsRequest.reflect
	public static void createRequest(Activity activity, String confId, String eventId, OnSeatsResultsListener listener) {
		HttpQueue.addTask(new SeatsRequest(activity, confId, eventId, listener));
	}

	public SeatsRequest(Activity activity, String confId, String eventId, OnSeatsResultsListener listener) {
		super(activity, confId, eventId, listener);
	}

	@Override
	public String uri() {
		// Overrides the base address with the configured seats URL plus the query parameters.
		return sessionUrl(Settings.getString("API_get_seats_url"), mConfId, mEventId).toString();
	}

	/**
	 * The URL of a session's resource: the configured one with its session (and event code) added.
	 */
	static Uri.Builder sessionUrl(String url, String confId, String eventId) {
		// For session S1 and code C this gives <API_get_seats_url>?session=S1&code=C. Uri.Builder
		// encodes each value.
		Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("session", eventId);
		// TextUtils.isEmpty also covers null, so a missing event code drops the code parameter.
		if (!TextUtils.isEmpty(confId)) {
			builder.appendQueryParameter("code", confId);
		}
		return builder;
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		// The activity serves as the context for reading the token.
		AccountRequests.sendToken(mActivity, conn);
		return false;
	}

	@Override
	protected void onRead(final HttpURLConnection conn) throws IOException {
		// The boolean result is dropped. The listener is called only when the answer parses and
		// holds an int "seats"; on an error response or a bad answer it is never called.
		AccountRequests.read(this, new AccountRequests.Body() {
			@Override
			public String read() throws IOException {
				return readString(conn);
			}
		}, "SeatsRequest.onRead()", new AccountRequests.Answer() {
			@Override
			public boolean take(JSONObject json) throws JSONException {
				mListener.OnResult(json.getInt("seats"));
				return true;
			}
		});
	}
}
