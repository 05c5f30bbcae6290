package com.selbero.azimov.model.baseDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cached categories of the multi-event catalogue, in catalogue order. Each category of the
 * catalogue JSON is an object with "id", "title", optional "thumb_image" and optional "count"
 * (when absent, the number of cached pids of the category is shown).
 */
public class CachePidCategoryTable {

	private static final String TAG = "CachePidCategoryTable";

	static final String TABLE_NAME = "cache_pid_category";

	private final CacheDb mDb;

	public static CachePidCategoryTable getInstance(Context context) {
		return new CachePidCategoryTable(CacheDb.getInstance(context));
	}

	private CachePidCategoryTable(CacheDb db) {
		mDb = db;
	}

	public void deleteCategories() {
		try {
			mDb.getWritableDatabase().delete(TABLE_NAME, null, null);
		} catch (Throwable t) {
			Logger.e(TAG + ".deleteCategories()", t);
		}
	}

	/**
	 * Appends the categories of a catalogue; entries that are not objects with an id are skipped.
	 */
	public void addCategories(JSONArray categories) {
		if (categories == null) {
			return;
		}
		SQLiteDatabase db = mDb.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < categories.length(); i++) {
				JSONObject category = categories.optJSONObject(i);
				if (category == null || !category.has("id")) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("cat_id", category.optInt("id", -1));
				values.put("title", category.optString("title", ""));
				if (category.has("count") && !category.isNull("count")) {
					values.put("count", category.optInt("count", 0));
				}
				if (category.has("thumb_image") && !category.isNull("thumb_image")) {
					values.put("thumb_image", category.optString("thumb_image"));
				}
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			Logger.e(TAG + ".addCategories()", t);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Columns: _id, cat_id, title, count, thumb_image (read by MultiEventCategory).
	 */
	public Cursor getCachedCategories() {
		return mDb.getReadableDatabase().rawQuery(
				"SELECT c._id, c.cat_id, c.title, IFNULL(c.count, (SELECT COUNT(DISTINCT p.pid) FROM "
						+ CachePidTable.TABLE_NAME + " p WHERE p.category = c.cat_id)) AS count, c.thumb_image FROM "
						+ TABLE_NAME + " c ORDER BY c._id", null);
	}

	/**
	 * The title of a cached category, null if there is none with this id.
	 */
	public String getCategoryNameById(int id) {
		String name = null;
		try {
			Cursor c = mDb.getReadableDatabase().rawQuery("SELECT title FROM " + TABLE_NAME + " WHERE cat_id = ?",
					new String[] { String.valueOf(id) });
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		} catch (Throwable t) {
			Logger.e(TAG + ".getCategoryNameById(" + id + ")", t);
		}
		return name;
	}
}
