package com.selbero.azimov.services;

import com.selbero.azimov.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Set some common things for Xomo Api.
 * 
 */
public abstract class XomoApiHttpRequest extends HttpRequest {

	@Override
	protected boolean onSendHeaders(HttpURLConnection http_connection)
			throws IOException {
		// The base headers are set first, so these values replace any header of the same name.
		super.onSendHeaders(http_connection);
		// support json
		http_connection.setRequestProperty("Content-Type", "application/json");
		// always HTTP Basic Auth
		set_basic_auth(http_connection, Settings.getString("xomo_api_http_auth_username"),
				Settings.getString("xomo_api_http_auth_password"));
		return false;
	}
}
