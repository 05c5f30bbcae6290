package com.selbero.azimov.model;

import android.content.Context;

/**
 * Cache of values computed from the event database (settings, first and last day), emptied by
 * clearPrefsCache() each time a database is opened.
 */
public class PrefsCache extends Prefs {

	private static final String PREFS_NAME = "com.selbero.azimov.model.PrefsCache";

	private static PrefsCache instance;

	private PrefsCache(Context appContext) {
		super(appContext, appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
	}

	public static synchronized PrefsCache getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.mContext != appContext) {
			instance = new PrefsCache(appContext);
		}
		return instance;
	}

	public void clearPrefsCache() {
		getSharedPrefs().edit().clear().commit();
	}

}
