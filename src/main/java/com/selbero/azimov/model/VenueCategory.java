package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;

public class VenueCategory extends Category {

	private static final String TAG = "VenueCategory";

	public static final String TABLE_NAME = "venue_category";
	public static final String KEY_SERIAL = "venueCategorySerial";

	public static final String PREF_NAME = "com.selbero.azimov.model.VenueCategory.SELECTED";

	/**
	 * onRow reads columns by position, so its indexes 0, 1 and 2 must follow the order of the
	 * SELECT list.
	 */
	static final RowQuery HYDRATE_QUERY = new RowQuery(
			"SELECT name, picture_url, top_filter_ref FROM venue_category WHERE serial = ?1") {

		@Override
		String signature(DataObject obj) {
			return new StringBuffer("hydrate( ").append(obj.serial()).append(
					" )").toString();
		}

		@Override
		void onRow(DataObject obj, Cursor cursor) throws SQLException {
			VenueCategory venue_category = (VenueCategory) obj;
			venue_category.mName = cursor.getString(0);
			venue_category.mPicture_url = SqliteDB.string(cursor, 1, null);
			
			venue_category.top_filter_ref_ = cursor.getInt(2);
		}
	};

	// Fields
	private int top_filter_ref_;

	
	public VenueCategory(int serial) {
		super(TABLE_NAME, serial);
	}

    /**
     * Loads name, picture_url and top_filter_ref for this serial through HYDRATE_QUERY.
     */
    @Override final void do_hydrate() {
    	HYDRATE_QUERY.run(this);
	}
    
    public static boolean isEmpty() {
    	return 0==venueCategoryCount();
    }
	
	public static int venueCategoryCount() {
		return Database.getDB().getInt(TABLE_NAME, "COUNT(*)", null, null,
				null, null, null, 0);
	}
	
	public static String getName(int serial) {
		return Database.getDB().getString(
				TABLE_NAME,
				"name",
				new StringBuffer("serial=").append(serial).toString(),
				null, null, null, null, null);
	}

	public static int getParentSerial(int serial) {
		return getParentSerial(TABLE_NAME, serial);
	}

	/**
	 * Hydrates first, so the field is filled in before it is returned.
	 */
	public final int top_filter_ref() {
		hydrate();
		return top_filter_ref_;
	}

	@Override
	public String picture_url() {
		return getString("picture_url");
	}

	/**
	 * Returns the picture url of the pin
	 */
	public String pinPictureUrl() {
		return getString("pin_picture_url");
	}

	public static Cursor venueCategoriesCursor(Context context,
			boolean allFirst) {
		// Passing -1 for both means no top filter and root-level categories only.
		return venueCategoriesCursor(context, -1 /*top_filter*/, -1 /*venue_category_parent */,
				allFirst);
	}
	
	public static Cursor venueCategoriesCursor(Context context, int top_filter, int venue_category_parent,
			boolean allFirst) {
		// Returns null if building or running the query throws, so callers must check for null.
		Cursor result = null;
		try {
			SqlQuery q = venueCategoriesQuery(context, top_filter,
					venue_category_parent, allFirst);
			result = Database.getDB().query(q);
		} catch (Throwable e) {
			Logger.e("VenueCategory"
					+ "venueCategoriesCursor(allFirst, " + top_filter + ")",
					e.toString());
		}
		return result;
	}

	
	public static SqlCursorLoader venueCategoriesCursorLoader(Context context, int top_filter, int venue_category_parent,
			boolean allFirst) {
		SqlQuery q = venueCategoriesQuery(context, top_filter,
				venue_category_parent, allFirst);
		return new SqlCursorLoader (context, Database.getDB().getSQLiteDatabase(), q.getSql(), q.getSqlArgs());
	}
	
