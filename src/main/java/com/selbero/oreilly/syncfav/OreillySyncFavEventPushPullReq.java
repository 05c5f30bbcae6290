/*
 * Builds the favourite sync request body and applies the sync service's reply to the local event
 * favourites. getUserDoc sends the user's email and, depending on a setting, either a salted hash
 * or the plain password. It also sends the conference id and, when pushing, the original serials
 * of active favourite events. checkErrors returns null for a reply without an error. saveFavorites
 * replaces the local favourites with the events that the server lists.
 */
package com.selbero.oreilly.syncfav;

import android.content.Context;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.AbsSyncFavPushPullReq;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MathUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OreillySyncFavEventPushPullReq extends AbsSyncFavPushPullReq {
	protected static final String TAG = "sync";

	public OreillySyncFavEventPushPullReq(Context context, boolean toPush,
			HttpRequest.ResultListener listener) {
		super(context, listener, true, toPush);

	}

    /**
     * Creates the json user doc sent to the sync service
     */
    protected String getUserDoc() {

		JSONObject rootobject = new JSONObject();

		JSONObject UserDoc = new JSONObject();

		try {

			UserDoc.put("email", mUsername);
			// Hashing is the default when the setting is missing. The hash covers the password
			// followed by the salt, and the salt is sent next to it.
			if (Settings.getBoolean("API_favorite_is_hashed_password", true)) {
				String salt = getSalt();
				UserDoc.put("password_md5", MathUtil.md5(mPassword + salt));
				UserDoc.put("salt", salt);
			} else {
				UserDoc.put("password", mPassword);
			}

			JSONArray arrEvents = new JSONArray();
			/* -- events */
			if (EventFavorites.getActiveEventsCount(mContext) > 0 && mToPush) {
				for (String serial : EventFavorites.getActiveEventsOriginalSerial(mContext)) {
					// Serials with the slot_ prefix are left out of the upload.
					if (!serial.startsWith("slot_")) {
						JSONObject jsEvent = new JSONObject();
						try {
							jsEvent.put("serial", serial);
							arrEvents.put(jsEvent);
						} catch (Exception e) {
							Logger.e("sync.getUserDoc()", e.toString());
						}
					}
				}
			}
			UserDoc.put("events", arrEvents);

			/* -- conferences */
			JSONArray arrConferences = new JSONArray();

			JSONObject jsConference = new JSONObject();
			try {
				jsConference.put("serial",
								 Settings.getInt("API_conference_id", 0));
				arrConferences.put(jsConference);
			} catch (Exception e) {
				Logger.e("sync.getUserDoc()", e.toString());
			}
			UserDoc.put("conferences", arrConferences);

			rootobject.put("UserDoc", UserDoc);

		} catch (JSONException e) {
			Logger.e("sync.getUserDoc()", e.toString());
		}
		// On a JSONException, the partly built root is still returned, and that may be just {}.
		return rootobject.toString();

	}

	/**
	 * @return true when successful
	 */
	protected boolean saveFavorites(JSONObject jso) {
		// Returns false for a null reply, a missing UserDoc or events key, or an email that
		// differs from mUsername. A UserDoc with no email is accepted.
		boolean ret = false;
		try {

			if (jso == null) {
				ret = false;
			} else {
				JSONObject UserDoc = jso.getJSONObject("UserDoc");

				boolean bSuccess = true;
				if (UserDoc.has("email")) {
					String email = UserDoc.getString("email");
					bSuccess = email.equals(this.mUsername);
				}

				if (!bSuccess) {
					ret = false;
				} else {
					JSONArray eja = UserDoc.getJSONArray("events");
					// An empty events array leaves the local favourites as they are and still
					// returns true.
					if (eja != null && eja.length() > 0) {
						int result_count = eja.length();

						if (Favorites.progressDialogSync != null) {
							Favorites.progressDialogSync.setMax(result_count);
						}

						int serial = 0;

						// clear the current favourites with those from the sync
						// service
						EventFavorites.removeAllEvents(mContext);

						// All local favourites are removed before this loop, so a JSONException
						// part-way through keeps only the rows added so far and returns false.
						for (int r = 0; r < result_count; r++) {
							JSONObject rowobject = eja.getJSONObject(r);

							String os = rowobject.getString("serial");
							serial = Event.getSerial_from_originalSerial(os);
							// Serials unknown to the local event table are skipped, but progress
							// still advances, so the bar reaches the maximum set from the full
							// array length.
							if (Event.exists(serial)) {
								// add to sqlite
								EventFavorites.addEvent(mContext, new Event(serial), 1);
							}
							if (Favorites.progressDialogSync != null) {
								Favorites.progressDialogSync.incrementProgressBy(1);
							}
						}
					}
					ret = true;
				}
			}
		} catch (JSONException e) {
			Logger.e("sync.SyncFavourites.saveFavorites()", e.toString());
		}
		return ret;
	}

	@Override
	protected String checkErrors(JSONObject jso) {
		String errorMessage = null;
		try {

			JSONObject UserDoc = jso.getJSONObject("UserDoc");

			if (UserDoc.has("error")) {
				String err = UserDoc.getString("error");
				// Only error 3 gives the fixed text Authentication failed, which
				// OreillyFavSyncBar_F matches to log the user out. Other errors, and a reply
				// without UserDoc, give the localized sync error, and null means no error.
				if (err.equalsIgnoreCase("3")) {
					Log.e(TAG, "Getting Authentication failed error!");
					errorMessage = "Authentication failed";
				} else {
					errorMessage = mContext
							.getString(R.string.sync_error);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = mContext.getString(R.string.sync_error);
		}

		return errorMessage;
	}
}
