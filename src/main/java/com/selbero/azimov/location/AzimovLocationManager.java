package com.selbero.azimov.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.selbero.azimov.Settings;
import com.selbero.azimov.location.base.ILastLocationFinder;
import com.selbero.azimov.location.base.LocationUpdateRequester;

import java.util.ArrayList;

/**
 * Manager class to get location info in one place.
 * 
 * 
 */
public class AzimovLocationManager {

	public static final String ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED = "com.selbero.azimov.location.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED";
	public static final String NEW_LOCATION_AVAILABLE = "com.selbero.azimov.location.NEW_LOCATION_AVAILABLE";
	
    /**
     * One instance per process. It keeps the context of whichever call created it.
     */
    private static AzimovLocationManager instance;
    
    //instance vars
    private Context mContext;
    private LocationManager mLocManager;
    
    private ILastLocationFinder mLastLocationFinder;
    
    private volatile Location mLastLocation;

    // requester and criteria for location update requests.
    private LocationUpdateRequester mLocationUpdateRequester;
	private Criteria mCriteria;
	private PendingIntent mLocationListenerPendingIntent;
	private boolean mReceiverRegistered;

	// list which holds all OnLocationChangedListener
	private ArrayList<OnLocationChangedListener> mOnLocationChangedListeners = new ArrayList<OnLocationChangedListener>();

	/**
	 * Listener is used by the {@link ILastLocationFinder} to track location changes.
	 */
	private LocationListener mOneShotLastLocationUpdateListener = new LocationListener() {
        public void onLocationChanged(final Location l) {
            setLastLocation(l);
        }

        public void onProviderDisabled(String provider) {
        	
        }
        
        public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
    };

    private BroadcastReceiver mLocationUpdateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A broadcast reporting its provider disabled triggers a fresh update request.
			String providerEnabledKey = "providerEnabled";
			if (intent.hasExtra(providerEnabledKey) && !intent.getBooleanExtra(providerEnabledKey, true)) {
                requestLocationUpdates();
            }

