/*
 * Pulls the signed-in attendee's agenda for this event and hands its original serials to
 * EventFavorites. createRequest queues the request on HttpQueue, and onSendHeaders adds the
 * account token after the base headers. onRead parses the body through AccountRequests.read and
 * passes the outcome to onFullyFinished. That outcome is true only when the request has no error
 * response and the answer holds an "agenda" array.
 */
package com.selbero.oreilly.account;

import android.app.Activity;

import com.selbero.azimov.interfaces.IOnProgressDialogListener;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.SyncGetMyAgenda;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's agenda pull (CONFIG_favorite_sync_getmyagenda_class): the signed-in attendee's agenda
 * from API_get_my_agenda_url becomes this event's favourite sessions.
 */
public class AgendaPullRequest extends SyncGetMyAgenda {

	// looked up by SyncGetMyAgenda.reflect
	public static void createRequest(final Activity activity, final IOnProgressDialogListener progressDialogListener) {
		HttpQueue.addTask(new AgendaPullRequest(activity, progressDialogListener));
	}

	public AgendaPullRequest(Activity activity, IOnProgressDialogListener progressDialogListener) {
		super(activity, progressDialogListener);
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		// The token is set after the base class's headers, so this value is the one sent under the
		// token header.
		AccountRequests.sendToken(mContext, conn);
		return false;
	}

	@Override
	protected void onRead(final HttpURLConnection conn) throws IOException {
		// A missing or non-array "agenda", or a body that isn't JSON, is logged and gives false.
		// The favourites are left untouched in that case.
		onFullyFinished(AccountRequests.read(this, new AccountRequests.Body() {
			@Override
			public String read() throws IOException {
				return readString(conn);
			}
		}, "AgendaPullRequest.onRead()", new AccountRequests.Answer() {
			@Override
			public boolean take(JSONObject json) throws JSONException {
				JSONArray agenda = json.getJSONArray("agenda");
				ArrayList<String> originalSerials = new ArrayList<String>();
				// Each array entry is read as a string. The entries are collected in order before
				// they are handed over in a single call.
				for (int i = 0; i < agenda.length(); i++) {
					originalSerials.add(agenda.getString(i));
				}
				EventFavorites.favoritesFromOriginalSerialsSync(mContext, originalSerials, null);
				return true;
			}
		}));
	}
}
