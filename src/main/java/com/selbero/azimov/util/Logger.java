package com.selbero.azimov.util;

import android.util.Log;

/**
 * Error logging of the app, written to the Android log.
 */
public class Logger {

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void e(String tag, Throwable throwable) {
		Log.e(tag, String.valueOf(throwable), throwable);
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, String.valueOf(message), throwable);
	}
}
