/*
 * Sends this event's favourite sessions to the account API as two lists of original serials.
 * Active favourites go in the add list and the rest go in the remove list. createRequest shows a
 * "syncing" banner unless the request is silent, then queues the request. The token is added to
 * the headers, onWrite builds the JSON body, and onRead reports success only when the answer's
 * status is "success".
 */
package com.selbero.oreilly.account;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.SyncAddRemoveAgendaItems;
import com.selbero.azimov.util.Logger;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's agenda push (CONFIG_favorite_sync_addremoveagendaitems_class): sends the signed-in
 * attendee's favourite sessions of this event to API_add_remove_agenda_items_url by original
 * serial, the active ones to add and the unfavourited ones to remove.
 */
public class AgendaPushRequest extends SyncAddRemoveAgendaItems {

	// looked up by SyncAddRemoveAgendaItems.reflect
	public static void createRequest(final Activity activity, final IOnFinishListener onFinishListener, final boolean silent) {
		// silent only hides the banner; the request is queued either way.
		if (!silent) {
			Crouton.showText(activity, R.string.syncing, Style.INFO);
		}
		HttpQueue.addTask(new AgendaPushRequest(activity, onFinishListener, silent));
	}

	public AgendaPushRequest(Activity activity, IOnFinishListener onFinishListener, boolean silent) {
		super(activity, onFinishListener, silent);
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		AccountRequests.sendToken(mContext, conn);
		return false;
	}

	@Override
	protected Object onWrite() throws IOException {
		JSONArray add = new JSONArray();
		JSONArray remove = new JSONArray();
		// Column 0 holds the favourite's serial and column 2 its active flag; a value of 1 means
		// add, and any other value means remove.
		Cursor c = EventFavorites.getAllCursor(mContext);
		while (c.moveToNext()) {
			String originalSerial = Event.getOriginalSerial_from_serial(c.getInt(0));
			// A favourite whose serial has no original serial is left out of both lists.
			if (!TextUtils.isEmpty(originalSerial)) {
				(c.getInt(2) == 1 ? add : remove).put(originalSerial);
			}
		}
		c.close();
		JSONObject json = new JSONObject();
		// A JSONException is only logged, so the body is whatever was put before the failure.
		try {
			json.put("event_code", mEventCode);
			json.put("add", add);
			json.put("remove", remove);
		} catch (JSONException e) {
			Logger.e("AgendaPushRequest.onWrite()", e.toString());
		}
		// For example, favourite A active and B not gives
		// {"event_code":…,"add":["A"],"remove":["B"]}.
		return json.toString();
	}

	@Override
	protected void onRead(final HttpURLConnection conn) throws IOException {
		onFullyFinished(AccountRequests.read(this, new AccountRequests.Body() {
			@Override
			public String read() throws IOException {
				return readString(conn);
			}
		}, "AgendaPushRequest.onRead()", new AccountRequests.Answer() {
			@Override
			public boolean take(JSONObject json) throws JSONException {
				// A missing "status" throws and is logged, so it gives false just like any status
				// other than "success".
				return "success".equals(json.getString("status"));
			}
		}));
	}
}
