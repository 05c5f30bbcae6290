package com.selbero.azimov.location.base;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * Asks the location manager for location updates delivered to a pending intent.
 */
public abstract class LocationUpdateRequester {

	protected final LocationManager locationManager;

	protected LocationUpdateRequester(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Requests updates at most every minTime ms and minDistance metres, from the provider that
	 * best meets criteria, sent to pendingIntent.
	 */
	public abstract void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent);
}
