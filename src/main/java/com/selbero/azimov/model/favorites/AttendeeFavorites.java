/*
 * Stores the attendees a user has marked as favorites in a local SQLite table, scoped to the
 * current pid, with each row keeping the attendee's JSON and an active flag. A row is never
 * deleted here: removing a favorite sets active to 0, and adding one again sets it back to 1
 * instead of inserting a second row. Every entry point first pulls the "serial" value out of the
 * attendee JSON, and -1 from that step means nothing is read or written. The two invert methods
 * combine the lookup, add and deactivate steps into a toggle, and getAttendeeFavorites rebuilds
 * the JSON objects of the active rows.
 */
package com.selbero.azimov.model.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A <code>TABLE</code> definition for the attendee favorites.
 */
public class AttendeeFavorites extends ModelFavorites {

	private static final String TAG = AttendeeFavorites.class.getSimpleName();

	public static final String TABLE_NAME = "AttendeeFavorites";
	private static final String COL_ID = "_id";
	private static final String COL_SERIAL = "serial";
    private static final String COL_PID = "pid";
	private static final String COL_JSON_CONTENT = "json_content";
	private static final String COL_TIMESTAMP = "timestamp";
	private static final String COL_ACTIVE = "active";

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + COL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_SERIAL + " INTEGER, " + COL_PID + " TEXT, " + COL_JSON_CONTENT + " TEXT, "
			+ COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " + COL_ACTIVE + " INTEGER DEFAULT(1) );";

	/**
	 * Returns -1 when rsrc is null or has no integer "serial" entry; callers treat -1 as "no
	 * usable attendee", so an attendee whose serial really is -1 is handled the same way.
	 */
	private static int getAttendeeSerial(JSONObject rsrc) {
		int serial = -1;
		if (rsrc != null) {
			try {
				serial = rsrc.getInt("serial");
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return serial;
	}

	public static boolean isAttendeeFavorite(Context context, JSONObject rsrc) {
		boolean isFavorite = false;
		int serial = getAttendeeSerial(rsrc);

		if (serial != -1) {
			// Only a row that is active for the current pid counts, so a deactivated row still in
			// the table gives false.
			Cursor cursor = getDb(context).query(TABLE_NAME, new String[] { COL_SERIAL }, COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " = 1",
					new String[] { Integer.toString(serial), Model.getPid(context) }, null, null, null);
			isFavorite = cursor.moveToFirst();
			cursor.close();
		}
		return isFavorite;
	}

	/**
	 * Gets the favorite status of the attendee.
	 * 
	 * @param context
	 * @param serial
	 * @return -1 = null (no record)<br>
	 *         0 = false<br>
	 *         1 = true
	 */
	public static int getAttendeeActiveState(Context context, int serial) {
		// Unlike isAttendeeFavorite, this does not filter on active, so an inactive row can be
		// told apart from a missing one.
		Cursor cursor = getDb(context).query(TABLE_NAME, new String[] { COL_ACTIVE }, COL_SERIAL + " = ? AND " + COL_PID +" = ?",
				new String[] { Integer.toString(serial), Model.getPid(context)}, null, null, null);

		int state = -1;
		if (cursor != null) {
			// If several rows match, the last one read wins; with no rows the loop never runs and
			// -1 is returned.
			while (cursor.moveToNext()) {
				state = cursor.getInt(0);
			}
			cursor.close();
		}
		return state;
	}

	public static void addAttendee(Context context, JSONObject rsrc) {
		int serial = getAttendeeSerial(rsrc);

		if (serial != -1) {
			int state = getAttendeeActiveState(context, serial);

			// No row yet: insert one with serial, pid and JSON, leaving active and timestamp to
			// their column defaults (1 and the current time).
			if (state == -1) {
				ContentValues cvs = new ContentValues();
				cvs.put(COL_SERIAL, serial);
				cvs.put(COL_PID, Model.getPid(context));
				cvs.put(COL_JSON_CONTENT, rsrc.toString());
				getDb(context).insert(TABLE_NAME, null, cvs);
			} else if (state == 0) {
				ContentValues cvs = new ContentValues();
				cvs.put(COL_ACTIVE, 1);
				getDb(context).update(TABLE_NAME, cvs, COL_SERIAL + " = ? AND " + COL_PID + " = ?", new String[] { String.valueOf(serial), Model.getPid(context) });
			}
		}

	}

	public static void deactivateAttendee(Context context, JSONObject rsrc) {

		int serial = getAttendeeSerial(rsrc);
		if (serial != -1) {
			ContentValues cvs = new ContentValues();
			// Soft delete: the row stays so a later addAttendee finds state 0 and reactivates it,
			// and the timestamp records when it was removed.
			cvs.put(COL_ACTIVE, "0");
			cvs.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
			getDb(context).update(TABLE_NAME, cvs, COL_SERIAL + " = ? AND " + COL_PID + " = ?", new String[] { String.valueOf(serial), Model.getPid(context) });
		}
	}

	/**
	 * Returns the new state: false after a removal, true after an add. A JSON with no serial gives
	 * false from the check and then true, though addAttendee writes nothing.
	 */
	public static boolean invertAttendeeFavorite(Context context, JSONObject rsrc) {
		boolean isActive;

		if (isAttendeeFavorite(context, rsrc)) {
			deactivateAttendee(context, rsrc);
			isActive = false;
		} else {
			addAttendee(context, rsrc);
			isActive = true;
		}
		return isActive;
	}

	/**
	 * Invert the favourite status of the given attendee as well as removing or
	 * adding the item to/from the given ArrayList. The attendee is compared by
	 * (<code>serial</code>) equality
	 * 
	 * @param context
	 * @param attendee
	 *            as a JSONObject
	 * @param listToModify
	 * @return TRUE if the attendee was added as favorite, FALSE otherwise
	 */
	public static boolean invertAttendeeFavorite(Context context, JSONObject attendee, ArrayList<JSONObject> listToModify) {
		int serial = getAttendeeSerial(attendee);
		boolean isActive;
		
		// Without a serial, neither the table nor the list is touched.
		if (serial < 0)
			return false;

		if (isAttendeeFavorite(context, attendee)) {
			deactivateAttendee(context, attendee);

			// Removes the first list entry with the same serial, if any, matching by serial rather
			// than object identity.
			if (listToModify != null)
				for (int i = 0; i < listToModify.size(); i++) {
					if (serial == getAttendeeSerial(listToModify.get(i))) {
						listToModify.remove(i);
						break;
					}
				}
			isActive = false;

		} else {
			addAttendee(context, attendee);

			// Any existing entry with this serial is dropped before appending, so the list holds
			// one copy, moved to the end; e.g. [A(5), B(7)] with attendee 5 becomes [B(7), A(5)].
			if (listToModify != null) {
				for (int i = 0; i < listToModify.size(); i++) {
					if (serial == getAttendeeSerial(listToModify.get(i))) {
						listToModify.remove(i);
						break;
					}
				}
				listToModify.add(attendee);
			}
			isActive = true;
		}
		return isActive;
	}

	/**
	 * Gets all the favourite/active attendee objects
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<JSONObject> getAttendeeFavorites(Context context) {

		ArrayList<JSONObject> favAttendees = new ArrayList<JSONObject>();
		Cursor cursor = getDb(context).query(TABLE_NAME, new String[] { COL_JSON_CONTENT }, COL_PID + " = ? AND " + COL_ACTIVE + " = 1",
				new String[] { Model.getPid(context) }, null, null, null);

		// Rows come back in the query's default order; a row whose JSON fails to parse ends the
		// loop, and the list keeps only the attendees read before it.
		if (cursor.moveToFirst()) {
			String json;

			try {
				do {

					json = cursor.getString(cursor.getColumnIndexOrThrow(COL_JSON_CONTENT));
					favAttendees.add(new JSONObject(json));
				} while (cursor.moveToNext());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		return favAttendees;
	}

}
