package com.selbero.azimov.location.base;

import android.location.Location;
import android.location.LocationListener;

/**
 * Finds the best location the device already knows, and asks for a fresh one when that is not
 * good enough.
 */
public interface ILastLocationFinder {

	/**
	 * @param minDistance
	 *            the accuracy (metres) a known location must have
	 * @param minTime
	 *            the time (ms since the epoch) a known location must be newer than
	 * @return the most accurate of the known locations newer than minTime, else the newest one,
	 *         or null; when it is older than minTime or less accurate than minDistance, a single
	 *         fresh fix is requested and given to the changed-location listener
	 */
	public Location getLastBestLocation(int minDistance, long minTime);

	/**
	 * The listener told of the fresh fix requested by getLastBestLocation.
	 */
	public void setChangedLocationListener(LocationListener listener);

	/**
	 * Stops waiting for a fresh fix.
	 */
	public void cancel();
}
