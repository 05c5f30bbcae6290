package com.selbero.azimov.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFileDownloadingListener;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.Task;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;

public class Database {

	public static final String TAG = "Database";
	private static final String PREFS_LAST_VERSION_CODE = "lastversioncode";
	public static final String DB_PREFS_KEY_LASTCHECKUPDATE = "lastCheckUpdate";
	public static final String DB_PREFS_KEY_CURRENT_DB_NAME = "currentDbName";

	public static final String INTENT_ACTION_URI = "com.selbero.azimov.model.Database.INTENT_ACTION_URI";

	public static final String PREF_NEW_DATABASE_AVAILABLE = "com.selbero.azimov.model.Database.PREF_NEW_DATABASE_AVAILABLE";

	/**
	 * Database status
	 */
	public static enum DATABASE_STATUS {
		UNAVAILABLE, AVAILABLE
	}

	/**
	 * Listener to get notified of model initialization
	 */
	public interface OnModelInitializeListener {
		public void onDatabaseDownloadError(String message);

		public void promptDownloadDatabase();

		public void setDatabaseDownloadProgress(int progress);

		public void databaseAvailableLocally(Database.DATABASE_STATUS status);

		public void onNewDatabaseReady();
	}

	/**
	 * {@code true} if database is downloading or updating
	 */
	private static boolean sDatabaseDownloading = false;

	public static boolean isDatabaseDownloading() {
		return sDatabaseDownloading;
	}

	public static void setDatabaseStatusDownloading() {
		sDatabaseDownloading = true;
	}

	public static void stopDatabaseStatusDownloading() {
		sDatabaseDownloading = false;
	}

	/**
	 * SqliteDB instance
	 * 
	 * @deprecated Use {@link Database#getDB(Context)}
	 */
	@Deprecated
	public static SqliteDB DB = new SqliteDB();
	
	/**
	 * Get the sqlite db instance
	 * 
	 * @deprecated Use {@link Database#getDB(Context)}
	 * @return
	 */
	@Deprecated
	public static SqliteDB getDB() {
		
		if (DB == null) {
			DB = new SqliteDB();
		}
		
		return DB;
	}
	
	public static SqliteDB getDB(Context context) {
		
		if (DB == null) {
			openDB(context);
		}
		
		return DB;
	}

	/**
	 * Checks if the application version changed since the last start; if so,
	 * deletes all databases. Also resolves the current PID and stores it.
	 * 
	 * @param context
	 * @return {@code true} if the app version changed
	 */
	public static boolean init(Context context) {

		boolean isModelChanged = false;

		// get current app version code
		int versionCode = Util.getVersionCode(context);

		// if was a previous code
		if (PrefsGlobal.getInstance(context).get(PREFS_LAST_VERSION_CODE, 0) != versionCode) {

			// store version code that just got loaded
			PrefsGlobal.getInstance(context).put(PREFS_LAST_VERSION_CODE, versionCode);

			// flaf model changed
			isModelChanged = true;

			// delete all DB
			deleteAllDatabases(context);
		}

		/*
		 * Resolve PID: If DEBUG_PID is set, use it
		 * Otherwise, use the PID from the local cache
		 */
		String pid = XomoAPI.DEBUG_PID;
		if (pid == null) {
			pid = Model.getPid(context);
		}
		Model.setPid(context, pid);

		return isModelChanged;
	}

	/**
	 * Deletes all database
	 * 
	 * @param context
	 */
	private static void deleteAllDatabases(Context context) {

		File dbs = new File(getDatabaseFolder(context));
		if (dbs.exists()) {
			FileUtil.delete(dbs);
		}
	}

	/**
	 * Get db folder
	 * 
	 * @param context
	 * @return
	 */
	public static String getDatabaseFolder(Context context) {
		return Model.getAppFolder(context) + File.separator + "databases" + File.separator;
	}

	/**
	 * Get db name
	 * 
	 * @return
	 */
	public static String getDatabaseName(Context context) {

		return Model.getPid(context) + ".sqlite";
	}

	/**
	 * Delete current db
	 * 
	 * @param context
	 * @return
	 */
	public static boolean deleteCurrentDatabase(Context context) {

		return new File(getDatabasePath(context)).delete();
	}

