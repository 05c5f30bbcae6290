/*
 * Reads a category tree kept in the event_type_category table, where each row has a serial, a name
 * and a parent_ref that points at another row's serial. The static helpers each run one SQL query
 * with the serial concatenated into its text, so they work without an instance. getParentName
 * chains getParentSerial and getName, and hasChildren counts the rows whose parent_ref matches.
 */
package com.selbero.azimov.model;

import android.database.sqlite.SQLiteCursor;
import android.text.TextUtils;

import com.selbero.azimov.util.Logger;

public class IndexCategory extends Category {

    public static final String TABLE_NAME = "event_type_category";

    private static final String TAG = IndexCategory.class.getSimpleName();

    public IndexCategory(int serial) {
        super(TABLE_NAME, serial);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    void do_hydrate() {
    }

    public static String getName(int serial) {
        return db_ascii("SELECT name FROM " + TABLE_NAME + " WHERE serial=" + serial, "");
    }

    public static int getParentSerial(int serial) {
        return db_int("SELECT parent_ref FROM " + TABLE_NAME + " WHERE serial=" + serial, 0);
    }

    public static String getParentName(int serial) {
        String parentName = null;
        int parentSerial = getParentSerial(serial);
        // A parent_ref of 0 counts as no parent, so a top-level category yields null instead of a
        // name.
        if (parentSerial != 0) {
            parentName = getName(parentSerial);
        }
        return parentName;
    }

    public static boolean hasChildren(int serial) {
        boolean result = false;
        SQLiteCursor childrenCursor = null;
        String query = null;
        try {
            // Counts direct children only; grandchildren are not considered.
            query = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE parent_ref=" + serial;
            childrenCursor = (SQLiteCursor) Database.getDB().query(query);
            if (childrenCursor.moveToFirst()) {
                int count = childrenCursor.getInt(0);
                result = count > 0;
            }
        } catch (Throwable t) {
            // Any failure is logged and leaves result false, and the finally block still closes a
            // cursor that was opened.
            Logger.e(TAG + ".hasChildren( " + serial + " )", t);
        } finally {
            if (childrenCursor != null) {
                childrenCursor.close();
            }
        }
        return result;
    }

    public static boolean hasCategory() {
        String query = "SELECT serial FROM " + TABLE_NAME;
        // Treats any non-empty string from the serial query as proof that the table holds at least
        // one category.
        return TextUtils.isEmpty(Database.DB.getString(query)) == false;
    }
}
