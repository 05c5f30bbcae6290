/*
 * Posts either a confirmation code or an email and password as JSON to the attendee endpoint,
 * caches the JSON reply and reports the outcome to an OnGetAttendeesResultListener. getInstance
 * builds the class named by the "attendees_request_class" setting by reflection, so a subclass
 * with the same six-parameter constructor can take its place. onWrite supplies the body, onRead
 * checks the reply for a parse failure or a top-level "error" field before caching it, and
 * onFinish reports a failed request with "-2". Messages come from the sync_errors string array
 * loaded in the constructor.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnGetAttendeesResultListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MathUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAttendeesRequest extends JsonRequest {
	private static final String TAG = "GetAttendessRequest";
	private OnGetAttendeesResultListener mListener;
	private String[] mErrorCodes;
	/**
	 * Set to the first sync error message after an empty reply or a failed request.
	 */
	protected String error_message = "";

	public GetAttendeesRequest(Context context, String username,
			String password, String token, String requestId,
			OnGetAttendeesResultListener listener) {
		super(context, username, password, token, requestId);
		this.mListener = listener;
		Resources resources = context.getResources();
		// Index 0 is the generic message; syncErrors reads indices 0 to 6, so the array needs at
		// least seven entries for that lookup.
		this.mErrorCodes = resources.getStringArray(R.array.sync_errors);
	}
	
	/**
	 * Returns null when the configured class is missing, lacks the public constructor with these
	 * exact parameter types, or throws while being built; callers must handle null.
	 */
	public static GetAttendeesRequest getInstance(Context context, String username,
			String password, String token, String requestId,  OnGetAttendeesResultListener listener){
		GetAttendeesRequest request = null;
		String className = Settings.getString("attendees_request_class");
		
		try {
			Class requestClass = Class.forName(className);
			if(requestClass == GetAttendeesRequest.class){
				request = new GetAttendeesRequest(context, username, password, token, requestId, listener);
			} else {
				Constructor constructor = requestClass.getConstructor(Context.class, String.class, String.class, String.class, String.class, OnGetAttendeesResultListener.class);
				request = (GetAttendeesRequest) constructor.newInstance(context, username, password, token, requestId, listener);
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}	
		
		return request;
	}

	public OnGetAttendeesResultListener getListener() {
		return mListener;
	}

	protected String[] getmErrorCodes() {
		return mErrorCodes;
	}

	protected String buildJsonDoc(String username, String password, String token) {
		JSONObject json = new JSONObject();
		try {
			// A non-empty token wins: the body holds only "confirmation_code". With a null or
			// empty token, the body holds "email" and "password" instead.
			if(token != null && token.length() > 0){
				json.put("confirmation_code", token);
			} else {
				json.put("email", username);
				json.put("password", password);
			}
		} catch (JSONException e) {
			Logger.e("GetAttendessRequest.buildJsonDoc()", e.toString());
		}
		return json.toString();
	}
	
	protected String getSalt(){
		String salt = getContext().getString(R.string.sync_salt);
		// When the configured salt equals the "random" resource text, a new 10-character random
		// string is returned on each call.
		if(salt.equals(getContext().getString(R.string.random))){
			salt = MathUtil.random_string(10);
		} 
		return salt;
	}
	
	@Override
	public String uri() {
		// A URI from the base request takes priority; the "API_attendee_url" setting is only the
		// fallback.
		return super.uri() != null ? super.uri() : Settings.getString("API_attendee_url");
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		// Basic auth is added only when both the username and the password resources are
		// non-empty.
		if(!getContext().getString(R.string.sync_http_auth_username).equals("")
				 && !getContext().getString(R.string.sync_http_auth_password).equals("") ){
			this.set_basic_auth(conn, getContext().getString(R.string.sync_http_auth_username), 
					getContext().getString(R.string.sync_http_auth_password) );
		}
		// The base result is discarded and false is returned in every case.
		return false;
	}

	@Override
	protected Object onWrite() throws IOException {
		return buildJsonDoc(getUsername(), getPassword(), getToken());
	}

	@Override
	protected void onRead(HttpURLConnection conn) throws IOException {
		String jsonReceived = this.readString(conn);
		if(jsonReceived.length() > 0){
			JSONObject object;
			try {
				object = new JSONObject(jsonReceived);
			} catch (JSONException e) {
				e.printStackTrace();
				if(mListener != null){
					// A reply that is not valid JSON is reported with code "-1" and no message.
					mListener.onGetAttendeesFail("-1", null);
				}
				return;
			}
			try {
				// getString throws when the key is absent, so reaching the catch means there is no
				// top-level error; a present value is passed to the listener as the failure code.
				String error = object.getString("error");
				if(error != null){
					if(mListener != null){
						mListener.onGetAttendeesFail(error, null);
					}
					return;
				}
			} catch (JSONException e) {
				// We do nothing, as no "error" field in the top level json string suggests everything is fine
			}
			// The reply is cached under the request URL, and success is reported only if that save
			// worked.
			boolean result = saveStringToCache(getContext(), jsonReceived, this.getRequestUrl());
			if(mListener != null){
				if(result){
					mListener.onGetAttendeesSuccess();
				} else {
					// Records that the cache write failed before reporting "-1".
					Prefs.getInstance(getContext()).put("attd_sync_was_cache_good", false);
					mListener.onGetAttendeesFail("-1", null);
				}
			}
		} else {
			Log.d(TAG, "Empty response");
			// An empty body is reported with the generic message at index 0 as the code.
			error_message = mErrorCodes[0];
			if(mListener != null){
				mListener.onGetAttendeesFail(error_message, null);
			}
		}
	}
	
	@Override
	protected void onFinish(boolean success) {
		// Only failure is handled here, with code "-2" plus the generic message; success and reply
		// errors are reported from onRead.
		if(!success){
			Log.d(TAG, "No network connection");
			error_message = mErrorCodes[0];
			if(mListener != null){
				mListener.onGetAttendeesFail("-2", error_message);
			}	
		}
	}
	
	// Maps a numeric sync error code to its message from the error array
	private static String syncErrors(String jsonReceived, String[] error_codes ) {
        // Stays 0 when parsing fails, so a non-numeric input such as "abc" gets the generic
        // message at index 0.
        int error_code = 0;
        try {
            error_code = Integer.parseInt(jsonReceived);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        String message;
        // Codes -1 to -6 map to the same index by absolute value, so "-3" gives entry 3; any other
        // number falls back to entry 0.
        switch ( error_code ) {
            case -1:
                message = error_codes[1];
                break;
            case -2:
                message = error_codes[2];
                break;
            case -3:
                message = error_codes[3];
                break;
            case -4:
                message = error_codes[4];
                break;
            case -5:
                message = error_codes[5];
                break;
            case -6:
                message = error_codes[6];
                break;
            default:
                message = error_codes[0];
        }
        return message;
    }
	
	/**
	 * Saves the string to the cache file and records the update time. Returns true on success.
	 */
	@Override
	protected boolean saveStringToCache(Context context, String value,
			String filename) {
		// On success, the save time in milliseconds is stored under "lastUpdate" plus the MD5 of
		// the filename, giving one timestamp per cached URL.
		if(super.saveStringToCache(context, value, filename) ){
			Prefs.getInstance(getContext()).put("lastUpdate"+MathUtil.md5(filename), 
	    			String.valueOf(System.currentTimeMillis()));
			return true;
		}
		return false;
	}
}
