package com.selbero.azimov.model.baseDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own local cache of the multi-event catalogue, shared by CachePidTable,
 * CachePidCategoryTable and CacheRecordTable. Kept apart from the event database: it lives in the
 * app's databases folder and survives event switches.
 */
class CacheDb extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "cache.db";
	private static final int DATABASE_VERSION = 1;

	private static CacheDb instance;

	private final Context mContext;

	/**
	 * One helper per application.
	 */
	static synchronized CacheDb getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.mContext != appContext) {
			if (instance != null) {
				instance.close();
			}
			instance = new CacheDb(appContext);
		}
		return instance;
	}

	private CacheDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One row per pid and list: a pid may be both in the featured list (featured=1) and in the
		// events list (featured=0).
		db.execSQL("CREATE TABLE " + CachePidTable.TABLE_NAME + " ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "pid TEXT, "
				+ "title TEXT, "
				+ "active INTEGER DEFAULT(1), "
				+ "time_start TEXT, "
				+ "time_stop TEXT, "
				+ "city TEXT, "
				+ "country TEXT, "
				+ "gps_lat REAL, "
				+ "gps_lng REAL, "
				+ "picture TEXT, "
				+ "picture_thumb TEXT, "
				+ "description TEXT, "
				+ "website TEXT, "
				+ "venue TEXT, "
				+ "original_id TEXT, "
				+ "original_code TEXT, "
				+ "registration_link TEXT, "
				+ "store_link TEXT, "
				+ "category INTEGER DEFAULT(-1), "
				+ "featured INTEGER DEFAULT(0)"
				+ " );");
		// When each pid was last opened; kept apart so that catalogue refreshes don't lose it.
		db.execSQL("CREATE TABLE " + CachePidTable.ACCESS_TABLE_NAME + " ( "
				+ "pid TEXT PRIMARY KEY, "
				+ "access_time INTEGER"
				+ " );");
		db.execSQL("CREATE TABLE " + CachePidCategoryTable.TABLE_NAME + " ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "cat_id INTEGER, "
				+ "title TEXT, "
				+ "count INTEGER, "
				+ "thumb_image TEXT"
				+ " );");
		// Download time of each URL and how long (minutes) its content stays fresh.
		db.execSQL("CREATE TABLE " + CacheRecordTable.TABLE_NAME + " ( "
				+ "url TEXT PRIMARY KEY, "
				+ "timestamp INTEGER, "
				+ "interval_minutes INTEGER"
				+ " );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
