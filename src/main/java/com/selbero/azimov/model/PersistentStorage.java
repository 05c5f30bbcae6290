package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store, kept apart from the event database: received push messages, the user's
 * own map pins and the ratings the user gave to gallery images.
 * Opened and closed around each use: new PersistentStorage(); open(context); ...; close().
 */
public class PersistentStorage {

	/**
	 * Stored by ordinal in the push message state column.
	 */
	public enum PushMessageState {
		UNREAD, READ
	}

	private static final String DATABASE_NAME = "persistent_storage.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_PUSH_MESSAGES = "push_messages";
	private static final String TABLE_USER_LOCATIONS = "user_locations";
	private static final String TABLE_IMAGE_RATINGS = "image_ratings";

	private OpenHelper mHelper;
	private SQLiteDatabase mDb;

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// the columns read by PushMessageAdapter; date_received is the UTC time of the insert
			// as "yyyy-MM-dd HH:mm:ss", the form DateUtil.datetime_from_iso reads
			db.execSQL("CREATE TABLE " + TABLE_PUSH_MESSAGES
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageId INTEGER, message TEXT,"
					+ " url TEXT, date_received TEXT DEFAULT CURRENT_TIMESTAMP, state INTEGER)");
			// MapExtended_F reads the columns by position: id, title, lat, lng, icon name
			db.execSQL("CREATE TABLE " + TABLE_USER_LOCATIONS
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, latitude REAL,"
					+ " longitude REAL, category TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_IMAGE_RATINGS
					+ " (image_id TEXT PRIMARY KEY, rating INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public void open(Context context) {
		mHelper = new OpenHelper(context.getApplicationContext());
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		if (mHelper != null) {
			mHelper.close();
		}
		mHelper = null;
		mDb = null;
	}

	/**
	 * Cursors are read into their window before they are returned, so they stay readable after
	 * close().
	 */
	private static Cursor filled(Cursor cursor) {
		cursor.getCount();
		return cursor;
	}

	// ------------------------------------------------------------------ push messages

	/**
	 * Stores a received push message as unread.
	 * 
	 * @param messageId
	 *            the id of the message (also the id of its notification)
	 * @param message
	 *            the text
	 * @param url
	 *            an optional url with the full message
	 * @return the row id
	 */
	public long addPushMessage(int messageId, String message, String url) {
		ContentValues values = new ContentValues();
		values.put("messageId", messageId);
		values.put("message", message);
		values.put("url", url);
		values.put("state", PushMessageState.UNREAD.ordinal());
		return mDb.insert(TABLE_PUSH_MESSAGES, null, values);
	}

	/**
	 * @param includeRead
	 *            false for the unread messages only
	 * @return the messages, newest first
	 */
	public Cursor pushMessagesCursor(boolean includeRead) {
		return filled(mDb.query(TABLE_PUSH_MESSAGES,
				new String[] { "_id", "messageId", "message", "url", "date_received", "state" },
				includeRead ? null : "state <> ?", includeRead ? null : unreadArgs(), null, null,
				"_id DESC"));
	}

	/**
	 * @param includeRead
	 *            false to count the unread messages only
	 */
	public int pushMessageCount(boolean includeRead) {
		return (int) DatabaseUtils.queryNumEntries(mDb, TABLE_PUSH_MESSAGES,
				includeRead ? null : "state <> ?", includeRead ? null : unreadArgs());
	}

	private static String[] unreadArgs() {
		return new String[] { String.valueOf(PushMessageState.READ.ordinal()) };
	}

	public void setPushMessageState(int messageId, PushMessageState state) {
		ContentValues values = new ContentValues();
		values.put("state", state.ordinal());
		mDb.update(TABLE_PUSH_MESSAGES, values, "messageId = ?",
				new String[] { String.valueOf(messageId) });
	}

	/**
	 * @return the url sent with the message, or null
	 */
	public String getMessageExtraUrl(int messageId) {
		return stringQuery(TABLE_PUSH_MESSAGES, "url", "messageId = ?", String.valueOf(messageId));
	}

	// ------------------------------------------------------------------ user map pins

	/**
	 * @param category
	 *            the drawable name of the pin icon
	 * @return the id of the new pin
	 */
	public long addUserLocation(String title, String latitude, String longitude, String category) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("category", category);
		return mDb.insert(TABLE_USER_LOCATIONS, null, values);
	}

	/**
	 * @return columns 0 id, 1 title, 2 latitude, 3 longitude, 4 icon drawable name
	 */
	public Cursor userLocationsCursor() {
		return filled(mDb.query(TABLE_USER_LOCATIONS,
				new String[] { "_id", "title", "latitude", "longitude", "category" }, null, null,
				null, null, "_id"));
	}

	public String getUserLocationTitle(long id) {
		return stringQuery(TABLE_USER_LOCATIONS, "title", "_id = ?", String.valueOf(id));
	}

	public void renameUserLocationTitle(long id, String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		mDb.update(TABLE_USER_LOCATIONS, values, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * @param category
	 *            the drawable name of the new pin icon
	 */
	public void setUserLocationCategory(long id, String category) {
		ContentValues values = new ContentValues();
		values.put("category", category);
		mDb.update(TABLE_USER_LOCATIONS, values, "_id = ?", new String[] { String.valueOf(id) });
	}

	public void removeUserLocation(long id) {
		mDb.delete(TABLE_USER_LOCATIONS, "_id = ?", new String[] { String.valueOf(id) });
	}

	// ------------------------------------------------------------------ gallery image ratings

	/**
	 * @return the rating the user gave the image, 0 if none
	 */
	public int ratingForImage(String imageId) {
		String rating = stringQuery(TABLE_IMAGE_RATINGS, "rating", "image_id = ?", imageId);
		return rating == null ? 0 : Integer.parseInt(rating);
	}

	public void setRatingForImage(String imageId, int rating) {
		ContentValues values = new ContentValues();
		values.put("image_id", imageId);
		values.put("rating", rating);
		mDb.insertWithOnConflict(TABLE_IMAGE_RATINGS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	private String stringQuery(String table, String column, String selection, String arg) {
		Cursor c = mDb.query(table, new String[] { column }, selection, new String[] { arg },
				null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

}
