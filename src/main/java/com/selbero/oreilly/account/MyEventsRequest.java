package com.selbero.oreilly.account;

import android.content.Context;

import com.selbero.azimov.services.SyncGetMyEventsRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The picker's "My events" request (CONFIG_favorite_sync_getmyevents_class): API_myevents_url asked
 * with the signed-in attendee's token.
 */
public class MyEventsRequest extends SyncGetMyEventsRequest {

	public MyEventsRequest(Context context, String url, OnStringRequestListener listener) {
		super(context, url, listener);
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		AccountRequests.sendToken(mContext, conn);
		return false;
	}
}
