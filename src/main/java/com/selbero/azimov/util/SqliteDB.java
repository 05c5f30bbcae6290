package com.selbero.azimov.util;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Date;

/**
 * The event database: a {@link SQLiteDatabase} opened on a file, with single-value reads and
 * typed column reads. Datetimes are stored as UTC text "yyyy-MM-dd HH:mm:ss" (see
 * {@link DateUtil#getDatetimeAsUtcIsoString(Date)}).
 * <p>
 * query(...) throws when the SQL fails or no database is open; the single-value reads
 * (getString, getInt, get_double...) log the failure and return their default (or null).
 */
public class SqliteDB {

	private static final String TAG = "SqliteDB";

	private SQLiteDatabase mDb;

	public SqliteDB() {
	}

	/**
	 * Opens the file for reading and writing. Throws if it can't be opened or is not a database;
	 * such a file is left in place (the caller decides what to do with it).
	 */
	public void open(File file) {
		close();
		mDb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE,
				new DatabaseErrorHandler() {
					@Override
					public void onCorruption(SQLiteDatabase dbObj) {
						// keep the file: Database checks validity and replaces or deletes it
					}
				});
	}

	/**
	 * Closes the database; {@link #getSQLiteDatabase()} is null afterwards.
	 */
	public void close() {
		if (mDb != null) {
			SQLiteDatabase db = mDb;
			mDb = null;
			db.close();
		}
	}

	/**
	 * @return the open database, or null when none is open
	 */
	public SQLiteDatabase getSQLiteDatabase() {
		return mDb;
	}

	private SQLiteDatabase db() {
		if (mDb == null || !mDb.isOpen()) {
			throw new SQLException("Database not open");
		}
		return mDb;
	}

	public Cursor query(String sql) {
		return db().rawQuery(sql, null);
	}

	public Cursor query(String sql, String[] selectionArgs) {
		return db().rawQuery(sql, selectionArgs);
	}

	public Cursor query(SqlQuery query) {
		return db().rawQuery(query.getSql(), query.getSqlArgs());
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public void execSQL(String sql) {
		db().execSQL(sql);
	}

	public void beginTransaction() {
		db().beginTransaction();
	}

	public void setTransactionSuccessful() {
		db().setTransactionSuccessful();
	}

	public void endTransaction() {
		db().endTransaction();
	}

	/*
	 * Single values: the first column of the first row.
	 */

	/**
	 * @return the value, or null when there is no row, the value is NULL or the query fails
	 */
	public String getString(String sql) {
		return get_utf8(sql);
	}

	public String get_utf8(String sql) {
		Cursor c = null;
		try {
			c = query(sql);
			return c.moveToFirst() ? utf8(c, 0) : null;
		} catch (SQLException e) {
			Logger.e(TAG + ".getString( " + sql + " )", e.toString());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Double get_double(String sql) {
		Cursor c = null;
		try {
			c = query(sql);
			return c.moveToFirst() ? doubleObj(c, 0) : null;
		} catch (SQLException e) {
			Logger.e(TAG + ".get_double( " + sql + " )", e.toString());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Date get_datetime(String sql) {
		Cursor c = null;
		try {
			c = query(sql);
			return c.moveToFirst() ? datetime(c, 0) : null;
		} catch (SQLException e) {
			Logger.e(TAG + ".get_datetime( " + sql + " )", e.toString());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public byte[] get_blob(String sql) {
		Cursor c = null;
		try {
			c = query(sql);
			return c.moveToFirst() ? blob(c, 0) : null;
		} catch (SQLException e) {
			Logger.e(TAG + ".get_blob( " + sql + " )", e.toString());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * One column of the first row matching selection; defaultValue when there is no row, the
	 * value is NULL or the query fails.
	 */
	public String getString(String table, String column, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String defaultValue) {
		Cursor c = null;
		try {
			c = select(table, new String[] { column }, selection, selectionArgs, groupBy, having, orderBy);
			return c.moveToFirst() ? string(c, 0, defaultValue) : defaultValue;
		} catch (SQLException e) {
			Logger.e(TAG + ".getString( " + table + "." + column + " )", e.toString());
			return defaultValue;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public Integer getInt(String table, String column, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, Integer defaultValue) {
		Cursor c = null;
		try {
			c = select(table, new String[] { column }, selection, selectionArgs, groupBy, having, orderBy);
			return (c.moveToFirst() && !c.isNull(0)) ? Integer.valueOf(c.getInt(0)) : defaultValue;
		} catch (SQLException e) {
			Logger.e(TAG + ".getInt( " + table + "." + column + " )", e.toString());
			return defaultValue;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public byte[] getBlob(String table, String column, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		Cursor c = null;
		try {
			c = select(table, new String[] { column }, selection, selectionArgs, groupBy, having, orderBy);
			return c.moveToFirst() ? blob(c, 0) : null;
		} catch (SQLException e) {
			Logger.e(TAG + ".getBlob( " + table + "." + column + " )", e.toString());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/*
	 * Schema checks
	 */

	/**
	 * @return true if the table has the column; false also when the database is not open
	 */
	public static boolean fieldExists(SqliteDB db, String table, String field) {
		if (db == null || db.getSQLiteDatabase() == null) {
			return false;
		}
		Cursor c = null;
		try {
			c = db.query("PRAGMA table_info(" + table + ")");
			int nameIndex = c.getColumnIndexOrThrow("name");
			while (c.moveToNext()) {
				if (field.equalsIgnoreCase(c.getString(nameIndex))) {
					return true;
				}
			}
		} catch (SQLException e) {
			Logger.e(TAG + ".fieldExists( " + table + "." + field + " )", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * @return true if the table (or view) exists; false also when the database is not open
	 */
	public static boolean tableExists(SqliteDB db, String table) {
		if (db == null || db.getSQLiteDatabase() == null) {
			return false;
		}
		Cursor c = null;
		try {
			c = db.query("SELECT name FROM sqlite_master WHERE type IN ('table', 'view') AND name = ? COLLATE NOCASE",
					new String[] { table });
			return c.moveToFirst();
		} catch (SQLException e) {
			Logger.e(TAG + ".tableExists( " + table + " )", e.toString());
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * "?,?,?" for count 3, to go inside "IN (...)".
	 */
	public static String makePlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/*
	 * Typed reads of a cursor column
	 */

	/**
	 * @return the text, or null when the value is NULL
	 */
	public static String utf8(Cursor cursor, int column) {
		return cursor.isNull(column) ? null : cursor.getString(column);
	}

	/**
	 * @return the text, or defaultValue when the value is NULL
	 */
	public static String string(Cursor cursor, int column, String defaultValue) {
		return cursor.isNull(column) ? defaultValue : cursor.getString(column);
	}

	/**
	 * @return the stored datetime (UTC text), or null when the value is NULL or not a datetime
	 */
	public static Date datetime(Cursor cursor, int column) {
		return cursor.isNull(column) ? null : DateUtil.datetime_from_iso(cursor.getString(column));
	}

	/**
	 * @return the date as the database stores datetimes: UTC "yyyy-MM-dd HH:mm:ss"
	 */
	public static String datetime(Date date) {
		return DateUtil.getDatetimeAsUtcIsoString(date);
	}

	public static byte[] blob(Cursor cursor, int column) {
		return cursor.isNull(column) ? null : cursor.getBlob(column);
	}

	public static Double doubleObj(Cursor cursor, int column) {
		return cursor.isNull(column) ? null : Double.valueOf(cursor.getDouble(column));
	}

	/**
	 * @return the integer, or 0 when the value is NULL
	 */
	public static int safe_int(Cursor cursor, int column) {
		return cursor.isNull(column) ? 0 : cursor.getInt(column);
	}
}
