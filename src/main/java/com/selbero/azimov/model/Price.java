package com.selbero.azimov.model;

import android.content.Context;

/**
 * Price filter of the events filter screen: the selected value is kept in Prefs, -1 for none.
 */
public class Price {
	final static public String PREF_NAME = "com.selbero.azimov.model.Price.PREF_NAME";

	/**
	 * Select a price filter, -1 to clear it.
	 */
	public static void select(Context ctx, int price) {
		Prefs.getInstance(ctx).put(PREF_NAME, price);
	}

	/**
	 * The selected price filter, -1 when none is set.
	 */
	public static int getSelected(Context ctx) {
		return Prefs.getInstance(ctx).get(PREF_NAME, -1);
	}
}
