/*
 * Queues a seats request for a conference event after the same token checks used for documents.
 * run checks the authorization URL, the stored token and its expiry, and either refreshes the
 * token or opens the attendee authentication screen. reflect then calls a static createRequest on
 * the class named by "CONFIG_getseats_class", and this class's createRequest adds a new
 * GetSeatsRequest to HttpQueue. The request goes to the "API_get_seats_url" setting with a JSON
 * content type.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public class GetSeatsRequest extends HttpRequest {
	protected static final String TAG = "GetSeatsRequest";
	protected Activity mActivity;
	protected String mConfId;
	protected String mEventId;
	protected OnSeatsResultsListener mListener;
	
	/**
	 * With a token but no connection, nothing is done and the listener gets no call; a failed
	 * refresh or a missing token only opens the authentication screen.
	 */
	public static void run(final Activity activity, final String confId, final String eventId, final OnSeatsResultsListener listener){
		if(!TextUtils.isEmpty(Settings.getString("API_authorize_url"))){
			if(!TextUtils.isEmpty(PrefsGlobal.getInstance(activity).get("Sync_token", "")) ){
				if(NetworkUtil.isInternetConnected(activity)){
					long tokenExpires = PrefsGlobal.getInstance(activity).get("Sync_token_expires", 0l);
					if(System.currentTimeMillis() > tokenExpires){
						SyncRefreshTokenRequest.run(activity, new IOnFinishListener() {
							public void onFinish(boolean success) {
								if(success){
									reflect(activity, confId, eventId, listener);
								} else {
									activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class) );
								} 
							}
						});
					} else {
						reflect(activity, confId, eventId, listener);
					}
				} 
			} else {
				if(NetworkUtil.internetConnected(activity)){
					activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class) );
				} 
			}
		} else {
			reflect(activity, confId, eventId, listener);
		}		
	}
    private static void reflect(Activity activity, String confId, String eventId, OnSeatsResultsListener listener){

        try {
            String configClass = Settings.getString("CONFIG_getseats_class", "com.selbero.azimov.services.GetSeatsRequest");
            Class<?> requestClass = Util.getClassFromString(configClass);
            // Public methods are looked up first, then a createRequest declared on the configured class
            // itself. It must be static and take these four parameter types.
            Method createRequestMethod;
            try {
                createRequestMethod = requestClass.getMethod("createRequest", Activity.class, String.class, String.class, OnSeatsResultsListener.class);
            } catch (NoSuchMethodException ex) {
                // setAccessible is needed because the declared method may be private, as
                // createRequest is in this class.
                createRequestMethod = requestClass.getDeclaredMethod("createRequest", Activity.class, String.class, String.class, OnSeatsResultsListener.class);
                createRequestMethod.setAccessible(true);
            }
            // Errors, including ones thrown inside createRequest, are printed, and the listener is
            // not called.
            createRequestMethod.invoke(null, activity, confId, eventId, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	private static void createRequest(Activity activity, String confId, String eventId, OnSeatsResultsListener listener){
		// Adding to the shared queue hands the request to HttpQueue instead of running it on the
		// calling thread.
		HttpQueue.addTask(new GetSeatsRequest(activity, confId, eventId, listener) );
	}
	
	public GetSeatsRequest(Activity activity, String confId, String eventId, OnSeatsResultsListener listener){
		mActivity = activity;
		mConfId = confId;
		mEventId = eventId;
		mListener = listener;
	}

	@Override
	public String uri() {
		return Settings.getString("API_get_seats_url");
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		 super.onSendHeaders(conn);
		// Base headers are set first, then the JSON content type; the base result is ignored and
		// false is returned.
		conn.setRequestProperty("Content-Type", "application/json");
		return false;
	}

	@Override
	protected void onRead(HttpURLConnection conn) throws IOException {

	}
	
	@Override
	protected void onFinish(boolean success) {
	}
	
	/**
	 * Receives an integer seats result.
	 */
	public interface OnSeatsResultsListener{
		void OnResult(int result);
	}

}
