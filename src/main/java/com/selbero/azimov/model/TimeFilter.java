/*
 * Keeps a start and end hour for time filtering in preferences, with defaults taken from the
 * midnight_hour integer resource. Start defaults to that hour and end to the hour before it,
 * wrapping at 24, and hasPreferedTime reports whether the stored hours differ from those defaults.
 */
package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.R;

/**
 * TimeFilter
 */
public class TimeFilter {
    final static public String PREF_NAME_START_TIME = "com.selbero.azimov.model.TimeFilter.PREF_NAME_START_TIME";
    final static public String PREF_NAME_END_TIME = "com.selbero.azimov.model.TimeFilter.PREF_NAME_END_TIME";

    /**
     * offset.
     */
    public static int offset(Context ctx) {
	// Returns the same resource value as getDefaultStartTime.
	return ctx.getResources().getInteger( R.integer.midnight_hour );
    }

    /**
     * Set start time (hour)
     */
    public static void setStartTime(Context ctx, int hour) {
	Prefs.getInstance(ctx).put(PREF_NAME_START_TIME, hour);
    }

    /**
     * Set end time (hour)
     */
    public static void setEndTime(Context ctx, int hour) {
	Prefs.getInstance(ctx).put(PREF_NAME_END_TIME, hour);
    }

    /**
     * Get start hour.
     */
    public static int getStartTime(Context ctx) {
	// The default is read from resources each time, so it follows the current midnight_hour until
	// a value is stored.
	return Prefs.getInstance(ctx).get(PREF_NAME_START_TIME, getDefaultStartTime(ctx));
    }

    /**
     * Get end hour.
     */
    public static int getEndTime(Context ctx) {
	return Prefs.getInstance(ctx).get(PREF_NAME_END_TIME, getDefaultEndTime(ctx));
    }

    /**
     * getDefaultEndTime.
     */
    public static int getDefaultEndTime(Context ctx) {
	// Adding 23 before taking the result mod 24 steps back one hour without going negative: 5
	// gives 4, and 0 gives 23.
	return (ctx.getResources().getInteger(R.integer.midnight_hour) + 23) % 24;
    }

    /**
     * getDefaultStartTime.
     */
    public static int getDefaultStartTime(Context ctx) {
	return ctx.getResources().getInteger(R.integer.midnight_hour);
    }

    /**
     * Has prefered time.
     */
    static public boolean hasPreferedTime(Context ctx) {
	// Storing exactly the default hours still counts as no preference; either hour differing makes
	// it true.
	if (getStartTime(ctx) == getDefaultStartTime(ctx) && getEndTime(ctx) == getDefaultEndTime(ctx)) {
	    return false;
	} else {
	    return true;
	}
    }

}
