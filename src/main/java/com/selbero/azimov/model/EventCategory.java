package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.model.table.EventCategoryTable;
import com.selbero.azimov.model.table.EventCategoryTable.EventCategoryColumns;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;

/**
 * Event category (event_category rows). Categories form a tree through parent_ref (NULL or 0 at
 * the root); events are linked to them through event_event_category_links and index entries
 * through event_categories_types_link.
 */
public class EventCategory extends Category {

	private static final String TAG = "EventCategory";

	public static final String TABLE_NAME = EventCategoryTable.TABLE_NAME;

	public static final String PREF_NAME = "com.selbero.azimov.model.EventCategory.SELECTED";

	public EventCategory(int serial) {
		super(TABLE_NAME, serial);
	}

	public static boolean isEmpty() {
		return 0 == Database.getDB().getInt(TABLE_NAME, "COUNT(*)", null, null, null, null, null, 0);
	}

	public static String getName(int serial) {
		return Database.getDB().getString(TABLE_NAME, EventCategoryColumns.NAME, EventCategoryColumns.SERIAL + " = ?",
				new String[] { String.valueOf(serial) }, null, null, null, null);
	}

	public static int getParentSerial(int serial) {
		return getParentSerial(TABLE_NAME, serial);
	}

	public String backgroundColor() {
		return getString(EventCategoryColumns.BACKGROUND_COLOR);
	}

	public String textColor() {
		return getString(EventCategoryColumns.TEXT_COLOR);
	}

	/**
	 * Number of index entries (event types) linked to this category.
	 */
	public int event_categories_types() {
		return Database.getDB().getInt("event_categories_types_link", "COUNT(*)", "event_category = ?",
				new String[] { String.valueOf(serial()) }, null, null, null, 0);
	}

	/**
	 * The root categories: name, number of sub-categories, top_filter_ref (0 when none).
	 */
	public SQLiteCursor event_categories_top() {
		SQLiteCursor result = null;
		try {
			result = (SQLiteCursor) Database.getDB().query(
					"SELECT cat.name, (SELECT COUNT(*) FROM event_category sub WHERE sub.parent_ref = cat.serial),"
							+ " IFNULL(cat.top_filter_ref, 0)"
							+ " FROM event_category cat WHERE cat.parent_ref IS NULL OR cat.parent_ref = 0"
							+ " ORDER BY IFNULL(cat.sort_order, 0), cat.name COLLATE NOCASE", new String[0]);
		} catch (Throwable e) {
			Logger.e(TAG + ".event_categories_top()", e.toString());
		}
		return result;
	}

	/**
	 * The sub-categories of the category named topCategoryName: name, serial.
	 */
	public SQLiteCursor event_categories_name(String topCategoryName) {
		SQLiteCursor result = null;
		try {
			result = (SQLiteCursor) Database.getDB().query(
					"SELECT sub.name, sub.serial FROM event_category sub"
							+ " JOIN event_category cat ON sub.parent_ref = cat.serial WHERE cat.name = ?"
							+ " ORDER BY IFNULL(sub.sort_order, 0), sub.name COLLATE NOCASE",
					new String[] { topCategoryName });
		} catch (Throwable e) {
			Logger.e(TAG + ".event_categories_name(" + topCategoryName + ")", e.toString());
		}
		return result;
	}

	/**
	 * Categories under a parent (-1 for the root ones), of a top filter (-1 for any), with an "all"
	 * row first when allFirst. Columns, read by position: _id (serial, -1 for "all"), number of
	 * events, name, picture_url, sort_order, number of sub-categories, number of sub-categories among
	 * categoriesSaved (comma-separated serials, may be null). Null if the query fails.
	 */
	public static Cursor eventCategoriesCursor(FragmentActivity activity, int topFilter, int parent,
			String categoriesSaved, boolean allFirst) {
		Cursor result = null;
		try {
			result = Database.getDB().query(eventCategoriesQuery(activity, topFilter, parent, categoriesSaved, allFirst));
		} catch (Throwable e) {
			Logger.e(TAG + ".eventCategoriesCursor(" + topFilter + ", " + parent + ")", e.toString());
		}
		return result;
	}