            if (intent.getExtras() != null && intent.getExtras().containsKey(LocationManager.KEY_LOCATION_CHANGED)) {
                setLastLocation((Location)intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED));
            }
		}
	};

    //singleton pattern
    public static synchronized AzimovLocationManager initialize(Context context) {
        // Only the first call constructs the instance. Contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new AzimovLocationManager(context);
        }

        return instance;
    }

    //singleton pattern
    public static synchronized AzimovLocationManager getInstance(Context context) {
        // Behaves exactly like initialize, so either call may create the instance.
        if (instance == null) {
            instance = new AzimovLocationManager(context);
        }

        return instance;
    }

    public static void onPause(Context context) {
        // Does nothing if the instance was never created. It cancels only the finder, and
        // listeners and updates stay active.
        if (instance != null) {
            ILastLocationFinder locationFinder = AzimovLocationManager.getInstance(context).mLastLocationFinder;
            if (locationFinder != null) {
                locationFinder.cancel();
            }
        }
    }

    private AzimovLocationManager(Context context) {
        mContext = context;
        mLocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mLastLocationFinder = LocationFactory.getLastLocationFinder(context);
        // The listener is set before getLastBestLocation starts below, so the finder's result
        // always reaches setLastLocation.
        mLastLocationFinder.setChangedLocationListener(mOneShotLastLocationUpdateListener);

        mLocationUpdateRequester = LocationFactory.getLocationUpdateRequester(mLocManager);

		mCriteria = new Criteria();
		mCriteria.setAccuracy(Criteria.ACCURACY_FINE);

		Intent anIntent = new Intent(NEW_LOCATION_AVAILABLE);
		// This broadcast carries NEW_LOCATION_AVAILABLE, which mLocationUpdateReceiver listens for
		// once registered.
		mLocationListenerPendingIntent = PendingIntent.getBroadcast(context,
				0, anIntent, 0);
		
		getLastBestLocation();
    }

    private void setLastLocation(final Location location) {
        Location lastLoc = mLastLocation;
    	mLastLocation = location;
    	// Listeners are notified only when the reference changes. Re-delivering the same Location
    	// object is silent, and a null after a value counts as a change.
    	if(mLastLocation != lastLoc) {
    		notifyListeners(location);
    	}
    }

    private void notifyListeners(final Location location) {
    	// notify each listener of the last location change; a copy, since listeners
    	// (VenueDetails_F, EventDetails_F) remove themselves when notified
    	final ArrayList<OnLocationChangedListener> listeners;
    	synchronized (this) {
    		listeners = new ArrayList<OnLocationChangedListener>(mOnLocationChangedListeners);
    	}
    	for(OnLocationChangedListener listener : listeners) {
    		listener.onLocationChanged(location);
    	}
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
	 * Add a listener to be notified of location changes
	 */
	public synchronized void addOnLocationChangedListener(OnLocationChangedListener listener) {

		if (!mOnLocationChangedListeners.contains(listener)) {
			mOnLocationChangedListeners.add(listener);

            // When adding the first listener, we request updates
            if (mOnLocationChangedListeners.size() == 1) {
                requestLocationUpdates();
            }
		}
		Log.d("AzimovLocation", "addOnLocationChangedListener, numListener="
				+ mOnLocationChangedListeners.size());
	}

	/**
	 * Remove a listener, stop location updating when there are no more
	 * listeners
	 */
	public synchronized void removeOnLocationChangedListener(
			OnLocationChangedListener listener) {
		
		if (mOnLocationChangedListeners.contains(listener)) {
			mOnLocationChangedListeners.remove(listener);
		}
		
		// Updates stop whenever the count is zero, even if the listener was never added.
		if(mOnLocationChangedListeners.size()==0) {
			disableLocationUpdates();
		}
		Log.d("AzimovLocation", "removeOnLocationChangedListener, numListener="
				+ mOnLocationChangedListeners.size());
	}

    private void getLastBestLocation() {
        // start an async task to find the last best location.
        // when found it will set the value into mLastLocation
        AsyncTask<Void, Void, Boolean> findLastLocationTask = new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... voids) {
                // With the defaults, this accepts a fix within 100 of the target and no older than
                // 90000 ms. For example, at time 1,000,000 ms the cutoff is 910,000 ms.
                Location found = mLastLocationFinder.getLastBestLocation(
                        Settings.getInt("location_max_distance_between_updates", 100),
                        System.currentTimeMillis() - Settings.getInt("location_max_time_between_updates", 90000).intValue());
                // Kept at once, so a screen that reads getLastLocation right after getInstance has
                // it; the listeners are told on the UI thread.
                Location lastLoc = mLastLocation;
                mLastLocation = found;
                return found != lastLoc;
            }

            protected void onPostExecute(Boolean changed) {
                if (changed) {
                    notifyListeners(mLastLocation);
                }
            }
        };
        findLastLocationTask.execute();
    }

	/**
	 * Get the location manager to request location updates
	 */
	private void requestLocationUpdates() {

		IntentFilter filter = new IntentFilter(
				AzimovLocationManager.NEW_LOCATION_AVAILABLE);
		// The receiver is registered before updates are requested, so the first broadcast is not
		// missed.
		if (!mReceiverRegistered) {
			mContext.registerReceiver(mLocationUpdateReceiver, filter);
			mReceiverRegistered = true;
		}

        mLocationUpdateRequester.requestLocationUpdates(
				Settings.getInt("location_max_time_between_updates", 90000).intValue(),
				Settings.getInt("location_max_distance_between_updates", 100).intValue(),
				mCriteria, mLocationListenerPendingIntent);
	}

	/**
	 * Disable location updating
	 */
	private void disableLocationUpdates() {

		// Removes only updates tied to this pending intent.
		mLocManager.removeUpdates(mLocationListenerPendingIntent);
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(mLocationUpdateReceiver);
			mReceiverRegistered = false;
		}
	}

	
	/**
	 * Listener which can be added and removed to get updates on location changes
	 */
	public interface OnLocationChangedListener {

		/**
		 * Callback to get notified about the latest location change
		 * 
		 * @param l
		 */
		public void onLocationChanged(Location l);
	}
}
