package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.SqliteDB;

/**
 * Discover screen state: whether the database in use is the one packaged with the app (a newer one
 * is then being downloaded), and whether there is anything to discover.
 */
public class Discover {

	/**
	 * discover_size values of the tiles Discover_F shows.
	 */
	private static final int DISCOVER_SIZE_LARGE = 2;
	private static final int DISCOVER_SIZE_SMALL = 1;

	private static Discover instance;

	private boolean mIsDbPackaged = false;

	public static synchronized Discover getInstance() {
		if (instance == null) {
			instance = new Discover();
		}
		return instance;
	}

	public boolean isDbPackaged() {
		return mIsDbPackaged;
	}

	public void setIsDbPackaged(boolean isDbPackaged) {
		mIsDbPackaged = isDbPackaged;
	}

	/**
	 * True when the open event database has Discover tiles: rows of the table named by
	 * CONFIG_discover_table with a large or small discover_size and a big picture, as Discover_F
	 * reads them.
	 */
	public boolean isDiscoverEnabled(Context context) {
		if (!Database.isDBOpened()) {
			return false;
		}
		SqliteDB db = Database.getDB();
		String table = Settings.getString("CONFIG_discover_table", "event_type");
		if (!SqliteDB.fieldExists(db, table, "discover_size")) {
			return false;
		}
		return hasTiles(db, table, DISCOVER_SIZE_LARGE) || hasTiles(db, table, DISCOVER_SIZE_SMALL);
	}

	private static boolean hasTiles(SqliteDB db, String table, int size) {
		Cursor cursor = EventObj.discoverObjects(-1, size, db, table);
		if (cursor == null) {
			return false;
		}
		boolean hasTiles = cursor.getCount() > 0;
		cursor.close();
		return hasTiles;
	}
}
