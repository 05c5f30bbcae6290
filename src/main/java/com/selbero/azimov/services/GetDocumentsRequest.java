/*
 * Static helpers that fetch a document as a PDF through FileCacher, first making sure a sync token
 * is present and fresh when an authorization URL is configured. Building the URL, parsing the
 * document list and handling load errors go through reflection: static methods named
 * getUrlReflect, getDocReflect and onResourceLoadErrorReflect are looked up on the class named by
 * "CONFIG_get_documents_class", which defaults to this class. Any reflection failure is printed
 * and gives null, or no dialog. In run, each branch either calls loadDoc or tells the cache
 * listener that the load failed, the refresh branch doing so from its callback.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.interfaces.OnFileDownloadingListener;
import com.selbero.azimov.model.Doc;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class GetDocumentsRequest{
	protected static final String TAG = "GetDocumentsRequest";
	
	
	/**
	 * Without an authorization URL, the document is loaded directly. With one, a stored token is
	 * needed: an expired token is refreshed online first, and a missing token sends an online user
	 * to the attendee authentication screen.
	 */
	public static void run(final Activity activity, final String confId, final String eventId, final Doc doc, final FileCache.Listener listener, final OnFileDownloadingListener onFileDownloadingListener){
		
		if(!TextUtils.isEmpty(Settings.getString("API_authorize_url"))){
			if(!TextUtils.isEmpty(PrefsGlobal.getInstance(activity).get("Sync_token", "") )){
				if(NetworkUtil.isInternetConnected(activity)){
					// The expiry is a millisecond time; the default of 0 makes a missing expiry
					// count as expired.
					long tokenExpires = PrefsGlobal.getInstance(activity).get("Sync_token_expires", 0l);
					// For example, an expiry of 1000 with the current time at 2000 triggers a
					// refresh before loading.
					if(System.currentTimeMillis() > tokenExpires){
						SyncRefreshTokenRequest.run(activity, new IOnFinishListener() {
							public void onFinish(boolean success) {
								if(success){
									loadDoc(activity, confId, eventId, doc, listener,onFileDownloadingListener);
								} else {
									activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class) );
									// After a failed refresh, the listener receives a failed load
									// with null resources and an empty message.
									listener.resourceLoaded(null, null, "", false);
								} 
							}
						});
					} else {
						loadDoc(activity, confId, eventId, doc, listener, onFileDownloadingListener);
					}
				} else { //there is no connection, but may be file exists in cache
					// Going offline still loads, so that a cached copy can be served.
					loadDoc(activity, confId, eventId, doc, listener, onFileDownloadingListener);
				}
			} else {
				if(NetworkUtil.internetConnected(activity)){
					activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class) );
				} 
				// The listener is told the load failed whether or not the authentication screen
				// was opened.
				listener.resourceLoaded(null, null, "", false);
			}
		} else {
			loadDoc(activity, confId, eventId, doc, listener, onFileDownloadingListener);
		}		
	}
	public static void onResourceLoadError(Activity activity, String errorMsg) {
        try {
        	String configClass = Settings.getString("CONFIG_get_documents_class", "com.selbero.azimov.services.GetDocumentsRequest");
        	Class<?> requestClass = Util.getClassFromString(configClass);
        	Method createRequestMethod = requestClass.getMethod("onResourceLoadErrorReflect", Activity.class, String.class);
            // The null receiver means the looked-up method must be static.
            createRequestMethod.invoke(null, activity, errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void onResourceLoadErrorReflect(Activity activity, String errorMsg){
        // Offline, no dialog is shown, since the failure may just be the lack of a connection.
        if(NetworkUtil.internetConnected(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.eventdetail_doc_permission_required_title)
                    .setMessage(R.string.eventdetail_doc_permission_required)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        }
	}
	
	private static String getUrl(final String confId, final String eventId, final Doc doc){
		String url = null;
		try {
        	String configClass = Settings.getString("CONFIG_get_documents_class", "com.selbero.azimov.services.GetDocumentsRequest");
        	Class<?> requestClass = Util.getClassFromString(configClass);
        	Method createRequestMethod = requestClass.getMethod("getUrlReflect", String.class, String.class, Doc.class);
            url = (String) createRequestMethod.invoke(null, confId, eventId, doc);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return url;
	}
	
	private static String getUrlReflect(final String confId, final String eventId, final Doc doc) {
		return null;
	}
	private static void loadDoc(final Context context, final String confId, final String eventId, final Doc doc, final FileCache.Listener fileListener, final OnFileDownloadingListener onFileDownloadingListener){
		String uri = getUrl(confId, eventId, doc);
		// A null URI from a failed lookup is passed on to FileCacher as it is.
		FileCacher.loadPdf(context, uri, true, doc.getName(), fileListener, onFileDownloadingListener);
	}
	
	public static boolean exists(Context context, final String confId, final String eventId, final Doc doc){
		String uri = getUrl(confId, eventId, doc);
		// Builds a cacher with the same URI, the "pdf" extension and the document name, and asks
		// it whether that file is present.
		FileCacher cacher = new FileCacher(context, uri, true, "pdf", doc.getName());
		return  cacher.exists();
	}
	
	public static ArrayList<Doc> getDocs(String data){
		ArrayList<Doc> list = null;
		try {
        	String configClass = Settings.getString("CONFIG_get_documents_class", "com.selbero.azimov.services.GetDocumentsRequest");
        	Class<?> requestClass = Util.getClassFromString(configClass);
        	Method getDocMethod = requestClass.getMethod("getDocReflect", String.class);
            // Unchecked cast; the reflected method must return an ArrayList of Doc, or null.
            list = (ArrayList<Doc>) getDocMethod.invoke(null, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return list;
	}
	
	private static ArrayList<Doc> getDocReflect(String data){
		return null;
	}
}
