package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the current event (pid). Each event keeps its own preferences file; the
 * instance is rebuilt by resetInstance() once another event's database is opened.
 * PrefsGlobal and PrefsCache share these typed accessors over their own stores.
 */
public class Prefs {

	private static final String PREFS_NAME_PREFIX = "com.selbero.azimov.model.Prefs.";

	private static Prefs instance;

	/**
	 * The application context the store was opened with; a new application (as in tests) gets
	 * a new instance.
	 */
	protected final Context mContext;
	private final SharedPreferences mSharedPrefs;

	protected Prefs(Context appContext, SharedPreferences sharedPrefs) {
		mContext = appContext;
		mSharedPrefs = sharedPrefs;
	}

	public static synchronized Prefs getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.mContext != appContext) {
			instance = new Prefs(appContext, appContext.getSharedPreferences(
					getSharedPrefsName(appContext), Context.MODE_PRIVATE));
		}
		return instance;
	}

	/**
	 * The file of the current event's preferences, for a PreferenceManager that keeps its values
	 * here.
	 */
	public static String getSharedPrefsName(Context context) {
		return PREFS_NAME_PREFIX + Model.getPid(context.getApplicationContext());
	}

	/**
	 * The next getInstance opens the preferences of the then current event.
	 */
	public static synchronized void resetInstance() {
		instance = null;
	}

	public SharedPreferences getSharedPrefs() {
		return mSharedPrefs;
	}

	public boolean contains(String key) {
		return mSharedPrefs.contains(key);
	}

	public void remove(String key) {
		mSharedPrefs.edit().remove(key).commit();
	}

	public boolean get(String key, boolean defaultValue) {
		return mSharedPrefs.getBoolean(key, defaultValue);
	}

	public String get(String key, String defaultValue) {
		return mSharedPrefs.getString(key, defaultValue);
	}

	public int get(String key, int defaultValue) {
		return mSharedPrefs.getInt(key, defaultValue);
	}

	public long get(String key, long defaultValue) {
		return mSharedPrefs.getLong(key, defaultValue);
	}

	public float get(String key, float defaultValue) {
		return mSharedPrefs.getFloat(key, defaultValue);
	}

	/**
	 * Doubles are kept as the bits of a long, so no precision is lost.
	 */
	public double get(String key, double defaultValue) {
		if (!mSharedPrefs.contains(key)) {
			return defaultValue;
		}
		return Double.longBitsToDouble(mSharedPrefs.getLong(key, 0L));
	}

	public void put(String key, boolean value) {
		mSharedPrefs.edit().putBoolean(key, value).commit();
	}

	public void put(String key, String value) {
		mSharedPrefs.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		mSharedPrefs.edit().putInt(key, value).commit();
	}

	public void put(String key, long value) {
		mSharedPrefs.edit().putLong(key, value).commit();
	}

	public void put(String key, float value) {
		mSharedPrefs.edit().putFloat(key, value).commit();
	}

	public void put(String key, double value) {
		mSharedPrefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
	}

}
