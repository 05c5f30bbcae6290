package com.selbero.oreilly.account;

import android.app.Activity;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.IOnProgressDialogListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.SyncGetMyAgenda;
import com.selbero.azimov.util.Logger;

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
		conn.setRequestProperty("Authorization-Token", PrefsGlobal.getInstance(mContext).get(Sync.PREF_GLOBAL_SYNC_TOKEN, ""));
		return false;
	}

	@Override
	protected void onRead(HttpURLConnection conn) throws IOException {
		boolean success = false;
		if (TextUtils.isEmpty(errorResponse())) {
			try {
				JSONArray agenda = new JSONObject(readString(conn)).getJSONArray("agenda");
				ArrayList<String> originalSerials = new ArrayList<String>();
				for (int i = 0; i < agenda.length(); i++) {
					originalSerials.add(agenda.getString(i));
				}
				EventFavorites.favoritesFromOriginalSerialsSync(mContext, originalSerials, null);
				success = true;
			} catch (JSONException e) {
				Logger.e("AgendaPullRequest.onRead()", e.toString());
			}
		}
		onFullyFinished(success);
	}
}
