package com.selbero.azimov.model.baseDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cached pids (events) of the multi-event catalogue, as downloaded by the picker screens, plus when
 * each pid was last opened. Cursors have an _id and the columns Pid(Cursor) reads; dates are
 * "yyyy-MM-dd HH:mm:ss".
 */
public class CachePidTable {

	private static final String TAG = "CachePidTable";

	static final String TABLE_NAME = "cache_pid";
	static final String ACCESS_TABLE_NAME = "cache_pid_access";

	private static final List<String> COLUMNS = Arrays.asList("pid", "title", "active", "time_start", "time_stop",
			"city", "country", "gps_lat", "gps_lng", "picture", "picture_thumb", "description", "website", "venue",
			"original_id", "original_code", "registration_link", "store_link", "category", "featured");

	/**
	 * Orders of the catalogue lists: the tab name and the column sorted on.
	 */
	public enum SORT {
		DATE("Date", "time_start"), DISTANCE("Distance", "distance"), NAME("Name", "title");

		private final String mDisplayName;
		private final String mColumnName;

		SORT(String displayName, String columnName) {
			mDisplayName = displayName;
			mColumnName = columnName;
		}

		public String getDisplayName() {
			return mDisplayName;
		}

		public String getColomnName() {
			return mColumnName;
		}
	}

	private final CacheDb mDb;

	public static CachePidTable getInstance(Context context) {
		return new CachePidTable(CacheDb.getInstance(context));
	}

	private CachePidTable(CacheDb db) {
		mDb = db;
	}

