/*
 * Wraps Foursquare OAuth and API access around an access token and the client ID it was issued
 * for, both held in static fields shared by every instance and persisted through Prefs by
 * saveToken and loadSavedToken. The constructor reloads the saved token, so isSessionValid
 * reflects stored preferences from the start. authorize and checkIntoPlace hand credentials and
 * parameters to Foursquare_Activity as intent extras. request builds a URL from a configurable
 * base plus a path and runs the HTTP call on a new thread through RequestRunnable, which reports
 * the response or error text to an OnFoursquareRequestListener.
 */
package com.selbero.azimov.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.Foursquare_Activity;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

/**
 * Foursquare Java API.
 * 
 */

public class Foursquare {

	/**
	 * Strings used in the authorization flow
	 */
	public static final String OAUTH_API_URL = "https://foursquare.com/oauth2/";
	public static final String AUTHENTICATE_URL = OAUTH_API_URL + "authenticate";
	public static final String API_URL = "https://api.foursquare.com/v2/";
	public static final String KEY_TOKEN = "oauth_token";

	public static final String KEY_AUTH_ONLY = "authOnly";
	public static final String KEY_CLIENT_ID = "clientId";
	public static final String KEY_CLIENT_SECRET = "clientSecret";
	public static final String KEY_REDIRECT_URL = "redirectUrl";

	public static final String KEY_NEEDS_AUTH = "needsAuth";
	public static final String KEY_LL = "ll";
	public static final String KEY_V = "v";
	public static final String KEY_ACTION = "action";
	public static final String KEY_PLACE_ID = "venueId";
	public static final String KEY_BROADCAST = "broadcast";
	public static final String KEY_SHOUT = "shout";
	public static final String KEY_VENUE_NAME = "venueName";

	/**
	 * Foursquare returns an HTTP Status of 200 on a successful request
	 */
	public static final int RESPONSE_OK = 200;
	public static final int RESPONSE_ERROR_BAD_REQUEST = 400;
	public static final int RESPONSE_ERROR_UNAUTHORIZED = 401;
	public static final int RESPONSE_ERROR_FORBIDDEN = 403;
	public static final int RESPONSE_ERROR_NOT_FOUND = 404;
	public static final int RESPONSE_ERROR_METHOD_NOT_ALLOWED = 405;
	public static final int RESPONSE_ERROR_INTERNAL_SERVER_ERROR = 500;

	public static final int ACTION_CHECK_IN = 1;

	/**
	 * Static so every instance sees the same token; the paired client ID lets isSessionValid
	 * reject a token stored for a different client key.
	 */
	private static String accessToken = null;
	private static String accessTokenClientId = null;

	public static void setAccessToken(String token, String clientId) {
		accessToken = token;
		accessTokenClientId = clientId;
	}

	/**
	 * Persists whatever the static fields hold at call time, so it must follow setAccessToken for
	 * a new token to survive a restart.
	 */
	public static void saveToken(Context context) {
		Prefs.getInstance(context).put(KEY_TOKEN, accessToken);
		Prefs.getInstance(context).put(KEY_CLIENT_ID, accessTokenClientId);
	}

	/**
	 * Overwrites both static fields, so a token set but not yet saved is replaced by the stored
	 * value, or by null if nothing was saved.
	 */
	public static void loadSavedToken(Context context) {
		accessToken = Prefs.getInstance(context).get(KEY_TOKEN, null);
		accessTokenClientId = Prefs.getInstance(context).get(KEY_CLIENT_ID, null);
	}

	private String mClientKey;

	private String mClientSecret;

	private String mRedirectUri;

	/**
	 * Only the key and secret are required; redirectUri may be null and is passed on as is.
	 */
	public Foursquare(Context context, String clientKey, String clientSecret, String redirectUri) {

		if (clientKey == null || clientSecret == null) {
			throw new IllegalArgumentException(
					"You must specify your application ID when instantiating a " + "Foursquare object. See README for details.");
		}

		mClientKey = clientKey;
		mClientSecret = clientSecret;
		mRedirectUri = redirectUri;

		loadSavedToken(context);

	}

