package com.selbero.azimov.model.favorites;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.StringUtil;

import java.util.Date;
import java.util.HashSet;

/**
 * A <code>TABLE</code> definition for the index favorites.
 */
public class IndexFavorites extends ModelFavorites {

	@SuppressWarnings("unused")
	private static final String TAG = IndexFavorites.class.getSimpleName();

	
	public static final String TABLE_NAME = "IndexFavorites";
	private static final String COL_ID = "_id";
	private static final String COL_NAME = "name";
	private static final String COL_SERIAL = "serial";
    private static final String COL_PID = "pid";
	private static final String COL_TIMESTAMP = "timestamp";
	private static final String COL_ACTIVE = "active"; 

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + COL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_SERIAL + " INTEGER, " + COL_PID + " TEXT, " + COL_NAME + " TEXT, "
			+ COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " + COL_ACTIVE + " INTEGER DEFAULT(1) );";

	/**
	 * event_type.serial is aliased as _id, the column name Android cursor adapters need.
	 * event_count counts linked events, and GROUP_CONCAT joins the category names with ", " across
	 * rows grouped per event type.
	 */
	public static final Projection PROJECTION_INDEX_GROUP = new Projection(
    		"event_type.serial _id",
    		"event_type.name",
    		"event_type.subtitle",
    		"event_type.picture_url",
    		"(SELECT COUNT(*) FROM event_event_type_links WHERE event_type=event_type.serial) 'event_type.event_count'",
    		"event_type_event_type_category_links.group_name",
    		"GROUP_CONCAT(event_type_category.name, ', ') event_type_category__name"
    		
        );
    
	/**
	 * Check to see if the given index is a favorite or not.
	 * 
	 * @param context
	 *            The application context to draw upon.
	 * @param serial
	 *            The index serial to check against.
	 * @return True if the index is a favorite otherwise false.
	 */
	public static boolean isFavorite(Context context, int serial) {

		boolean isFavorite = false;
		Cursor cursor = getDb(context).query(TABLE_NAME, new String[] { COL_SERIAL }, COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " = 1",
				new String[] { Integer.toString(serial), Model.getPid(context)}, null, null, null);
		isFavorite = cursor.moveToFirst();
		cursor.close();
		return isFavorite;
	}

	/**
	 * Gets the favorite status of the index.
	 * 
	 * @param context
	 * @param serial
	 * @return -1 = null (no record)<br>
	 *         0 = false<br>
	 *         1 = true
	 */
	public static int getIndexActiveState(Context context, int serial) {
		Cursor cursor = getDb(context).query(TABLE_NAME, new String[] { COL_ACTIVE }, COL_SERIAL + " = ? AND " + COL_PID +" = ?",
				new String[] { Integer.toString(serial), Model.getPid(context)}, null, null, null);

		int state = -1;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				state = cursor.getInt(0);
			}
			cursor.close();
		}
		return state;
	}

	/**
	 * Add an index to the favorites.
	 * 
	 * @param context
	 *            The application context to draw upon.
	 * @param serial
	 *            serial of the index to add to the list of favorites.
	 */
	public static void addIndex(Context context, int serial) {
		addIndex(context, new Index(serial));
	}

	/**
	 * The push tag is added before the database change, and on every call, even if the index is
	 * already active.
	 */
	public static void addIndex(Context context, Index index) {
		int serial = index.serial();
		String serialString = String.valueOf(serial);
		
		// add the tag 
		UrbanAirship.addIndexTag(context, index);
		
		int state = getIndexActiveState(context, index.serial());
		// State 1 means already active, so nothing is written.
		if (state == -1) {

			ContentValues cvs = new ContentValues();
			// The serial goes in as a string; SQLite's INTEGER affinity on the column stores it as
			// a number.
			cvs.put(COL_SERIAL, serialString);
	        cvs.put(COL_PID, Model.getPid(context));
			cvs.put(COL_NAME, index.name());
			getDb(context).insert(TABLE_NAME, null, cvs);
		} else if (state == 0) {
			ContentValues cvs = new ContentValues();
			cvs.put(COL_ACTIVE, 1);
			getDb(context).update(TABLE_NAME, cvs, COL_SERIAL + " = ? AND " + COL_PID + " = ?",
					new String[] { serialString, Model.getPid(context) });
		}
	}

	/**
	 * Manually deactivate an index (set active to 0)
	 * 
	 * @param serial
	 *            index serial to deactivate.
	 */
	public static void deactivateIndex(Context context, int serial) {
		deactivateIndex(context, new Index(serial));
	}

	/**
	 * Only the database row is flagged here; no push tag is touched.
	 */
	public static void deactivateIndex(Context context, Index index) {
		
		ContentValues cvs = new ContentValues();
		cvs.put(COL_ACTIVE, "0");
		cvs.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
		getDb(context).update(TABLE_NAME, cvs, COL_SERIAL + " = ? AND " + COL_PID + " = ?",
				new String[] { String.valueOf(index.serial()), Model.getPid(context) });
	}

	/**
	 * Adds or Removes the index from favorites if it isn't/is there respectively
	 * 
	 * @param context
	 * @param serial
	 *            index serial
	 */
	public static void invertIndexFavorite(Context context,
			int serial) {
		Index index = new Index(serial);
		invertIndexFavorite(context, index);
	}
	
	/**
	 * Adds or Removes the index from favorites if it isn't/is there respectively
	 * 
	 * @param context
	 * @param index
	 * @return TRUE if the index was added, FALSE if it was removed
	 */
	public static boolean invertIndexFavorite(Context context, Index index) {
		boolean added = true;
		
		if (IndexFavorites.isFavorite(context, index.serial())) {
			IndexFavorites.deactivateIndex(context, index);
			added = false;
		} else {
			IndexFavorites.addIndex(context, index);
		}
		return added;
	}

	/**
	 * gets the index serials as csv
	 * 
	 * @param context
	 * @return
	 */
	public static String getActiveIndexesSerialCSV(Context context) {
		return getActiveSerialCSV(context, TABLE_NAME, COL_SERIAL, COL_PID, COL_ACTIVE);
	}
	
	/**
	 * gets a cursor loader for all indexes in the favorites list
	 * 
	 * @param context
	 * @return
	 */
	public static SqlCursorLoader getIndexesCursorLoader(Context context) {
		return getIndexesCursorLoader(context, getActiveIndexesSerialCSV(context));
	}
	
	/**
	 * gets a cursor loader for the indexes whose serials are in the given
	 * comma separated list.
	 * 
	 * @param context
	 * @param indexSerialsIN
	 * @return
	 */
	public static SqlCursorLoader getIndexesCursorLoader(Context context, String indexSerialsIN) {
		// indexSerialsIN is spliced straight into the SQL, so it must be a comma-separated list of
		// integers such as "12,40,7".
		SqlQuery query = new SqlQuery();
		query.sqlAppend("SELECT DISTINCT "+PROJECTION_INDEX_GROUP.columnsSql()+" FROM event_type");
		query.sqlAppend(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
		query.sqlAppend(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
		query.sqlAppend(" WHERE event_type.serial IN ("+indexSerialsIN+") ");

		// The category joins can yield several rows per event type; grouping collapses them to one
		// and feeds GROUP_CONCAT.
		query.sqlAppend(" GROUP BY event_type.serial");
		query.sqlAppend(" ORDER BY event_type_event_type_category_links.group_name, event_type_category.sort_order, event_type_category.name, event_type.sort_order, event_type.name");

		return new SqlCursorLoader(context, query);
	}

	/**
	 * This will use the given serials to delete any current favorites that don't apply and add all those
	 * that are missing.
	 * 
	 * @param context
	 * @param masterSerials
	 * @param progresser
	 */
	public static void updateToMasterList(Context context, HashSet<Integer> masterSerials, ProgressDialog progresser) {

		// Progress reaches the master size: existing serials count in one step, then one per added
		// serial. For 10 master serials with 7 already stored, that is +7, then 3 × +1.
		if (progresser != null) {
			progresser.setMax(masterSerials.size());
		}

		// Order matters: deactivate everything, reactivate stored serials in the master list,
		// insert the missing ones, then delete what is still inactive. Stored serials in the list
		// keep their row.
		deactivateAll(context);
		String serialRange = StringUtil.concatBySeparator(masterSerials, ",");
		// This matches inactive rows too, so those are reactivated rather than inserted a second
		// time.
		HashSet<Integer> intersectSerials = getAllIntersectSerials(context, serialRange);

		// pre-emptive increment
		if (progresser != null) {
			progresser.incrementProgressBy(intersectSerials.size());
		}

		activateInRange(context, serialRange);

		HashSet<Integer> serialsToAdd = new HashSet<Integer>(masterSerials);
		serialsToAdd.removeAll(intersectSerials);

		// add the unique
		for (Integer serial : serialsToAdd) {
			// Only new serials go through addIndex and so get a push tag; reactivated ones do not.
			addIndex(context, serial.intValue());
			if (progresser != null) {
				progresser.incrementProgressBy(1);
			}
		}

		// Removes this pid's rows not in the master list. An empty master set reactivates nothing,
		// so every row for the pid is deleted.
		getDb(context).delete(TABLE_NAME, COL_PID + " = ? AND "+COL_ACTIVE+"=0", new String[] { Model.getPid(context) });
	}

	public static void deactivateAll(Context context) {
		ContentValues cvs = new ContentValues();
		cvs.put(COL_ACTIVE, "0");
		cvs.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
		getDb(context).update(TABLE_NAME, cvs, COL_PID + " = ?", new String[] { Model.getPid(context) });
	}

	/**
	 * serialRange is a comma-separated integer list spliced into the SQL. It matches rows whatever
	 * their active flag. An empty range returns an empty set without querying.
	 */
	public static HashSet<Integer> getAllIntersectSerials(Context context, String serialRange) {
		HashSet<Integer> intersectSerials = new HashSet<Integer>();

		if (!TextUtils.isEmpty(serialRange)) {
			String sqlCond = COL_PID + " = ? AND " + COL_SERIAL + " IN (" + serialRange + ")";
			Cursor cursor = getDb(context).query(TABLE_NAME, new String[] { COL_SERIAL }, sqlCond, new String[] { Model.getPid(context) }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						intersectSerials.add(cursor.getInt(0));
					} while (cursor.moveToNext());
				}
			}
    		cursor.close();
		}

		return intersectSerials;
	}

	/**
	 * Same range rule as getAllIntersectSerials; an empty range changes nothing.
	 */
	public static void activateInRange(Context context, String serialRange) {
		if (!TextUtils.isEmpty(serialRange)) {
			String sqlCond = COL_PID + " = ? AND " + COL_SERIAL + " IN (" + serialRange + ")";
			ContentValues cvs = new ContentValues();
			cvs.put(COL_ACTIVE, "1");
			cvs.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
			getDb(context).update(TABLE_NAME, cvs, sqlCond, new String[] { Model.getPid(context) });
		}
	}

    public static int getActiveCount(Context context) {
        Cursor cursor = getDb(context).query(TABLE_NAME, new String[]{COL_SERIAL}, COL_PID + " = ? AND "+COL_ACTIVE+"=1 ", new String[]{Model.getPid(context)}, null, null, null);
        int count =  cursor.getCount();
        cursor.close();
        return count;
    }

    public static String[] getActiveOriginalSerials(Context context) {
        Cursor cursor = getDb(context).query(TABLE_NAME, new String[]{COL_SERIAL}, COL_PID + " = ? AND "+COL_ACTIVE+"=1 ", new String[]{Model.getPid(context)}, null, null, null);
        // The array is sized from the row count, and each cursor position from 0 to count - 1
        // fills one slot.
        String[] serials = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            int serial = cursor.getInt(0);
            serials[cursor.getPosition()] = Index.getOriginalSerialFromSerial(serial);
        }

        cursor.close();
        return serials;
    }
}