	/**
	 * Replaces the cached list of pids: the featured list when featured is 1, the events list when
	 * 0.
	 */
	public void refreshPids(ArrayList<Pid> pids, int featured) {
		SQLiteDatabase db = mDb.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, "featured = ?", new String[] { String.valueOf(featured) });
			for (Pid pid : pids) {
				ContentValues values = new ContentValues();
				values.put("pid", pid.getId());
				values.put("title", pid.getTitle());
				values.put("active", pid.getActive());
				values.put("time_start", pid.getStart_date());
				values.put("time_stop", pid.getEnd_date());
				values.put("city", pid.getCity());
				values.put("country", pid.getCountry());
				values.put("gps_lat", toDouble(pid.getGps_lat()));
				values.put("gps_lng", toDouble(pid.getGps_lng()));
				values.put("picture", pid.getImage());
				values.put("picture_thumb", pid.getThumbImage());
				values.put("description", pid.getDescription());
				values.put("website", pid.getWebsite());
				values.put("venue", pid.getVenue());
				values.put("original_id", pid.getOriginalId());
				values.put("original_code", pid.getOriginal_code());
				values.put("registration_link", pid.getRegistration_link());
				values.put("store_link", pid.getStore_link());
				values.put("category", pid.getCategory());
				values.put("featured", featured);
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			Logger.e(TAG + ".refreshPids(" + featured + ")", t);
		} finally {
			db.endTransaction();
		}
	}

	private static Double toDouble(String s) {
		try {
			return TextUtils.isEmpty(s) ? null : Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The featured pids (featured 1) or all the events (featured 0), by date.
	 */
	public Cursor getCachedPidsAllCategories(int featured) {
		return query("featured = ?", new String[] { String.valueOf(featured) }, "time_start");
	}

	/**
	 * The events of a category (-1 for all), sorted on a SORT column (by date if unknown).
	 */
	public Cursor getCachedPidsPerCategory(int category, String sort) {
		ArrayList<String> args = new ArrayList<String>();
		return query(categoryWhere(category, args), toArray(args), orderBy(sort));
	}

	/**
	 * The events of a category (-1 for all) that have not ended yet.
	 */
	public Cursor getCachedPidsPerCategoryUpcoming(int category, String sort) {
		ArrayList<String> args = new ArrayList<String>();
		String where = categoryWhere(category, args) + " AND IFNULL(time_stop, time_start) >= ?";
		args.add(now());
		return query(where, toArray(args), orderBy(sort));
	}

	/**
	 * The events of a category (-1 for all) that have ended, latest first.
	 */
	public Cursor getCachedPidsPerCategoryPrevious(int category, String sort) {
		ArrayList<String> args = new ArrayList<String>();
		String where = categoryWhere(category, args) + " AND IFNULL(time_stop, time_start) < ?";
		args.add(now());
		return query(where, toArray(args), orderBy(sort) + " DESC");
	}

	/**
	 * The events of a category (-1 for all), nearest to the user's last known location first (those
	 * without coordinates last); null while no location is known.
	 */
	public Cursor getCachedPidsPerCategorySortByDistance(FragmentActivity activity, int category) {
		Location location = AzimovLocationManager.getInstance(activity).getLastLocation();
		if (location == null) {
			return null;
		}
		// Squared equirectangular distance: fine for ordering.
		String lat = String.valueOf(location.getLatitude());
		String lng = String.valueOf(location.getLongitude());
		String cos = String.valueOf(Math.cos(Math.toRadians(location.getLatitude())));
		ArrayList<String> args = new ArrayList<String>();
		args.add(lat);
		args.add(lat);
		args.add(lng);
		args.add(cos);
		args.add(lng);
		args.add(cos);
		String where = categoryWhere(category, args);
		return mDb.getReadableDatabase().rawQuery("SELECT *, (gps_lat - ?) * (gps_lat - ?) + ((gps_lng - ?) * ?) * ((gps_lng - ?) * ?)"
				+ " AS distance FROM " + TABLE_NAME + " WHERE " + where
				+ " ORDER BY (gps_lat IS NULL OR gps_lng IS NULL), distance", toArray(args));
	}

	/**
	 * The user's events (original ids as "(id1,id2)") that have not ended yet.
	 */
	public Cursor getCachedMyPidsLater(String originalIds, String sort) {
		ArrayList<String> args = new ArrayList<String>();
		String where = originalIdsWhere(originalIds, args) + " AND IFNULL(time_stop, time_start) >= ?";
		args.add(now());
		return queryDistinct(where, toArray(args), orderBy(sort));
	}

	/**
	 * The user's events (original ids as "(id1,id2)") that have ended, latest first.
	 */
	public Cursor getCachedMyPidsThen(String originalIds, String sort) {
		ArrayList<String> args = new ArrayList<String>();
		String where = originalIdsWhere(originalIds, args) + " AND IFNULL(time_stop, time_start) < ?";
		args.add(now());
		return queryDistinct(where, toArray(args), orderBy(sort) + " DESC");
	}

	/**
	 * The pids opened from the picker, last opened first.
	 */
	public Cursor getRecentPids() {
		return mDb.getReadableDatabase().rawQuery("SELECT p.* FROM " + TABLE_NAME + " p JOIN " + ACCESS_TABLE_NAME
				+ " a ON a.pid = p.pid GROUP BY p.pid ORDER BY MAX(a.access_time) DESC", null);
	}

	public void updatePidAccessTime(String pid) {
		try {
			ContentValues values = new ContentValues();
			values.put("pid", pid);
			values.put("access_time", System.currentTimeMillis());
			mDb.getWritableDatabase().insertWithOnConflict(ACCESS_TABLE_NAME, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Throwable t) {
			Logger.e(TAG + ".updatePidAccessTime(" + pid + ")", t);
		}
	}

	public void removePidAccessTime(String pid) {
		try {
			mDb.getWritableDatabase().delete(ACCESS_TABLE_NAME, "pid = ?", new String[] { pid });
		} catch (Throwable t) {
			Logger.e(TAG + ".removePidAccessTime(" + pid + ")", t);
		}
	}

	public boolean isFeatured(String pid) {
		return getString(pid, "featured", " AND featured = 1") != null;
	}

	/**
	 * Searches the cached pids by title, city, country or venue.
	 */
	public SqlCursorLoader pidCursorLoader(FragmentActivity activity, String search) {
		String like = "%" + (search == null ? "" : search.trim()) + "%";
		return new SqlCursorLoader(activity, mDb.getReadableDatabase(), "SELECT * FROM " + TABLE_NAME
				+ " WHERE title LIKE ? OR city LIKE ? OR country LIKE ? OR venue LIKE ?"
				+ " GROUP BY pid ORDER BY title COLLATE NOCASE", new String[] { like, like, like, like });
	}

	public String getOriginalCodeFromPid(String pid) {
		return getString(pid, "original_code", "");
	}

	/**
	 * The original code of the current event (Model.getPid).
	 */
	public String getOriginalCodeFromPidFromPrefs(Context context) {
		return getOriginalCodeFromPid(Model.getPid(context));
	}

	public String getOriginalIdFromPid(String pid) {
		return getString(pid, "original_id", "");
	}

	public String getRegistrationLinkFromPid(String pid) {
		return getString(pid, "registration_link", "");
	}

	/**
	 * A column of a cached pid (a column of this table), null if the pid or column is unknown.
	 */
	public String getStringFromPid(String pid, String column) {
		if (!COLUMNS.contains(column)) {
			return null;
		}
		return getString(pid, column, "");
	}

	private String getString(String pid, String column, String andWhere) {
		String value = null;
		if (pid == null) {
			return null;
		}
		try {
			Cursor c = mDb.getReadableDatabase().rawQuery("SELECT " + column + " FROM " + TABLE_NAME + " WHERE pid = ?"
					+ andWhere + " LIMIT 1", new String[] { pid });
			if (c.moveToFirst() && !c.isNull(0)) {
				value = c.getString(0);
			}
			c.close();
		} catch (Throwable t) {
			Logger.e(TAG + ".getString(" + pid + ", " + column + ")", t);
		}
		return value;
	}

	private Cursor query(String where, String[] args, String orderBy) {
		return mDb.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + where + " ORDER BY "
				+ orderBy, args);
	}

	private Cursor queryDistinct(String where, String[] args, String orderBy) {
		return mDb.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + where
				+ " GROUP BY pid ORDER BY " + orderBy, args);
	}

	/**
	 * The events list (featured 0), of one category unless -1.
	 */
	private static String categoryWhere(int category, ArrayList<String> args) {
		if (category == -1) {
			return "featured = 0";
		}
		args.add(String.valueOf(category));
		return "featured = 0 AND category = ?";
	}

	private static String originalIdsWhere(String originalIds, ArrayList<String> args) {
		StringBuilder in = new StringBuilder();
		if (originalIds != null) {
			for (String id : originalIds.replace("(", "").replace(")", "").split(",")) {
				if (id.trim().length() > 0) {
					in.append(in.length() == 0 ? "?" : ",?");
					args.add(id.trim());
				}
			}
		}
		return "original_id IN (" + in + ")";
	}

	/**
	 * ORDER BY for a SORT column; by date for anything else.
	 */
	private static String orderBy(String sort) {
		String column = SORT.DATE.getColomnName();
		if (SORT.NAME.getColomnName().equals(sort)) {
			column = SORT.NAME.getColomnName();
		}
		return column + " COLLATE NOCASE";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String[] toArray(ArrayList<String> list) {
		return list.toArray(new String[list.size()]);
	}
}
