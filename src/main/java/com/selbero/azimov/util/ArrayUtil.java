package com.selbero.azimov.util;

import java.util.List;

/**
 * String building from arrays and lists.
 */
public class ArrayUtil {

	/**
	 * prefix, then each item preceded by itemPrefix and separated by separator, then suffix; ""
	 * when there are no items. For example (" ORDER BY", " t.", ",", "", {"a", "b"}) gives
	 * " ORDER BY t.a, t.b".
	 */
	public static String buildString(String prefix, String itemPrefix, String separator, String suffix, String[] items) {
		if (items == null || items.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(itemPrefix).append(items[i]);
		}
		return sb.append(suffix).toString();
	}

	/**
	 * The items of first followed by those of second.
	 */
	public static String[] combineStringArrays(String[] first, String[] second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		String[] result = new String[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * The items' string values joined by separator; "" for an empty or null list.
	 */
	public static String joinArrayList(List<?> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}
}
