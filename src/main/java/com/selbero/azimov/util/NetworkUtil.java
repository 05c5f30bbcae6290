package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbero.azimov.R;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

public class NetworkUtil {
	/**
	 * Returns true if a network is connected or connecting
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInternetConnected(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNW = cm.getActiveNetworkInfo();
		// A connection still being set up counts as connected.
		if (activeNW != null && activeNW.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean internetConnected(Activity activity) {
		boolean connected = true;

		// Unlike isInternetConnected, this also shows an alert Crouton on the activity when
		// offline.
		if (!isInternetConnected(activity)) {
			Crouton.showText(activity, activity.getString(R.string.internet_connection_required), Style.ALERT);
			connected = false;
		}

		return connected;
	}

	/**
	 * Returns true if its a mobile network
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMobileNetwork(Context context) {
		return getMobileNetwork(context) == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Returns true if its a wifi network
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiNetwork(Context context) {
		return getMobileNetwork(context) == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Gets the mobile network type, or -1 if there is no active network
	 * 
	 * @param context
	 * @return
	 * @see ConnectivityManager#TYPE_MOBILE
	 * @see ConnectivityManager#TYPE_WIFI
	 */
	public static int getMobileNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNW = cm.getActiveNetworkInfo();
		// With no active network, -1 matches neither type, so isMobileNetwork and isWifiNetwork
		// both return false.
		if (activeNW == null) {
			return -1;
		}
		return activeNW.getType();
	}
}
