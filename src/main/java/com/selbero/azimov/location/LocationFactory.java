/*
 * getLastLocationFinder wraps the system LocationManager in LastLocationFinder.
 * getLocationUpdateRequester returns an update requester whose requests log failures instead of
 * throwing them. LastLocationFinder scans the cached fix of every provider and picks the most
 * accurate one newer than minTime, or else the newest. When a change listener is set and that pick
 * is missing, stale or coarser than minDistance, it asks for one coarse fix on the main looper.
 * That fix goes to the listener, and the request then unregisters itself.
 */
package com.selbero.azimov.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.selbero.azimov.location.base.ILastLocationFinder;
import com.selbero.azimov.location.base.LocationUpdateRequester;
import com.selbero.azimov.util.Logger;

/**
 * Makes the location finder and update requester that AzimovLocationManager uses, on the
 * platform's {@link LocationManager}.
 */
public class LocationFactory {

	private static final String TAG = "LocationFactory";

	public static ILastLocationFinder getLastLocationFinder(Context context) {
		return new LastLocationFinder((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	public static LocationUpdateRequester getLocationUpdateRequester(LocationManager locationManager) {
		return new LocationUpdateRequester(locationManager) {
			@Override
			public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
				try {
					locationManager.requestLocationUpdates(minTime, minDistance, criteria, pendingIntent);
				} catch (RuntimeException e) {
					// no provider meets the criteria, or no permission
					Logger.e(TAG + ".requestLocationUpdates()", e.toString());
				}
			}
		};
	}

	/**
	 * Looks through the last known location of every provider.
	 */
	private static class LastLocationFinder implements ILastLocationFinder {

		private final LocationManager mLocationManager;
		private LocationListener mChangedLocationListener;

		/** listens for the single fresh fix, then forwards it */
		private final LocationListener mSingleUpdateListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Read once into a local, so a listener cleared during the call is not used half
				// way.
				LocationListener listener = mChangedLocationListener;
				if (listener != null && location != null) {
					listener.onLocationChanged(location);
				}
				// Unregistering here keeps the request one-shot; cancel does the same if no fix
				// arrives.
				mLocationManager.removeUpdates(this);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};

		LastLocationFinder(LocationManager locationManager) {
			mLocationManager = locationManager;
		}

		@Override
		public Location getLastBestLocation(int minDistance, long minTime) {
			Location best = null;
			float bestAccuracy = Float.MAX_VALUE;
			long bestTime = Long.MIN_VALUE;

			for (String provider : mLocationManager.getAllProviders()) {
				Location location;
				try {
					location = mLocationManager.getLastKnownLocation(provider);
				} catch (RuntimeException e) {
					// no permission for this provider
					continue;
				}
				if (location == null) {
					continue;
				}
				// A fix without accuracy counts as the worst, so it can be chosen only by the
				// newest-fix branch.
				float accuracy = location.hasAccuracy() ? location.getAccuracy() : Float.MAX_VALUE;
				long time = location.getTime();
				// With minTime 1000, a fix at time 2000 with accuracy 50 becomes best. A later one
				// at time 500 with accuracy 10 is then ignored, because it is too old and
				// bestAccuracy is no longer MAX_VALUE.
				if (time > minTime && accuracy < bestAccuracy) {
					best = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					// nothing recent enough yet: keep the newest
					best = location;
					bestTime = time;
				}
			}

			// Accuracy is compared with minDistance in metres. With minDistance 100, a recent fix
			// with accuracy 50 asks for nothing, while accuracy 150 asks for one fresh fix.
			// Without a listener nothing is asked, and the cached pick is returned either way.
			if (mChangedLocationListener != null && (best == null || bestTime <= minTime || bestAccuracy > minDistance)) {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				try {
					mLocationManager.requestSingleUpdate(criteria, mSingleUpdateListener, Looper.getMainLooper());
				} catch (RuntimeException e) {
					// no provider meets the criteria, or no permission
					Logger.e(TAG + ".getLastBestLocation()", e.toString());
				}
			}
			return best;
		}

		@Override
		public void setChangedLocationListener(LocationListener listener) {
			// Null stops getLastBestLocation from asking for fresh fixes.
			mChangedLocationListener = listener;
		}

		@Override
		public void cancel() {
			// Removes only the single-update request; the change listener stays set.
			mLocationManager.removeUpdates(mSingleUpdateListener);
		}
	}
}
