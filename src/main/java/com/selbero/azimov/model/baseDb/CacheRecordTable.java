package com.selbero.azimov.model.baseDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.util.Logger;

/**
 * When each downloaded URL (catalogue, banners, my events) was last stored, and for how long it
 * stays fresh: callers download again only once a record has expired.
 */
public class CacheRecordTable {

	private static final String TAG = "CacheRecordTable";

	static final String TABLE_NAME = "cache_record";

	/**
	 * Freshness of a record stored without an interval, in minutes.
	 */
	public static final int DEFAULT_INTERVAL_MINUTES = 30;

	private final CacheDb mDb;

	public static CacheRecordTable getInstance(Context context) {
		return new CacheRecordTable(CacheDb.getInstance(context));
	}

	private CacheRecordTable(CacheDb db) {
		mDb = db;
	}

	/**
	 * True if this URL was ever stored.
	 */
	public boolean hasRecord(String url) {
		return timestamp(url) != null;
	}

	/**
	 * True if the URL was never stored or its interval has passed since it was.
	 */
	public boolean isExpired(String url) {
		long[] record = timestamp(url);
		if (record == null) {
			return true;
		}
		return System.currentTimeMillis() >= record[0] + record[1] * 60000L;
	}

	/**
	 * Records that the URL was stored now, fresh for DEFAULT_INTERVAL_MINUTES.
	 */
	public void updateTimeStamp(String url) {
		updateTimeStamp(url, DEFAULT_INTERVAL_MINUTES);
	}

	/**
	 * Records that the URL was stored now, fresh for intervalMinutes.
	 */
	public void updateTimeStamp(String url, int intervalMinutes) {
		try {
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("timestamp", System.currentTimeMillis());
			values.put("interval_minutes", intervalMinutes);
			mDb.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Throwable t) {
			Logger.e(TAG + ".updateTimeStamp(" + url + ")", t);
		}
	}

	/**
	 * {timestamp, interval in minutes} of the URL, null if there is no record.
	 */
	private long[] timestamp(String url) {
		long[] record = null;
		if (url == null) {
			return null;
		}
		try {
			Cursor c = mDb.getReadableDatabase().rawQuery(
					"SELECT timestamp, interval_minutes FROM " + TABLE_NAME + " WHERE url = ?", new String[] { url });
			if (c.moveToFirst()) {
				record = new long[] { c.getLong(0), c.getLong(1) };
			}
			c.close();
		} catch (Throwable t) {
			Logger.e(TAG + ".timestamp(" + url + ")", t);
		}
		return record;
	}
}
