package com.selbero.oreilly.account;

import android.content.Context;

import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.services.Sync;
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
		conn.setRequestProperty("Authorization-Token", PrefsGlobal.getInstance(mContext).get(Sync.PREF_GLOBAL_SYNC_TOKEN, ""));
		return false;
	}
}
