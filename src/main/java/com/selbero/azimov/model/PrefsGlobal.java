package com.selbero.azimov.model;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Preferences shared by every event: the app's default shared preferences, which
 * TermsOfUse_F and the preference screens also write.
 */
public class PrefsGlobal extends Prefs {

	private static PrefsGlobal instance;

	private PrefsGlobal(Context appContext) {
		super(appContext, PreferenceManager.getDefaultSharedPreferences(appContext));
	}

	public static synchronized PrefsGlobal getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.mContext != appContext) {
			instance = new PrefsGlobal(appContext);
		}
		return instance;
	}

}
