package com.selbero.azimov.util;

import java.util.ArrayList;

/**
 * Model class to help with building a SQL SELECT statement.
 * 
 */
public class SqlQuery {

	/**
	 * SQL query string. Most often with values as '?' to be sustituted by
	 * {link SqlQuery#sqlArgsString}.
	 */
	private StringBuilder sqlString = new StringBuilder();
	/**
	 * Values corresponding to '?' entries in {@link SqlQuery#sqlString}.
	 */
	private ArrayList<String> sqlArgsString = new ArrayList<String>();

	/**
	 * Old way of supplying the query arguments. When set, it is returned
	 * by {@link SqlQuery#getSqlArgs()} instead of the appended values.
	 */
	@Deprecated
	public String[] selectionArgs = null;

	/**
	 * Append the line to our populating SQL Query. Do not include values/entries
	 * supplied by {@link SqlQuery#sqlArgsString}.
	 * 
	 * @param s
	 * {@link String} to add to our SQL Query.
	 */
	public void sqlAppend(final String s) {
		// Text is appended as is, so callers supply their own spaces between clauses.
		sqlString.append(s);
	}

	/**
	 * Returns the built SQL string based on appended values.
	 * 
	 * @return {@link String} SQL
	 */
	public String getSql() {
		return sqlString.toString();
	}

	/**
	 * Append a value as a possible value for a '?' sign in the SQL String.
	 * Order is followed by the order of the values added.
	 * 
	 * @param s
	 * {@link String} value to append.
	 */
	public void sqlArgsAppend(final String s) {
		// Values must be appended in the same order as the '?' marks they fill.
		sqlArgsString.add(s);
	}

	/**
	 * Returns {@link SqlQuery#selectionArgs} if set, otherwise all the values
	 * previously added by {@link SqlQuery#sqlArgsAppend(String)}.
	 * 
	 * @return {@link String}[]
	 */
	public String[] getSqlArgs() {
		// When set, selectionArgs replaces the appended values rather than adding to them.
		if (selectionArgs != null) {
			return selectionArgs;
		} else {
			// Returns an empty array when no values were appended.
			return sqlArgsString.toArray(new String[sqlArgsString.size()]);
		}
	}
}