	/**
	 * Get db path
	 * 
	 * @param context
	 * @return
	 */
	public static String getDatabasePath(Context context) {

		return getDatabaseFolder(context) + getDatabaseName(context);
	}

	/**
	 * Get db path
	 * 
	 * @param context
	 * @return
	 */
	public static File getDatabasePathFile(Context context) {

		return new File(getDatabasePath(context));
	}

	/**
	 * Get temp db path (target of a database download in progress)
	 * 
	 * @param context
	 * @return
	 */
	public static File getTempDbPath(Context context) {

		return new File(getDatabasePathFile(context) + ".temp");
	}

	/**
	 * Gets new db path
	 * 
	 * @param context
	 * @return
	 */
	public static File getNewDbPathFile(Context context) {

		return new File(getDatabasePathFile(context) + ".new");
	}

	/**
	 * Get database version
	 * 
	 * @return
	 */
	public static int getDatabaseVersion() {

		int dbVer = 0;

		Cursor cursor = getDB().query("SELECT db_version FROM info WHERE serial = 1");
		if (cursor != null) {

			if (cursor.moveToFirst()) {

				dbVer = cursor.getInt(0);
			}
			cursor.close();
		}

		return dbVer;
	}

	/**
	 * Checks if database is available
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkDatabaseAvailableAppStart(Context context) {

		boolean isDatabaseAvailable = false;

		File databaseFolderFile = new File(getDatabaseFolder(context));
		if (!databaseFolderFile.exists()) {

			// create database folder
			databaseFolderFile.mkdirs();

		} else {

			/*
			 * 
			 * Check if there is a new database available
			 * 
			 */
			// get new db path
			File newDbPath = getNewDbPathFile(context);

			// if database has been downloaded before
			if (newDbPath.exists()) {

				// check if already downloaded database is valid
				if (isDbValid(newDbPath)) {

					Log.i(TAG, "Previous downloaded database was valid");

					// close current database
					Database.close();

					// delete actual database
					File databasePathFile = getDatabasePathFile(context);
					databasePathFile.delete();
					// copy new one as current database
					if (newDbPath.renameTo(databasePathFile)) {

						// set flag db available
						isDatabaseAvailable = true;
					}

					else {

						Logger.e(TAG, "Error while replacing DB");
					}

				}

				else {

					Logger.e(TAG, "Previous downloaded database was invalid");
				}
			}