	/**
	 * Get a query that will pull all the filter categories with the top 
	 * filter_serial if a top filter serial is set
	 */
	public static SqlQuery venueCategoriesQuery ( Context context, int top_filter_serial, int venue_category_parent,
			boolean allFirst) {
		SqlQuery sql = new SqlQuery();
		
		// The synthetic "All" row has _ID -1 and the total venue count. Its seven columns must
		// match the second SELECT in number and order, or the UNION fails.
		if ( true == allFirst ) {
			sql.sqlAppend("SELECT -1 AS " + BaseColumns._ID + ", (SELECT COUNT(serial) FROM venue), '");
			sql.sqlAppend(context.getString(R.string.all));
			sql.sqlAppend("', ");
			sql.sqlAppend("''");
			sql.sqlAppend(", ");
			// sort order, is_sub_category, selected
			sql.sqlAppend("-1, 0, 0");
			sql.sqlAppend(" UNION ");
		} 
		
		// Get the list of categories at current level
		sql.sqlAppend("SELECT cat.serial AS " + BaseColumns._ID 
								  + ", COUNT(v.serial)" // used for venue count
								  + ", cat.name"
								  + ", cat.picture_url" 
								  + ", IFNULL(cat.sort_order, 0)" 
		+ ", (SELECT count(*) FROM venue_category vc WHERE vc.parent_ref=cat.serial )" // is_sub_category
		+ ", 0" // selected
		+ " FROM venue_category cat "
		+ "LEFT JOIN venue v ON v.venue_category_ref=cat.serial");
		
		// An always-true condition, so every later filter can start with AND.
		sql.sqlAppend(" WHERE 1 ");
		
		// With -1, root categories are those whose parent_ref is NULL or 0.
		if ( venue_category_parent == -1) {
			sql.sqlAppend(" AND (cat.parent_ref IS NULL OR cat.parent_ref=0)");
		} else {
			sql.sqlAppend(" AND cat.parent_ref=" + venue_category_parent);
		}
		
		// Only the top filter is bound as an argument. The parent serial is written into the SQL
		// as an integer.
		if ( top_filter_serial != -1) {
			sql.sqlAppend(" AND cat.top_filter_ref = ?");
			sql.sqlArgsAppend(String.valueOf(top_filter_serial));
		}
		
		// GROUP BY 1 gives one row per category _ID so COUNT covers that category's joined venues.
		// ORDER BY applies to the whole UNION: by sort order (column 5), then by name (column 3), then by count.
		sql.sqlAppend(" GROUP BY 1 " 
						+ "ORDER BY 5,3,2 ASC");
		return sql;
	}
	
	
	/**
	 * Return the list of venues for a given venue category
	 * 
	 * @param venue_category
	 *            The venue category serial to query. If -1 is passed as a value
	 *            it queries all the venues
	 * @return The sqlite cursor to iterate over results
	 */
	public static SQLiteCursor venues(int venue_category) {
		return venues( venue_category, -1);
	}
	
	
	public static SQLiteCursor venues(int venue_category, int top_filter) {
	
		SQLiteCursor result = null;
		try {
			// "1" keeps the WHERE clause valid when a filter is -1 and left out.
			String sql_venue_category = "1";
			String sql_top_filter = "1";
			
			if (venue_category != -1)
				sql_venue_category = "v.venue_category_ref=" + venue_category;
			
			if ( top_filter != -1) {
				sql_top_filter = "v.top_filter_ref = " + top_filter;
			}
			
			// SQL to get all venues within a category
			String sql = new StringBuffer(
					"SELECT DISTINCT(v.serial) AS ").append(BaseColumns._ID)
					.append(", '").append(venue_category).append("', v.name_index")
					.append(
					" FROM venue v WHERE ").append(sql_venue_category).append(" AND ")
					.append(sql_top_filter).append(
					" ORDER BY v.name").toString();

			result = (SQLiteCursor) Database.getDB().query(sql);
		} catch (Throwable e) {
			Logger.e("VenueCategory"
					+ ".venues( " + venue_category + " )", e.toString());
		}
		return result;

	}
	