	public static SqlCursorLoader eventCategoriesCursorLoader(FragmentActivity activity, int topFilter, int parent,
			String categoriesSaved, boolean allFirst) {
		SqlQuery q = eventCategoriesQuery(activity, topFilter, parent, categoriesSaved, allFirst);
		return new SqlCursorLoader(activity, Database.getDB().getSQLiteDatabase(), q.getSql(), q.getSqlArgs());
	}

	private static SqlQuery eventCategoriesQuery(Context context, int topFilter, int parent, String categoriesSaved,
			boolean allFirst) {
		SqlQuery sql = new SqlQuery();

		// The "all" row must have as many columns as the category rows for the UNION.
		if (allFirst) {
			sql.sqlAppend("SELECT -1 AS " + BaseColumns._ID + ", (SELECT COUNT(*) FROM event), ?, '', -1, 0, 0 UNION ");
			sql.sqlArgsAppend(context.getString(R.string.all));
		}

		sql.sqlAppend("SELECT cat.serial AS " + BaseColumns._ID
				// events of the category or of its sub-categories
				+ ", (SELECT COUNT(DISTINCT l.event) FROM event_event_category_links l WHERE l.event_category = cat.serial"
				+ " OR l.event_category IN (SELECT sub.serial FROM event_category sub WHERE sub.parent_ref = cat.serial))"
				+ " AS nb_events"
				+ ", cat.name AS name"
				+ ", cat.picture_url AS picture_url"
				+ ", IFNULL(cat.sort_order, 0) AS sort_order"
				+ ", (SELECT COUNT(*) FROM event_category sub WHERE sub.parent_ref = cat.serial) AS nb_children");

		ArrayList<String> saved = new ArrayList<String>();
		if (!TextUtils.isEmpty(categoriesSaved)) {
			for (String serial : categoriesSaved.split(",")) {
				if (serial.trim().length() > 0) {
					saved.add(serial.trim());
				}
			}
		}
		if (saved.isEmpty()) {
			sql.sqlAppend(", 0 AS nb_children_selected");
		} else {
			sql.sqlAppend(", (SELECT COUNT(*) FROM event_category sub WHERE sub.parent_ref = cat.serial AND sub.serial IN ("
					+ placeholders(saved.size()) + ")) AS nb_children_selected");
			for (String serial : saved) {
				sql.sqlArgsAppend(serial);
			}
		}

		sql.sqlAppend(" FROM event_category cat WHERE 1");

		if (parent == -1) {
			sql.sqlAppend(" AND (cat.parent_ref IS NULL OR cat.parent_ref = 0)");
		} else {
			sql.sqlAppend(" AND cat.parent_ref = ?");
			sql.sqlArgsAppend(String.valueOf(parent));
		}

		if (topFilter != -1) {
			sql.sqlAppend(" AND cat.top_filter_ref = ?");
			sql.sqlArgsAppend(String.valueOf(topFilter));
		}

		// By sort order, then name; the "all" row (sort order -1) comes first.
		sql.sqlAppend(" ORDER BY 5, 3 COLLATE NOCASE");
		return sql;
	}

	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * The selected categories (event filter), stored as comma-separated serials.
	 */
	public static ArrayList<Integer> getSelected(Context context) {
		ArrayList<Integer> selected = new ArrayList<Integer>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String serials = prefs.getString(PREF_NAME, "");
		if (serials.length() > 0) {
			for (String serial : serials.split(",")) {
				selected.add(Integer.valueOf(serial));
			}
		}
		return selected;
	}

	public static void clearSelection(Context context) {
		setSelected(context, new ArrayList<Integer>());
	}

	public static void setSelected(Context context, ArrayList<Integer> selected) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		e.putString(PREF_NAME, ArrayUtil.joinArrayList(selected, ","));
		e.commit();
	}
}
