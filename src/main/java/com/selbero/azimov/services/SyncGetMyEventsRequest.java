package com.selbero.azimov.services;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A GET variant of StringRequest that sends a JSON content type. Results still arrive through
 * OnStringRequestListener.
 */
public class SyncGetMyEventsRequest extends StringRequest {

	private static final String TAG = "SyncGetMyEventsRequest";

	/**
	 * The stored key is "PREF_CACHE_MY_EVENTS", which differs from the constant's name.
	 */
	public static final String PREF_GLOBAL_CACHE_MY_EVENTS_RANGE = "PREF_CACHE_MY_EVENTS";

	/**
	 * Creates a string request object using the given context
	 *
	 * @param context the context on which the request is to be performed
	 * @param url     the URL to be retrieved
	 * @param listener  the listener that is to be notified once the request is completed
	 */
	public SyncGetMyEventsRequest(final Context context, final String url, final OnStringRequestListener listener) {
		super(context, url, listener);
	}

	@Override
	protected String writeMethod() {
		return "GET";
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		conn.setRequestProperty("Content-Type",
				"application/json");

		return false;
	}

}
