/*
 * Stores the chosen proximity distance as an int preference and lists the fixed choices; the ALL
 * value (-1) means no proximity filter, and it is also what getSelected returns when nothing has
 * been stored, so isActive is false by default.
 */
package com.selbero.azimov.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * Proximity
 */
public class Proximity {
    final static public int ALL = -1;

    final static public String PREF_NAME = "com.selbero.azimov.model.Proximity.SELECTED";

    /**
     * Get selected.
     */
    static public int getSelected(Context ctx) {
	return Prefs.getInstance(ctx).get(PREF_NAME, ALL);
    }

    /**
     * Select.
     */
    static public void select(Context ctx, int serial) {
	Prefs.getInstance(ctx).put(PREF_NAME, serial);

    }

    /**
     * distances.
     */
    static public ArrayList<Integer> distances() {
	ArrayList<Integer> ls = new ArrayList<Integer>();

	// ALL goes first so the no-filter choice leads the list, ahead of the three distance values.
	ls.add(ALL);
	ls.add(1);
	ls.add(5);
	ls.add(15);

	return ls;
    }

    /**
     * Is active?.
     */
    public static boolean isActive(Context ctx) {
	return Proximity.getSelected(ctx) != ALL;
    }
}