			/*
			 * 
			 * Check if actual database is present
			 * 
			 */
			if (!isDatabaseAvailable) {

				File databasePathFile = getDatabasePathFile(context);
				if (databasePathFile.exists()) {

					Log.i(TAG, "Database exists: " + databasePathFile);

					// check if already database is valid
					isDatabaseAvailable = isDbValid(getDatabasePathFile(context));

					Log.i(TAG, isDatabaseAvailable ? "Existing database is valid." : "Existing database is invalid.");
				}

				else {

					Log.i(TAG, "No database found at " + databasePathFile);
				}
			}

		}

		return isDatabaseAvailable;
	}

	/**
	 * Opens available database [current or updated one]
	 * 
	 * @param context
	 * @return
	 */
	public static boolean openAvailableDatabase(Context context) {

		boolean isDbOpen = false;

		/*
		 * 
		 * If new database is available, open it
		 * 
		 */

		// check if there is new database
		File newDbPathFile = getNewDbPathFile(context);
		if (newDbPathFile.exists() && isDbValid(newDbPathFile)) {

			// move it to current DB
			newDbPathFile.renameTo(getDatabasePathFile(context));
		}

		/*
		 * 
		 * If current database is available, open it
		 * 
		 */
		File databasePathFile = Database.getDatabasePathFile(context);
		if (databasePathFile.exists() && isDbValid(databasePathFile)) {

			// open current database
			openDB(context);

			// post open DB task
			Model.postOpenDatabase(context);

			// database status available
			isDbOpen = true;
		}

		return isDbOpen;
	}

	/**
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNewDatabaseAvailable(Context context) {

		boolean newDB = Prefs.getInstance(context).contains(PREF_NEW_DATABASE_AVAILABLE);

		if (newDB) {
			Prefs.getInstance(context).remove(PREF_NEW_DATABASE_AVAILABLE);
		} else {
			// check if there is new database
			File newDbPathFile = getNewDbPathFile(context);
			if (newDbPathFile.exists() && isDbValid(newDbPathFile)) {

				newDB = true;
			}

		}
		return newDB;

	}

	/**
	 * Open the current database
	 * 
	 * @param context
	 */
	public static boolean openDB(Context context) {

		Log.i(TAG, "Opening database");

		boolean openDB = false;

		try {
			// close current database if any
			close();

			// open database
			DB = new SqliteDB();
			DB.open(getDatabasePathFile(context));

			// set db open
			openDB = true;
		}

		catch (Throwable e) {

			Logger.e("Database.openDB()", e.toString());
		}

		return openDB;
	}

	/**
	 * Close database
	 */
	public static void close() {

		// unlink query
		DataObject.Query.relink();

		// close db
		if (DB != null) {

			try {

				DB.close();
			}

			catch (Exception exception) {

				Logger.e("Database.openDB()", exception.toString());
			}
		}

	}

	/**
	 * Post databse initialization tasks
	 */
	public static String postDbInit() {

		// init settings
		initSettings();

		// collects all missing fields
		StringBuilder missingColumns = new StringBuilder();

		// Initialize ad provider in the DB.
		Ad.PROVIDER.init();

		// run db setup update queries
		runDbSetupQueries();

		// checks if required fields exist (in case of updated db), if not,
		// they are logged and reported as missing
		checkIfDbFieldExist(missingColumns, "event", "time_display");
		checkIfDbFieldExist(missingColumns, "event", "subtitle");
		checkIfDbFieldExist(missingColumns, "event", "tbl_header_type");
		checkIfDbFieldExist(missingColumns, "event", "detail_header_background_color");

		checkIfDbFieldExist(missingColumns, "event_type", "tbl_header_type");
		checkIfDbFieldExist(missingColumns, "event_type", "detail_header_background_color");
		checkIfDbFieldExist(missingColumns, "event_type", "discover_size");

		checkIfDbFieldExist(missingColumns, "event_category", "background_color");
		checkIfDbFieldExist(missingColumns, "event_category", "text_color");

		checkIfDbFieldExist(missingColumns, "event_type_category",
				"top_filter_ref");
		checkIfDbFieldExist(missingColumns, "event_type_category", "parent_ref");

		checkIfDbFieldExist(missingColumns, "venue_category", "parent_ref");

		checkIfDbFieldExist(missingColumns, "action_links", "action_sections_ref");
		checkIfDbFieldExist(missingColumns, "action_links", "parent_ref");
		checkIfDbFieldExist(missingColumns, "action_links", "navigation_page_ref");

		checkIfDbFieldExist(missingColumns, "event", "access_restriction");
		checkIfDbFieldExist(missingColumns, "event", "access_effect");

		checkIfDbFieldExist(missingColumns, "event", "registration_requirement");
		checkIfDbFieldExist(missingColumns, "event", "display_style");
		checkIfDbFieldExist(missingColumns, "event", "related_events");

		checkIfDbFieldExist(missingColumns, "venue", "min_zoom");
		checkIfDbFieldExist(missingColumns, "venue", "max_zoom");

		createDbTableIfNotExist("action_sections", "serial",
				"name", "sort_order");

		return missingColumns.toString();
	}

	/*
	 * checks if specified field in a table exists, if not, logs the query
	 * that would add it (as boolean field) and records it as missing
	 */
	private static void checkIfDbFieldExist(StringBuilder missingColumns, String tableName, String fieldName) {

		if (!SqliteDB.fieldExists(getDB(), tableName, fieldName)) {

			String query = "ALTER TABLE " + tableName + " ADD " + fieldName + " BOOL DEFAULT NULL;";

			// need to check if it is first entry
			if (missingColumns.length() == 0) {
				missingColumns.append("Missing columns (check logs):\n");
				Log.i(TAG, "Some columns are missing, update db:\n");
			}

			missingColumns.append(tableName).append(".").append(fieldName).append("\n");
			Log.i(TAG, query);
		}
	}

	/*
	 * creates specified table if the one doesn't exist
	 */
	private static void createDbTableIfNotExist(String tableName, String... fieldNames) {

		if (!SqliteDB.tableExists(getDB(), tableName)) {

			StringBuffer buff = new StringBuffer();

			for (String fieldName : fieldNames) {

				buff.append(fieldName).append(" ").append(" BOOL,");
			}

			buff.deleteCharAt(buff.length() - 1);

			getDB().execSQL("CREATE TABLE " + tableName + "(" + buff + ")");
		}
	}

	/**
	 * Run queries set in the db_extra_queries resource array (should be used
	 * for execute queries on the pre defined tables or update tables field
	 * only)
	 */
	public static void runDbSetupQueries() {

		String[] strings = Model.CONTEXT.getResources().getStringArray(R.array.db_extra_queries);

		if (strings.length > 0) {

			for (String query : strings) {

				DB.execSQL(query);
			}
		}
	}

	/**
	 * A full download of the database is available
	 * 
	 * @param context
	 */
	public static void fullDBDownloadAvailable(Context context, final OnModelInitializeListener onModelInitializeListener) {

		if (NetworkUtil.isWifiNetwork(context)
				&& Settings.getBoolean("CONFIG_skip_download_db_dialog_on_wifi", true)) {
			downloadDb(context, false, onModelInitializeListener);
		} else {
			stopDatabaseStatusDownloading();

			if (onModelInitializeListener != null) {

				onModelInitializeListener.promptDownloadDatabase();
			}
		}
	}

	/**
	 * Prompt the user to download database
	 */
	public static void promptDatabaseDownload(final Context context, final OnModelInitializeListener onModelInitializeListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.schedule_update_available);
		AlertDialog loginPrompt = builder.create();

		loginPrompt.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.download),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						AnalyticsUtils.getInstance(context).trackEvent("Schedule Update", "Db Download", "downloadYes", 0);

						downloadDb(context, false, onModelInitializeListener);

					}
				});

		loginPrompt.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.skip),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						AnalyticsUtils.getInstance(context).trackEvent("Schedule Update", "Db Download", "downloadNo", 0);
					}
				});

		loginPrompt.show();
	}

	/**
	 * Checks for a full database update
	 * 
	 * @param context
	 */
	public static void checkFullDbUpdate(final Context context, final OnModelInitializeListener onModelInitializeListener) {

		// attempt to download db version
		XomoAPI.dbVersionAsync(context, Model.getPid(context), Model.getCID(context), new OnStringListener() {

			@Override
			public void onStringReady(String result, boolean onNewThread) {

				boolean haveUpdate = false;

				try {

					Log.i(TAG, "Database version from server: " + result);

					// converts string to int
					int dbGreatestVersionOnServer = Integer.parseInt(result);
					// get current db version
					int dbCurrentVersion = getDatabaseVersion();
					Log.i(TAG, "Local version: " + Integer.toString(dbCurrentVersion));
					// compares received database version with local one
					if (dbCurrentVersion < dbGreatestVersionOnServer) {
						haveUpdate = true;
					} else {
						haveUpdate = false;
					}

				} catch (Throwable e) {

					Logger.e("Database.checkFullDbUpdate()", e);
				}

				if (haveUpdate) {

					fullDBDownloadAvailable(context, onModelInitializeListener);
				} else {

					stopDatabaseStatusDownloading();
				}
			}
		});
	}

	/**
	 * Checks database validity
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isDbValid(File path) {

		boolean isValid = true;

		// create a new db to test it's validity
		SqliteDB tmpDB = new SqliteDB();

		try {

			// open it
			tmpDB.open(path);

			// try a basic query (if it fails, db is not valid)
			Cursor cursor = tmpDB.query("SELECT serial FROM info");
			if (cursor != null) {
				cursor.close();
			}

			// close test db
			tmpDB.close();
		}

		catch (Throwable e) {

			Logger.e("DatabaseisDbValid( " + path + " )", e.toString());
			isValid = false;

			// close test db
			try {
				tmpDB.close();
			} catch (Throwable closeError) {
			}
		}

		return isValid;
	}

	/**
	 * Checks that database download is allowed by checking the free space
	 * available
	 * 
	 * @return
	 */
	private static boolean isEnoughFreeSpaceAvailable() {

		long freeSpaceNeeded;
		File path = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			// set 100mb as free space needed on external storage
			freeSpaceNeeded = 100 * 1024 * 1024;

			// get external storage
			try {
				path = Environment.getExternalStorageDirectory();
			} catch (IllegalArgumentException e) {
			}

		} else {

			// set 60mb as free space needed on internal storage
			freeSpaceNeeded = 60 * 1024 * 1024;

			// get internal storage
			path = Environment.getDataDirectory();
		}

		boolean enoughFreeSpaceAvailable = false;
		if (path != null) {
			StatFs stat = new StatFs(path.getPath());

			stat.restat(path.getAbsolutePath());

			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			long sdAvail = availableBlocks * blockSize;

			if (sdAvail > freeSpaceNeeded) {

				enoughFreeSpaceAvailable = true;
			}
		}

		return enoughFreeSpaceAvailable;
	}

	/**
	 * Checks for the database update
	 */
	public static void checkForUpdate(final Activity context, final OnModelInitializeListener onModelInitializeListener) {

		if (isDatabaseDownloading()) {

			/*
			 * A download task is in progress
			 */

			String urlDbContent = XomoAPI.db_content_uri(context, Model.getPid(context), Model.getCID(context), true);

			boolean isTaskScheduled = HttpQueue.getInstance().isTaskScheduled(urlDbContent);
			if (isTaskScheduled) {

				// Task currently in download
				Task taskRunning = HttpQueue.getInstance().getTaskScheduled(urlDbContent);

				// if task is of class FileDownloader --> it's a file download
				// task
				if (taskRunning != null && taskRunning instanceof FileDownloader) {
					// cast to file downloader instance
					final FileDownloader fileDownloader = (FileDownloader) taskRunning;
					// set listener to force update of progress bar on returning
					// to splash
					fileDownloader.setFileDownloadingListener(getOnDatabaseDownloadingListener(onModelInitializeListener));

					// set listener to receive end of download (or error)
					fileDownloader.setOnFinishListener(getOnDatabaseDownloadFinishListener(context, false, onModelInitializeListener));
				}
			}
		} else {

			/*
			 * No download currently pending, so check for schedule update
			 */

			// schedule update check (download stopped inside next method is
			// needed or not)
			setDatabaseStatusDownloading();

			int checkDelayMilliseconds = Settings.getInt("CONFIG_database_check_min_delay_seconds", 300) * 1000;

			// if last check delay elapsed
			if (System.currentTimeMillis() > PrefsGlobal.getInstance(context).get(DB_PREFS_KEY_LASTCHECKUPDATE, 0L)
					+ checkDelayMilliseconds) {

				Log.i(TAG, "Checking for update...");

				// flag just a new db check is performed
				flagNewDbChecked(context);

				if (!NetworkUtil.isInternetConnected(context)) {
					stopDatabaseStatusDownloading();
				} else {
					// get change list URI
					String urlDbChangelist = XomoAPI.dbChangelistUri(context, Model.getPid(context),
							Model.getCID(context), getDatabaseVersion());
					if (urlDbChangelist.equals("")) {

						// if difference URL is not generated, check however
						// server's db version, if server has an higher one,
						// prompt download on wi-fi
						checkFullDbUpdate(context, onModelInitializeListener);

					} else {

						XomoAPI.dbChangeListAsync(context, Model.getPid(context), Model.getCID(context),
								getDatabaseVersion(), new OnStringListener() {

							@Override
							public void onStringReady(String result, boolean onNewThread) {

								try {

									/*
									 * Server schedule is up-to-date, do nothing
									 */
									if (result.equals("DO NOTHING")) {

										Log.i(TAG, "No schedule update");

										// stop downloading database
										stopDatabaseStatusDownloading();
									}

									/*
									 * A full download is required
									 */
									else if (result.equals("FULL DOWNLOAD")) {

										Log.i(TAG, "Schedule update requires full database download");

										// prompt download on wi-fi
										fullDBDownloadAvailable(context, onModelInitializeListener);
									}

									/*
									 * Schedule update is available as
									 * incremental queries
									 */
									else {

										Log.i(TAG, "Incremental schedule update...");

										// update database
										updateDbIncremental(context, result, onModelInitializeListener);
									}

								} catch (Throwable e) {

									Logger.e("Database.checkForUpdate()", e.toString());
								}

							}
						});
					}
				}

			}

			else {

				stopDatabaseStatusDownloading();
			}
		}
	}

	/**
	 * Downloads database
	 * 
	 * @param context
	 * @param onModelInitializeListener
	 */
	public static void downloadDb(final Context context, boolean firstDbDownload,
			final OnModelInitializeListener onModelInitializeListener) {

		Log.i(TAG, "downloadDb(): first db download? " + firstDbDownload);

		// set database downloading if not first db download
		if (!firstDbDownload) {
			setDatabaseStatusDownloading();
		}

		// no internet connection
		if (!NetworkUtil.isInternetConnected(context)) {

			// if it's first db download, and there is an activity to remove
			// splash
			if (firstDbDownload && onModelInitializeListener != null) {

				String messageCouldNotDownloadDb = context.getString(R.string.internet_connection_required_schedule);
				onModelInitializeListener.onDatabaseDownloadError(messageCouldNotDownloadDb);
			}

			// stop downloading in case of no internet connection
			stopDatabaseStatusDownloading();
		} else {

			// flag new db check
			flagNewDbChecked(context);

			// is there enough space to download db?
			boolean isEnoughSpaceAvailable = (firstDbDownload) ? isEnoughFreeSpaceAvailable() : true;

			/*
			 * Not enough space available to download database
			 */
			if (!isEnoughSpaceAvailable) {

				// if it's first db download, and there is an activity to remove
				// splash
				if (onModelInitializeListener != null) {

					String messageCouldNotDownloadDb = context.getString(R.string.could_not_download_database_free_space);
					onModelInitializeListener.onDatabaseDownloadError(messageCouldNotDownloadDb);
				}

				// stop downloading in case of enough space not found
				stopDatabaseStatusDownloading();

			}

			/*
			 * Enough space available to download database
			 */
			else {

				// get listener
				OnFileDownloadingListener onFileDownloadingListener = getOnDatabaseDownloadingListener(onModelInitializeListener);

				// get on finish listener
				OnFinishListener onFinishListener = getOnDatabaseDownloadFinishListener(context, firstDbDownload,
						onModelInitializeListener);

				String urlDbContent = XomoAPI.db_content_uri(context, Model.getPid(context), Model.getCID(context), true);

				boolean isTaskRunning = HttpQueue.getInstance().isTaskScheduled(urlDbContent);
				if (isTaskRunning) {

					Task taskRunning = HttpQueue.getInstance().getTaskScheduled(urlDbContent);

					// if task is of class FileDownloader --> it's a file
					// download
					// task
					if (taskRunning != null && taskRunning instanceof FileDownloader) {

						// cast to file downloader instance
						FileDownloader fileDownloader = (FileDownloader) taskRunning;

						// set listener to force update of progress bar
						fileDownloader.setFileDownloadingListener(onFileDownloadingListener);

						// set (finish load < or error >) listener
						fileDownloader.setOnFinishListener(onFinishListener);

					}
				} else {

					// delete possible partial db download
					File tmpDbPath = getTempDbPath(context);
					tmpDbPath.delete();

					// download database to temp db path
					XomoAPI.dbContentAsync(context, Model.getPid(context), Model.getCID(context), true,
							onFileDownloadingListener, onFinishListener);

				}

			}
		}
	}

	/**
	 * Get on database downloading listener
	 * 
	 * @param onModelInitializeListener
	 * @return
	 */
	private static OnFileDownloadingListener getOnDatabaseDownloadingListener(
			final OnModelInitializeListener onModelInitializeListener) {

		return new OnFileDownloadingListener() {

			@Override
			public void onFileDownloading(long downloaded, long dimension) {

				// if splash is visible show progress bar updated
				if (onModelInitializeListener != null) {

					onModelInitializeListener.setDatabaseDownloadProgress((int) (100 * downloaded / dimension));
				}
			}
		};
	}

	/**
	 * Get on database downloading finish listener
	 * 
	 * @param context
	 * @param isFirstDbDownload
	 * @param onModelInitializeListener
	 * @return
	 */
	private static OnFinishListener getOnDatabaseDownloadFinishListener(final Context context, final boolean isFirstDbDownload,
			final OnModelInitializeListener onModelInitializeListener) {

		return new OnFinishListener() {

			@Override
			public void onFinish(boolean isOk) {

				if (isOk) {

					boolean isNewDatabaseAvailable = false;

					// check received validity
					File tmpDbPath = getTempDbPath(context);

					// if db is valid
					if (isDbValid(tmpDbPath)) {

						// rename db as new one
						boolean isNewDbReady = tmpDbPath.renameTo(getNewDbPathFile(context));

						if (isNewDbReady) {
							isNewDatabaseAvailable = true;
						}
					}

					if (onModelInitializeListener != null) {

						// if new database available
						if (isNewDatabaseAvailable) {

							onModelInitializeListener.onNewDatabaseReady();
						}

						// if database not downloaded and it was first db
						// download
						else if (isFirstDbDownload) {

							String messageCouldNotDownloadDb = "Schedule not valid";
							onModelInitializeListener.onDatabaseDownloadError(messageCouldNotDownloadDb);
						}
					}
				}

				// if file download raised an error
				else if (onModelInitializeListener != null && isFirstDbDownload) {

					onModelInitializeListener.onDatabaseDownloadError("Schedule download error");
				}

				// stop download
				stopDatabaseStatusDownloading();

			}
		};
	}

	/**
	 * Flag date last check update, whether download new db is not needed (eg.
	 * no internet) so it won't try again to load it on resuming
	 * 
	 * @param context
	 */
	private static void flagNewDbChecked(Context context) {

		PrefsGlobal.getInstance(context).put(DB_PREFS_KEY_LASTCHECKUPDATE, System.currentTimeMillis());
	}

	/**
	 * Update database
	 * 
	 * @param changelist
	 *            the changelist queries, separated by ";;;;;"
	 */
	public static void updateDbIncremental(Context context, String changelist,
			OnModelInitializeListener onModelInitializeListener) {

		String[] queries = changelist.split("\n*;;;;;\n*");

		int currentDbVersion = -1;
		boolean updateSuccess = false;

		// start transaction
		getDB().beginTransaction();

		try {

			currentDbVersion = getDatabaseVersion();

			int queriesCount = queries.length;
			int queryCount = 1;

			for (String query : queries) {

				if (onModelInitializeListener != null) {

					onModelInitializeListener.setDatabaseDownloadProgress(queryCount * 100 / queriesCount);

					queryCount++;
				}

				getDB().execSQL(query);

			}

			getDB().setTransactionSuccessful();

			updateSuccess = true;

		}

		catch (Exception e) {
			Logger.e(Database.TAG, "Error while executing incremental database update (query, current=" + currentDbVersion
					+ ")");
		}

		finally {

			try {
				getDB().endTransaction();

			}

			catch (IllegalStateException exception) {
				Logger.e(Database.TAG, "Error while executing incremental database update (endTransaction, current="
						+ currentDbVersion + ")");
			}
		}

		/*
		 * if success, db has been upgraded, so notify the listener
		 */
		if (updateSuccess) {

			Log.i(Database.TAG, "Incremental schedule update successful");

			// stop database downloading
			stopDatabaseStatusDownloading();

			if (onModelInitializeListener != null) {

				onModelInitializeListener.onNewDatabaseReady();
			}
		} else
		// if update did not success, prompt user to download db (if data
		// changed
		{

			if (onModelInitializeListener != null) {

				// update failed due to possibly start transaction or set
				// transaction successfull
				onModelInitializeListener.onDatabaseDownloadError("Incremental update skipped");
			}

			// start full download
			Database.fullDBDownloadAvailable(context, onModelInitializeListener);
		}

	}

	/**
	 * Initialize settings values used outside to be able to get from and load
	 * it to db table
	 */
	public static void initSettings() {

		Settings.setSettingsDbTable(getDB().getSQLiteDatabase(), Settings.getString("settings_db_table"),
				Settings.getString("settings_db_field_key"), Settings.getString("settings_db_field_value"),
				Settings.getString("settings_db_field_default"));

		Settings.setResourceDbTable(getDB().getSQLiteDatabase(), Settings.getString("resource_db_table"),
				Settings.getString("resource_db_field_key"), Settings.getString("resource_db_field_value"),
				Settings.getString("resource_db_field_default"));
	}

	/**
	 * Check if DB is opened or not
	 * 
	 * @return {@code true} when DB is opened, else otherwise
	 */
	public static boolean isDBOpened() {
		return (DB != null && DB.getSQLiteDatabase() != null && DB.getSQLiteDatabase().isOpen());
	}

	/**
	 * Download theme assets (does nothing)
	 * 
	 * @param onFinishListener
	 */
	public static void downloadThemeAssets(OnFinishListener onFinishListener) {
	}
}
