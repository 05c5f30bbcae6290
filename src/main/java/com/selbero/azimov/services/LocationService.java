/*
 * Finds the device location and formats distances as text. The constructor asks LocationManager
 * for the best enabled coarse, low-power provider and seeds the stored location with that
 * provider's last fix. onLocationChanged replaces the fix whenever this listener is given updates,
 * and finalize unregisters it. Distances come from Location.distanceTo and are shown in yards and
 * miles for the US and UK locales, otherwise in metres and kilometres.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.selbero.azimov.location.AzimovLocationManager;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 
 * LocationService -- helper class to get location
 * 
 */
public class LocationService implements LocationListener {

    /** constants */
    private static final float DISTANCE_CHANGE = 1000.0f; // 1 km
    /**
     * Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
     */
    private static final int UPDATE_INTERVAL = 1000 * 60 * 10;

    private final Context mContext;
    /** the provider */
    private final String mProvider;
    /** the location */
    private Location mLocation;

    /**
     * instantiate with a context
     * 
     */
    public LocationService(Context context) {
        mContext = context;

        LocationManager mgr = (LocationManager)mContext
                .getSystemService(Context.LOCATION_SERVICE);

        // get the provider
        final Criteria criteria = new Criteria();
        // These criteria let getBestProvider pick a cheap provider. Passing true limits the choice
        // to enabled providers, so the result is null when none is enabled.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setSpeedRequired(false);

        // we will use the best provider
        mProvider = mgr.getBestProvider(criteria, true);

        // on first load this could be null!
        if (mProvider != null) {
            // The last known fix may itself be null, so has_location can stay false until a
            // location arrives.
            mLocation = mgr.getLastKnownLocation(mProvider);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void finalize() throws Throwable {
        LocationManager mgr = (LocationManager)mContext
                .getSystemService(Context.LOCATION_SERVICE);

        // need to remove the location listener!
        mgr.removeUpdates(this);

        super.finalize();
    }

    /* --- public API --- */

    /**
     * check we have a location
     * 
     */
    public final boolean has_location() {
        return (mLocation != null);
    }

    /**
     * get our current location
     */
    public final Location location() {
        return mLocation;
    }

    /**
     * distance from us to passed in location
     */
    public final String distance(Context context, Location location) {
        // Whenever AzimovLocationManager returns an instance, its last location replaces the
        // stored one, even when that last location is null. The static overload then yields an
        // empty string if either point is missing.
        if (AzimovLocationManager.getInstance(context) != null)
            mLocation = AzimovLocationManager.getInstance(context).getLastLocation();

        return distance(mLocation, location);
    }

    /**
     * Metric text by range. Under 1000 m it is whole metres rounded half up: 412.6 gives "413 m",
     * and 999.6 gives "1000 m".
     */
    private static String formatMetersInInternationalStandard(double distance) {
        String formatedDistance;

        if (distance < 1000) {
            int distanceInMeters = (int)(distance + 0.5);

            formatedDistance = Integer.toString(distanceInMeters) + " m";
        } else {
            double distanceInKiloMeters = distance / 1000;

            // Under 10 km it shows one decimal, made by adding 0.05 and cutting the string after
            // the first decimal digit: 2.36 km becomes 2.41, shown as "2.4 km".
            if (distanceInKiloMeters < 10) {
                // round to one decimal place
                String distanceInOneDecimalPlace = Double.toString(distanceInKiloMeters + 0.05);
                int decimalPointIndex = distanceInOneDecimalPlace.indexOf('.');
                if (decimalPointIndex > 0) {
                    distanceInOneDecimalPlace = distanceInOneDecimalPlace.substring(0,
                            decimalPointIndex + 2);
                }
                formatedDistance = distanceInOneDecimalPlace + " km";

            } else if (distanceInKiloMeters < 50) {
                // From 10 to under 50 km the decimals are cut, not rounded: 23.9 km shows "23 km".
                String distanceInIntegers = Double.toString(distanceInKiloMeters);
                int decimalPointIndex = distanceInIntegers.indexOf('.');
                if (decimalPointIndex > 0) {
                    distanceInIntegers = distanceInIntegers.substring(0, decimalPointIndex);
                }
                formatedDistance = distanceInIntegers + " km";

            } else if (distanceInKiloMeters < 500) {
                // From 50 to under 500 km the units digit is replaced by zero and "+" is added:
                // 123.4 km keeps "12", giving "120+ km".
                String distanceRoundedToTensInStringFormat = Double.toString(distanceInKiloMeters);

                int decimalPointIndex = distanceRoundedToTensInStringFormat.indexOf('.');

                int locationOfDigitToBeSetToZero;
                if (decimalPointIndex > 0) {
                    locationOfDigitToBeSetToZero = decimalPointIndex - 1;
                } else {
                    locationOfDigitToBeSetToZero = distanceRoundedToTensInStringFormat.length() - 1;
                }

                distanceRoundedToTensInStringFormat = distanceRoundedToTensInStringFormat.substring(
                        0, locationOfDigitToBeSetToZero);
                distanceRoundedToTensInStringFormat = distanceRoundedToTensInStringFormat + "0";

                formatedDistance = distanceRoundedToTensInStringFormat + "+ km";

            } else {
                formatedDistance = "500+ km";
            }
        }

        return formatedDistance;
    }

    private static final double METER_TO_MILE = 0.000621371192;
    private static final double METER_TO_YARD = 1.0936133;

    /**
     * Up to 10 m it shows yards with at most one decimal: 5 m is 5.47 yd, shown as "5.5 yd". Up to
     * 1000 m it shows yards rounded to tens: 500 m gives 50 * 1.0936 = 54.7, rounded to 55, so
     * "550 yd". Beyond that it uses miles: one decimal up to 10 mi (1500 m is 0.93 mi, "0.9 mi"),
     * whole miles up to 50, tens with "+" up to 500 (123.4 mi gives "120+ mi"), else "500+ mi".
     */
    private static String formatMetersInImperialUnits(double meters) {
        DecimalFormat formaterOnePoint = new DecimalFormat("###.#");

        String formatedDistance;

        // up to 10 meters: yards, up to one decimal place
        if (meters <= 10) {
            formatedDistance = formaterOnePoint.format(meters * METER_TO_YARD) + " yd";
        }

        // up to 1000 meters: yards, rounded to a multiple of 10
        else if (meters <= 1000) {
            formatedDistance = (Math.round((meters / 10.0) * METER_TO_YARD) * 10) + " yd";
        }

        // beyond that: miles
        else {
            double miles = meters * METER_TO_MILE;

            if (miles <= 10) {
                formatedDistance = formaterOnePoint.format(miles) + " mi";
            } else if (miles <= 50) {
                formatedDistance = Math.round(miles) + " mi";
            } else if (miles <= 500) {
                formatedDistance = (Math.round(miles / 10.0) * 10) + "+ mi";
            } else {
                formatedDistance = "500+ mi";
            }
        }

        return formatedDistance;
    }

    /**
     * distance between two points
     */
    public static String distance(Location location1, Location location2) {
        String formatedDistance = "";

        if (location1 != null && location2 != null) {

            // Straight-line distance in metres, a float widened to double.
            double distance = location1.distanceTo(location2);

            // Only exact matches for en_US and en_GB get imperial units. A language-only locale
            // such as "en", or any other country, falls to metric.
            Locale locale = Locale.getDefault();

            // imperial units for UK and US
            if ((locale != null) && (locale.equals(Locale.US) || locale.equals(Locale.UK))) {

                formatedDistance = formatMetersInImperialUnits(distance);

            } else {

                formatedDistance = formatMetersInInternationalStandard(distance);
            }

        }

        return formatedDistance;
    }

    /**
     * locationChanged
     */
    @Override
    public void onLocationChanged(Location location) {
        // Keeps the newest fix; distance(Context, Location) may later overwrite it from
        // AzimovLocationManager.
        mLocation = location;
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
}
