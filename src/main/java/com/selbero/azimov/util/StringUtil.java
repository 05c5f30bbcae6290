package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class StringUtil {

	/**
	 * Joins the non-null numbers with the given separator.
	 * 
	 * @param ids
	 * @param mergeItem
	 * - String to separate items
	 * @return joined string, or empty string if an argument is null
	 */
	public static String concatBySeparator(HashSet<Integer> ids, String mergeItem) {
		String result = "";
		if (ids != null && mergeItem != null) {
			ArrayList<String> list = new ArrayList<String>();
			// HashSet order is unspecified. For {3, 1}, the result may be "1,3" or "3,1".
			for (Integer item : ids) {
				if (item != null) {
					list.add(item.toString());
				}
			}
			result = concatBySeparator(list, mergeItem);
		}
		return result;
	}

	/**
	 * Joins the non-empty strings with the given separator.
	 * 
	 * @param items
	 * @param mergeItem
	 * @return joined string, or empty string if an argument is null
	 */
	public static String concatBySeparator(ArrayList<String> items, String mergeItem) {
		String result = "";
		if (items != null && mergeItem != null) {
			for (String s : items) {
				// Null and empty items are skipped, so separators never double. For ["a", "", "b"]
				// with ",", the result is "a,b".
				if (!TextUtils.isEmpty(s)) {
					if (TextUtils.isEmpty(result)) {
						result = s;
					} else {
						result += mergeItem + s;
					}
				}
			}
		}

		return result;
	}

}