	/**
	 * KEY_AUTH_ONLY set to true marks this launch as authentication only, unlike checkIntoPlace,
	 * which sends KEY_ACTION.
	 */
	public void authorize(Activity activity) {

		Intent intent = new Intent(activity, Foursquare_Activity.class);

		intent.putExtra(KEY_AUTH_ONLY, true);
		intent.putExtra(KEY_CLIENT_ID, mClientKey);
		intent.putExtra(KEY_CLIENT_SECRET, mClientSecret);
		intent.putExtra(KEY_REDIRECT_URL, mRedirectUri);

		activity.startActivity(intent);

	}

	/**
	 * Mutates the caller's Bundle: credentials are added only when no valid session exists, and
	 * KEY_NEEDS_AUTH tells the activity whether to authenticate before checking in.
	 */
	public void checkIntoPlace(Activity activity, Bundle parameters) {

		boolean isAuthenticated = isSessionValid();

		if (isAuthenticated) {
			isAuthenticated = true;
		} else {
			isAuthenticated = false;
			parameters.putString(KEY_CLIENT_ID, mClientKey);
			parameters.putString(KEY_CLIENT_SECRET, mClientSecret);
			parameters.putString(KEY_REDIRECT_URL, mRedirectUri);
		}

		parameters.putBoolean(KEY_NEEDS_AUTH, !isAuthenticated);
		parameters.putInt(KEY_ACTION, ACTION_CHECK_IN);

		Intent intent = new Intent(activity, Foursquare_Activity.class);

		intent.putExtras(parameters);

		activity.startActivity(intent);

	}

	public void checkIntoPlaceRequest(Bundle parameters, OnFoursquareRequestListener listener) {
		request("checkins/add", parameters, "POST", listener);
	}

	public void request(String graphPath, Bundle parameters, OnFoursquareRequestListener listener) {
		request(graphPath, parameters, "GET", listener);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, OnFoursquareRequestListener listener) {
		parameters.putString("format", "json");
		if (isSessionValid()) {
			parameters.putString(Foursquare.KEY_TOKEN, getAccessToken());
		}
		String url = Settings.getString("API_foursquare_url", API_URL) + graphPath;
		new Thread(new RequestRunnable(url, parameters, httpMethod, listener)).start();
	}

	public void placesNearby(double lat, double lng, OnFoursquareRequestListener listener) {
		Bundle params = new Bundle();
		// Locale.US keeps the decimal point regardless of device locale; %f prints six decimals,
		// so 51.5 and -0.12 become "51.500000,-0.120000".
		params.putString(KEY_LL, String.format(Locale.US, "%f,%f", lat, lng));
		params.putString(KEY_V, Settings.getString("CONFIG_foursquare_date_verified"));
		request("venues/search", params, "GET", listener);
	}

	/**
	 * Needs both a token and a stored client ID equal to this instance's client key.
	 */
	public boolean isSessionValid() {
		return (getAccessToken() != null) && (accessTokenClientId.equals(mClientKey));
	}

	public String getAccessToken() {
		return accessToken;
	}

	private class RequestRunnable implements Runnable {

		private String mUrl;

		private Bundle mParams;

		private String mHttpMethod;

		private OnFoursquareRequestListener mListener;

		public RequestRunnable(String url, Bundle params, String httpMethod, OnFoursquareRequestListener listener) {
			mUrl = url;
			mParams = params;
			mHttpMethod = httpMethod;
			mListener = listener;
		}

		/**
		 * A response goes to onFoursquareRequestLoad; a MalformedURLException or IOException goes
		 * to onFoursquareRequestLoadFail with its message; with a null listener the result is
		 * dropped.
		 */
		public void run() {

			try {
				String resp = Util.openUrl(mUrl, mHttpMethod, mParams);
				if (mListener != null) {
					mListener.onFoursquareRequestLoad(resp);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onFoursquareRequestLoadFail(e.getMessage());
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onFoursquareRequestLoadFail(e.getMessage());
				}
			}
		}

	}

	/**
	 * Callbacks arrive on the request thread, not the UI thread; nothing in this class calls
	 * onFoursquareRequestBegin.
	 */
	public interface OnFoursquareRequestListener {

		public void onFoursquareRequestLoad(String response);

		public void onFoursquareRequestBegin();

		public void onFoursquareRequestLoadFail(String error);

	}
}
