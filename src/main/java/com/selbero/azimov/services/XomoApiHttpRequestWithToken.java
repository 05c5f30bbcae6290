package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.model.PrefsGlobal;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Xomo Api request which also sends the stored sync token.
 */
public abstract class XomoApiHttpRequestWithToken extends
		XomoApiHttpRequest {

	/**
	 * This context is used to read the stored sync token.
	 */
	protected final Context mContext;

	protected XomoApiHttpRequestWithToken(Context context) {
		mContext = context;
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection http_connection)
			throws IOException {
		// The parent's JSON and Basic Auth headers come first. When no token is stored, the header
		// is still sent with an empty value.
		super.onSendHeaders(http_connection);

		// get token
		String token = PrefsGlobal.getInstance(mContext).get("Sync_token",
				"");
		// supply token to web
		http_connection.setRequestProperty("Authorization-Token", token);

		return false;
	}
}