	/**
	 * Get the top level venues for a venue category.
	 */
	public static SQLiteCursor topLevelVenues(int venue_category, int top_filter) {
		SQLiteCursor result = null;
		try {
			String sql_venue_category = "1";
			String sql_top_filter = "1";
			
			if (venue_category != -1)
				sql_venue_category = "v.venue_category_ref=" + venue_category;
			
			if ( top_filter != -1) {
				sql_top_filter = "v.top_filter_ref = " + top_filter;
			}
			
			// SQL to get all top level venues within a category
			String sql = new StringBuffer(
					"SELECT DISTINCT(v.serial) AS ").append(BaseColumns._ID)
					.append(", '").append(venue_category).append("', v.name_index")
					.append(
					" FROM venue v WHERE v.parent_ref = 0 AND ").append(sql_venue_category).append(" AND ")
					.append(sql_top_filter).append(
					" ORDER BY v.name").toString();

			result = (SQLiteCursor) Database.getDB().query(sql);
		} catch (Throwable e) {
			Logger.e("VenueCategory"
					+ ".venues( " + venue_category + " )", e.toString());
		}
		return result;
	}

	

	/**
	 * Returns the number of venues within this venue category
	 */
	public final int nbVenues() {
		int nb_venues = 0;
		try {
			// SQL to get the count of venues within a category
			String sql = new StringBuffer(
					"SELECT COUNT(serial) FROM venue WHERE venue_category_ref = ")
					.append(serial()).toString();
			SQLiteCursor cursor = (SQLiteCursor) Database.getDB().query(sql);
			// COUNT returns one row, so the loop reads a single value. The method returns 0 if the
			// query throws.
			while (cursor.moveToNext()) {
				nb_venues = cursor.getInt(0);
			}
			cursor.close();
		} catch (Throwable e) {
			Logger.e("VenueCategory"
					+ "nbVenues()", e.toString());
		}
		return nb_venues;
	}
	
	/**
	 * Clears the filters preference state
	 */
	public static void clearFiltersPreferences(Context context) {
		Prefs prefs = Prefs.getInstance(context);
		// Clear all the venue filters
		Cursor cursor = VenueCategory.venueCategoriesCursor(context, false);
		if (cursor == null) return;
		while (cursor.moveToNext()) {
			int venue_category_serial = cursor.getInt(0);
			// For serial 12 the key is "pref_venuefilter_12_enable". Only root categories are
			// listed, so only their keys are removed.
			String key = new StringBuilder("pref_venuefilter_").append(
					venue_category_serial).append("_enable").toString();
			if (prefs.contains(key)) {
				prefs.remove(key);
			}
		}
		cursor.close();
	}
	
	
	/**
	 * Get the currently selected filters
	 * @param context
	 */
	public static ArrayList<Integer> getSelected( Context context) {
		
		ArrayList<Integer> selected = new ArrayList<Integer>();
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stored as comma-separated serials: "3,7,12" gives [3, 7, 12], and "" gives an empty
		// list. A non-numeric entry makes Integer.valueOf throw.
		String serials = prefs.getString(VenueCategory.PREF_NAME, "");
		
		if ( serials.length() > 0 ) {
			String[] serials_arr = serials.split(",");
			for (int i = 0; i < serials_arr.length; ++i)
				selected.add(Integer.valueOf(serials_arr[i]));
		}
		
		return selected;
	}
	
	
	/**
	 * Overwrites the stored selection with an empty list instead of removing the key.
	 */
	public static void clearSelection(Context context) {
		ArrayList<Integer> selected = new ArrayList<Integer>();
		setSelected (context, selected);
	}
	
	/**
	 * Set the currently selected filters
	 * @param selected
	 */
	public static void setSelected( Context context, ArrayList<Integer> selected ) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor e = prefs.edit();
		String serials = ArrayUtil.joinArrayList(selected, ",");
		
		e.putString(VenueCategory.PREF_NAME, serials);
		// commit() writes synchronously and returns only after the write finishes.
		e.commit();
	}

}
