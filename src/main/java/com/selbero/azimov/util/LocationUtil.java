package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.RectF;
import android.location.Location;

import com.selbero.azimov.Settings;
import com.selbero.azimov.services.LocationService;

import java.util.Locale;

/**
 * Distances and areas around the user and the festival.
 */
public class LocationUtil {

	private static final double METERS_PER_MILE = 1609.344;
	private static final double METERS_PER_DEGREE_LATITUDE = 111320.0;

	/**
	 * The app's location service, set when the app starts (Model.step1_initApp).
	 */
	public static LocationService LOCATION_SERVICE;

	/**
	 * Distances are in miles in the US and UK locales (as {@link LocationService} shows them),
	 * in kilometres elsewhere.
	 */
	public static boolean useMiles() {
		Locale locale = Locale.getDefault();
		return locale.equals(Locale.US) || locale.equals(Locale.UK);
	}

	/**
	 * The distance from the user to the location, as text ("1.2 km", "550 yd"); "" when either
	 * place is unknown.
	 */
	public static String distance(Context context, Location location) {
		if (LOCATION_SERVICE != null) {
			return LOCATION_SERVICE.distance(context, location);
		}
		return "";
	}

	/**
	 * The box of latitudes (top/bottom) and longitudes (left/right) within radius of the
	 * location; radius is in miles or kilometres, as {@link #useMiles()}.
	 */
	public static RectF boundingBoxForLocation(Location location, double radius) {
		double meters = radius * (useMiles() ? METERS_PER_MILE : 1000.0);
		double dLat = meters / METERS_PER_DEGREE_LATITUDE;
		double cos = Math.cos(Math.toRadians(location.getLatitude()));
		double dLon = (cos > 1e-6) ? meters / (METERS_PER_DEGREE_LATITUDE * cos) : 180.0;
		return new RectF((float) (location.getLongitude() - dLon), (float) (location.getLatitude() + dLat),
				(float) (location.getLongitude() + dLon), (float) (location.getLatitude() - dLat));
	}

	/**
	 * The festival's centre: the INFO_gps_lat and INFO_gps_long settings.
	 */
	public static Location getFestivalCenter() {
		Location center = new Location("festival");
		center.setLatitude(Settings.getDouble("INFO_gps_lat", 0.0));
		center.setLongitude(Settings.getDouble("INFO_gps_long", 0.0));
		return center;
	}
}
