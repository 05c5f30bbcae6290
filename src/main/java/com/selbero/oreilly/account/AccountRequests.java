package com.selbero.oreilly.account;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the account API's requests share: the signed-in attendee's token sent with each, and their
 * answers read as JSON.
 */
final class AccountRequests {

	/** The body of the answer (the request's readString). */
	interface Body {
		String read() throws IOException;
	}

	/** Takes the answer; true if it was what the request asked for. */
	interface Answer {
		boolean take(JSONObject json) throws JSONException;
	}

	private AccountRequests() {
	}

	static void sendToken(Context context, HttpURLConnection conn) {
		conn.setRequestProperty("Authorization-Token", PrefsGlobal.getInstance(context).get(Sync.PREF_GLOBAL_SYNC_TOKEN, ""));
	}

	/**
	 * Unless the request failed, gives its answer as JSON to answer and returns what that says;
	 * an answer that isn't the JSON expected is logged under tag and gives false.
	 */
	static boolean read(HttpRequest request, Body body, String tag, Answer answer) throws IOException {
		if (TextUtils.isEmpty(request.errorResponse())) {
			try {
				return answer.take(new JSONObject(body.read()));
			} catch (JSONException e) {
				Logger.e(tag, e.toString());
			}
		}
		return false;
	}
}
