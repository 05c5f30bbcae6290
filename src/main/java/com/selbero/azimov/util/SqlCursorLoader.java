package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.selbero.azimov.model.Database;

/**
 * Cursor loader that takes SqlQuery as input
 * and therefore supports arbitrary SQL statements
 *
 */
public class SqlCursorLoader extends CursorLoader {

    /**
     * The sql database that we'll be using for loading
     */
    private SQLiteDatabase mDb;
    /**
     * The table to be used by this loader.
     */
    private String mTableName;
    /**
     * The query as a single string if present
     */
    private String mSql;
    /**
     * Whether the table query is distinct.
     */
    private boolean mDistinct;
    /**
     * The observer registered on the loaded cursor to force a reload on change.
     */
    private Loader<Cursor>.ForceLoadContentObserver mCursorObserver;
    private String mLimit;

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        // A null or closed database yields a null cursor.
        if (mDb != null && mDb.isOpen()) {
            if (mSql != null) {
                // Raw SQL takes priority, and the table, projection, distinct and limit values are
                // ignored. The selection args bind to its '?' marks in order.
                cursor = mDb.rawQuery(mSql, getSelectionArgs());
            } else {
                cursor = mDb.query(mDistinct, mTableName, getProjection(), getSelection(), getSelectionArgs(),
                        null, null, getSortOrder(), mLimit);
            }

            // Counting runs the query here in the background, so the window is not filled on first
            // access from the main thread.
            if (cursor != null) {
                // Ensure the cursor window is filled
                cursor.getCount();
                // The observer forces a reload when the cursor's content changes.
                cursor.registerContentObserver(mCursorObserver);
            }
        }

        return cursor;
    }

    /**
     * The raw SQL query, null for a table query.
     */
    public String getSql() {
        return mSql;
    }

    /**
     * Constructor with an SqlQuery object
     *
     * @param _c
     * a context
     * @param _query
     * a SqlQuery object
     */
    public SqlCursorLoader(Context _c, SqlQuery _query) {
        // Always queries the default application database.
        this(_c, Database.getDB().getSQLiteDatabase(), _query.getSql(),
                _query.getSqlArgs());
    }

    /**
     * Constructor
     *
     * @param _context
     * the context
     * @param _db
     * the database
     * @param _selection
     * the raw SQL query
     * @param _selectionArgs
     * an array of arguments to bind to the query
     */
    public SqlCursorLoader(Context _context, SQLiteDatabase _db,
            String _selection, String[] _selectionArgs) {
        // The raw-SQL path: no table is set, so loadInBackground uses mSql.
        super(_context);
        mCursorObserver = new ForceLoadContentObserver();
        mSql = _selection;
        mDb = _db;
        setSelectionArgs(_selectionArgs);
    }

    /**
     * Constructor
     *
     * @param _context
     * the context
     * @param _db
     * the database
     * @param _table
     * the table
     * @param _projection
     * the array of columns, or null to query all possible columns
     * @param _selection
     * string to apply to the query
     * @param _selectionArgs
     * and array of arguments to bind
     * @param _sortOrder
     * order of the Sql query
     */
    public SqlCursorLoader(Context _context, SQLiteDatabase _db, String _table,
            String[] _projection, String _selection, String[] _selectionArgs,
            String _sortOrder) {
        // The Uri is null because this loader queries the database directly instead of a content
        // provider. Projection, selection and sort order are kept by the superclass.
        super(_context, null, _projection, _selection, _selectionArgs,
                _sortOrder);
        mDb = _db;
        mCursorObserver = new ForceLoadContentObserver();
        mTableName = _table;
    }

    /**
     * Constructor
     *
     * @param _context
     * the context
     * @param _db
     * the database
     * @param _distinct
     * flag to mark distinct query
     * @param _table
     * the table
     * @param _projection
     * the array of columns, or null to query all possible columns
     * @param _selection
     * string to apply to the query
     * @param _selectionArgs
     * and array of arguments to bind
     * @param _sortOrder
     * order of the Sql query
     * @param _limit
     * The number of rows to return
     */
    public SqlCursorLoader(Context _context, SQLiteDatabase _db, boolean _distinct,
            String _table,
            String[] _projection, String _selection, String[] _selectionArgs,
            String _sortOrder,
            String _limit) {
        this(_context, _db, _table, _projection, _selection, _selectionArgs, _sortOrder);
        // A null limit means no limit. The shorter constructors leave distinct false.
        mDistinct = _distinct;
        mLimit = _limit;
    }
}
