package com.selbero.azimov.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Button;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.FooterTabbar_F;
import com.selbero.azimov.services.Sync;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide holder of the local favorites database, which is kept apart from the content
 * database.
 */
public final class Favorites {

	public static final String PREF_REMINDER = "REMINDER";

	public enum TYPES {
		EVENT, INDEX, VENUE, NOTE
	}

	static public int getDrawableResource(boolean isFav) {
		int fav = R.drawable.btn_favorite;
		if (isFav) {
			fav = R.drawable.btn_favorite_on;
		}
		return fav;
	}

	private static Favorites instance;

	/**
	 * This method is synchronized in order to be Thread-safe
	 */
	public static synchronized Favorites getInstance(Context context) {
		// The first call opens the helper with the given context. Contexts passed on later calls
		// are ignored.
		if (instance == null) {
			instance = new Favorites();
			instance.open(context);
		}

		return instance;
	}

	private static final String DATABASE_NAME = "favorites.db";
	/**
	 * Raising this triggers onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 5;

	private static final String TAG = "Favorites";

	private DatabaseHelper mDbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Called when the database is created for the first time. This is where
		 * the creation of tables and the initial population of the tables
		 * should happen.
		 *
		 * @param db
		 *            The database.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createDbTables(db);
		}

		/**
		 * Called when the database needs to be upgraded. The implementation
		 * should use this method to drop tables, add tables, or do anything
		 * else it needs to upgrade to the new schema version.
		 * <p/>
		 * <p/>
		 * The SQLite ALTER TABLE documentation can be found <a
		 * href="http://sqlite.org/lang_altertable.html">here</a>. If you add new
		 * columns you can use ALTER TABLE to insert them into a live table. If
		 * you rename or remove columns you can use ALTER TABLE to rename the old
		 * table, then create the new table and then populate the new table with
		 * the contents of the old table.
		 * </p>
		 * This method executes within a transaction. If an exception is thrown,
		 * all changes will automatically be rolled back.
		 * </p>
		 *
		 * @param db
		 *            The database.
		 * @param oldVersion
		 *            The old database version.
		 * @param newVersion
		 *            The new database version.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Below version 3 the schema is rebuilt from scratch, so all stored favorites, notes
			// and answers are lost.
			if (oldVersion < 3) {
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
				clearDatabase(db);

			} else {
				// Checks run in sequence, so a version 3 database gets both the synchronised
				// column and the calendar columns. A new step belongs here as another version
				// check and must also appear in createDbTables.
				if (oldVersion < 4) {
					db.execSQL("ALTER TABLE EventFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
				}
				if (oldVersion < 5) {
					db.execSQL("ALTER TABLE EventFavorites ADD COLUMN calendar_event_id INTEGER DEFAULT(0)");
					db.execSQL("ALTER TABLE EventFavorites ADD COLUMN calendar_id INTEGER DEFAULT(0)");
				}
			}
		}

	}

	public static final String PREF_SYNCTOWEB_FIRSTTIME = "SYNCTOWEB_firsttime";

	/**
	 * Schema for fresh installs. It must match what the upgrade steps produce for the current
	 * version.
	 */
	private static void createDbTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE EventFavorites ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "serial INTEGER, " + "pid TEXT, "
				+ "reminder INTEGER DEFAULT(0), "
				// Title
				+ "title TEXT, "
				+ "subtitle TEXT, "
				// timestamp
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
				// Calendar event id
				+ "calendar_event_id INTEGER DEFAULT(0), "
				// Calendar id
				+ "calendar_id INTEGER DEFAULT(0), "
				
				// Active Item
				+ "active INTEGER DEFAULT(1), "
				// synchronised
				+ "synchronised INTEGER DEFAULT(0)"
				+ " );");

		db.execSQL("CREATE TABLE IndexFavorites ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "serial INTEGER, "
				+ "pid TEXT, " + "name TEXT, "
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
				+ "active INTEGER DEFAULT(1) "
				+ ");");

		db.execSQL("CREATE TABLE VenueFavorites ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "serial INTEGER, "
				+ "pid TEXT, " + "name TEXT, "
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
				+ "active INTEGER DEFAULT(1) "
				+ ");");
		db.execSQL("CREATE TABLE NoteFavorites ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "serial INTEGER, "
				+ "pid TEXT, " + "type TEXT, " + "note TEXT, "
				+ "rating FLOAT, "
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
				+ "active INTEGER DEFAULT(1) " + ");");
		db.execSQL("CREATE TABLE AttendeeFavorites ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "serial INTEGER, "
				+ "pid TEXT, " + "json_content TEXT, "
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
				+ "active INTEGER DEFAULT(1) " + ");");

		db.execSQL("CREATE TABLE FeedbackAnswers ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "pid TEXT, "
				+ "event_Serial INTEGER, "
				+ "set_id INTEGER, "
				+ "question_serial INTEGER, "
				+ "ANSWER TEXT" + ");");

	}

	public void clearDatabase() {
		clearDatabase(getdb());
	}

	/**
	 * Drops and recreates every table, erasing all favorites, notes and feedback answers.
	 */
	private static void clearDatabase(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS EventFavorites");
		db.execSQL("DROP TABLE IF EXISTS IndexFavorites");
		db.execSQL("DROP TABLE IF EXISTS VenueFavorites");
		db.execSQL("DROP TABLE IF EXISTS AttendeeFavorites");
		db.execSQL("DROP TABLE IF EXISTS FeedbackAnswers");
		db.execSQL("DROP TABLE IF EXISTS NoteFavorites");

		// Create tables
		createDbTables(db);
	}

	/**
	 * Closes any earlier helper before replacing it.
	 */
	private void open(Context context) {
		close();
		mDbHelper = new DatabaseHelper(context);
	}

	private void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * The database is opened on first use, so onCreate or onUpgrade may run inside this call.
	 */
	public SQLiteDatabase getdb() {
		return mDbHelper.getWritableDatabase();
	}


	public static void flickerFavorite(final Activity activity) {

		// Does nothing when the flicker flag resource is off or the footer button is absent.
		if (activity != null && activity.getResources().getBoolean(R.bool.favorite_icon_flicker)) {

			final Button fav = (Button) activity.findViewById(FooterTabbar_F.footerFavorite);

			if (fav != null) {
				final Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						t.cancel();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fav.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.footer_favorites), null, null);
							}
						});
					}
				}, 500);

				// Shows the "new" icon at once. The timer restores the normal icon on the UI
				// thread 500 ms later.
				fav.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.footer_favorites_new), null, null);
			}

		}
	}

	public static ProgressDialog progressDialogSync;

	/**
	 * If favorite synchronisation is enabled
	 * and it's the first time that the user is asked,
	 * ask for synchronisation activation.
	 */
	public static void askForSync(Context ctx) {
		if (Settings.getBoolean("CONFIG_enable_favorite_syncing", false)) {
			PrefsGlobal prefsGlobal = PrefsGlobal.getInstance(ctx);
			boolean firsttime = prefsGlobal.get(PREF_SYNCTOWEB_FIRSTTIME, true);
			// The prompt is shown at most once: the flag is cleared right after it is displayed,
			// whatever the user chooses.
			if (firsttime) {
				Sync.displaySync(ctx);
				prefsGlobal.put(PREF_SYNCTOWEB_FIRSTTIME, false);
			}
		}
	}
}
