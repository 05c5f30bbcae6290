package com.selbero.azimov.model.favorites;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Model;

/**
 * Base class for the favorites tables.
 */
public abstract class ModelFavorites {


	/**
	 * gets a favorites database
	 * 
	 * @param context
	 * @return
	 */
	protected static SQLiteDatabase getDb(Context context) {
		return Favorites.getInstance(context).getdb();
	}

	/**
	 * Only "event", "event_type" and "venue" are checked; any other type gives false, and a null
	 * type throws NullPointerException.
	 */
	public static boolean isFavorite(Context context, String type, int serial) {

		boolean isFavorite = false;

		if (type.equals("event")) {
			isFavorite = EventFavorites.isFavorite(context, serial);
		} else if (type.equals("event_type")) {
			isFavorite = IndexFavorites.isFavorite(context, serial);
		} else if (type.equals("venue")) {
			isFavorite = VenueFavorites.isFavorite(context, serial);
		}
		return isFavorite;
	}
	
	/**
	 * gets the active serials of a table as csv
	 * 
	 * @param context
	 * @param TABLE_NAME
	 * @param COL_SERIAL
	 * @param COL_PID
	 * @param COL_ACTIVE
	 * @return
	 */
	public static String getActiveSerialCSV(Context context, String TABLE_NAME, String COL_SERIAL, String COL_PID, String COL_ACTIVE) {
		// Column names are passed in so each favorites table can reuse this. The result looks like
		// "12,40,7", or an empty string when this pid has no active rows.
		Cursor cursor = getDb(context).query(
				TABLE_NAME, 
				new String[] { COL_SERIAL },
				COL_PID + " = ? AND " + COL_ACTIVE + " = 1",
				new String[] { Model.getPid(context) },  
				null, 
				null, 
				null);
		
		StringBuilder serials = new StringBuilder();
		
		while (cursor.moveToNext()) {
			if (serials.length() != 0) {
				serials.append(",");
			}
			serials.append(cursor.getString(0));
		}
		cursor.close();
		return serials.toString();
	}
	
}
