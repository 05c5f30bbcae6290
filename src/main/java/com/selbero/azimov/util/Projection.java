package com.selbero.azimov.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The column list of a SELECT, and the cursor position of each column. A column is found by its
 * whole text ("event.name"), by its alias, the last word ("event.serial _id" is "_id"), or by its
 * name without the table ("map_region.name" is "name").
 */
public class Projection {

	private final ArrayList<String> mColumns;

	public Projection(String... columns) {
		mColumns = new ArrayList<String>(Arrays.asList(columns));
	}

	/**
	 * The columns separated by ", ", as they go after SELECT.
	 */
	public synchronized String columnsSql() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mColumns.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(mColumns.get(i));
		}
		return sb.toString();
	}

	/**
	 * @return the cursor position of the column, or -1 if it is not in the projection
	 */
	public synchronized int index(String column) {
		for (int i = 0; i < mColumns.size(); i++) {
			String c = mColumns.get(i).trim();
			String name = c.substring(c.lastIndexOf(' ') + 1);
			if (c.equals(column) || name.equals(column) || name.substring(name.lastIndexOf('.') + 1).equals(column)) {
				return i;
			}
		}
		return -1;
	}
}
