/*
 * Reads single values from a SQLite table of key/value rows that also have a default column. Both
 * getters take the first row whose key matches with LIKE. They return the value column, or the
 * default column when the value is null or empty, and they throw KeyNotFoundException when no row
 * matches. The cursor is closed on both paths.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class KeyValueDbTable {
    private SQLiteDatabase mDb;
    private String mTableName;
    private String mKeyFieldName;
    private String mValueFieldName;
    private String mDefaultFieldName;

    public boolean isDbOpen() {
        return mDb != null && mDb.isOpen();
    }

    public KeyValueDbTable(SQLiteDatabase db, String tableName, String keyFieldName, String valueFieldName, String defaultFieldName) {
        this.mDb = db;
        this.mTableName = tableName;
        this.mKeyFieldName = keyFieldName;
        this.mValueFieldName = valueFieldName;
        this.mDefaultFieldName = defaultFieldName;
    }

    public String getString(String key) {
        // Both the stored key and the argument are trimmed and compared with LIKE, so matching
        // ignores ASCII case and any % or _ in the key acts as a wildcard; a null key throws
        // NullPointerException at trim().
        Cursor c = mDb.query(mTableName, new String[]{mValueFieldName, mDefaultFieldName}, "trim(" + mKeyFieldName + ") LIKE ?", new String[]{key.trim()}, null, null, null, "1"); //$NON-NLS-1$
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            String st = c.getString(0);
            if (st == null || st.length() == 0) {
                st = c.getString(1);
            }
            c.close();
            return st;
        } else {
            if (c != null && !c.isClosed()) 
                c.close();
            throw new KeyNotFoundException();
        }
    }

    public byte[] getBlob(String key) {
        // Unlike getString, neither side is trimmed here, so surrounding spaces in the stored key
        // or the argument prevent a match.
        Cursor c = mDb.query(mTableName, new String[]{mValueFieldName, mDefaultFieldName}, mKeyFieldName
                + " LIKE ?", new String[]{key}, null, null, null, "1"); //$NON-NLS-1$ //$NON-NLS-2$
        byte[] result;
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            result = c.getBlob(0);
            if (result == null || result.length == 0) {
                result = c.getBlob(1);
            }
            c.close();
        } else {
            if (c != null && !c.isClosed())
                c.close();
            throw new KeyNotFoundException();
        }
        return result;
    }

    /**
     * A non-static inner class, so each instance carries a reference to the owning table object.
     */
    public class KeyNotFoundException extends RuntimeException {

        public KeyNotFoundException() {
            super();
        }
    }
}
