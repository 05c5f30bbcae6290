/*
 * HTTP request that syncs favorites: onWrite sends the user's email and password, or a
 * confirmation code, together with the serials of the active favorite events as JSON. uri posts to
 * the set URL when there are active favorites and to the get URL otherwise. onRead maps a non-JSON
 * reply to a localized error via syncErrors, or replaces the local favorites with the server's
 * list in one of two response layouts chosen by a boolean resource, then tells the optional
 * listener.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFavoriteSyncResulListener;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MathUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSyncRequest extends HttpRequest {

	private static final String TAG = "FavoriteSyncRequest";

	private Context mContext ;
	private OnFavoriteSyncResulListener mListener = null;
	protected String error_message = "";

	private static final String USER_AGENT = "ASIHTTPRequest";

	private String[] mErrorCodes;

	private String mUsername;
	private String mPassword;
	private String mToken;

	
	public FavoriteSyncRequest(Context context,
							String name, 
							String pwd, 
							String conf, 
							OnFavoriteSyncResulListener lis) {
		
		this.mContext = context;
		this.mListener = lis;
		mErrorCodes = mContext.getResources().getStringArray(R.array.sync_errors);
		mUsername = name;
		mPassword = pwd;
		mToken = conf;
		
	}

	
	/**
	 * Example with confirmation code "abc" and favorites "12" and "34":
	 * {"UserDoc":{"confirmation_code":"abc","events":[{"serial":"12"},{"serial":"34"}]}}; with no
	 * active favorites the "events" key is left out.
	 */
	protected String buildJsonDoc(String email, String password, String token) {
		
		JSONObject jso_doc = new JSONObject();
		JSONObject jso_user = new JSONObject();
					
		// builds the JSON document
		try {
			// The branch depends on the mToken field, not on the token argument; both hold the
			// same value when called from onWrite.
			if(mToken != null){
				jso_user.put("confirmation_code", token);
			}else{
				jso_user.put("email", email);
				jso_user.put("password", password);
				
			}

			if(EventFavorites.getActiveEventsCount(mContext) > 0){
				JSONArray jsa_events = new JSONArray();
				String[] eventsOriginalSerial = EventFavorites.getActiveEventsOriginalSerial(mContext);
				for (String eventOriginalSerial  : eventsOriginalSerial) {
					JSONObject event = new JSONObject();
					
					try {
						event.put("serial", eventOriginalSerial);
						jsa_events.put(event);
					} catch (Exception e) {
						Logger.e(TAG + ".buildJsonDoc()", e.toString());
					}
				}
				
				jso_user.put("events", jsa_events);
			}
			jso_doc.put("UserDoc", jso_user);
		} catch (JSONException e) {
			Logger.e(TAG + ".buildJsonDoc()", e.toString());
		}

		return jso_doc.toString() ;
	}

	protected String getSalt() {
		String mSalt = mContext.getString(R.string.sync_salt);
		if (mSalt.equals(mContext.getString(R.string.random))) mSalt = MathUtil.random_string(10);
		return mSalt;
	}
	
	
	@Override
	public String uri() {
		// The same count decides the request body: with favorites the events list goes to the set
		// URL, without them the request reads from the get URL.
		if(EventFavorites.getActiveEventsCount(mContext) > 0){
			return Settings.getString("API_favorite_sync_set_url");
		} else {
			return Settings.getString("API_favorite_sync_get_url");
		}
	}

	@Override
	protected boolean onSendHeaders(HttpURLConnection conn)	throws IOException {
		super.onSendHeaders(conn);
		conn.setRequestProperty("User-Agent", USER_AGENT);
		conn.setRequestProperty("Content-Type", "application/json");
		//setting authentication
		if( !(mContext.getString(R.string.sync_http_auth_username).equals("")) 
			&& !(mContext.getString(R.string.sync_http_auth_password).equals(""))){
			set_basic_auth(conn, 
					mContext.getString(R.string.sync_http_auth_username), 
					mContext.getString(R.string.sync_http_auth_password));
		}
		return false;
	}

	@Override
	protected Object onWrite() throws IOException {
		Log.i(TAG, "onWrite");
		
		// Credentials were fixed in the constructor, so each write rebuilds the body from the
		// current favorites.
		String mContent = buildJsonDoc(mUsername, mPassword, mToken);
		return mContent;
	}

	@Override
	protected void onRead(HttpURLConnection conn) throws IOException {
		Log.i(TAG, "onRead");
		// initializes  JSON object
		JSONObject jso_content = null;
	
		// populates the string with response
		String jsonReceived = readString(conn);
	
		// An empty body counts as failure and is reported with the first error string.
		if(jsonReceived.length() > 0){
			Log.d(TAG+".onRead", jsonReceived);
	
			// creates JSON object
			try {
				jso_content = new JSONObject(jsonReceived);
			} catch (JSONException e) {
				e.printStackTrace();
	
				// create error message
				error_message = syncErrors(jsonReceived, mErrorCodes);	
				
				// The listener is optional; with none, results are only logged and stored in
				// error_message.
				if(mListener != null){
					// notifies listener that the synchronization has failed
					mListener.onFavoriteSyncFail(error_message);
				}
				return;
			}
	
			// Parsed JSON becomes a success only when saveFavorites returns true; a false result
			// is reported with a null message.
			boolean returnValue = saveFavorites(jso_content, mUsername);
			if(mListener != null){
				if(returnValue){
					// notifies listener that the synchronization has succeeded
					mListener.onFavoriteSyncSuccess();
	
				}else{
					// notifies listener that the synchronization has failed
					mListener.onFavoriteSyncFail(null);
				}
			}
		} else{
			
			Log.d(TAG, "Empty response");
			// create error message
			error_message = mErrorCodes[0];	
			
			if(mListener != null){
				// notifies listener that the synchronization has failed
				mListener.onFavoriteSyncFail(error_message);
			}
		}
	}

	@Override
	protected void onFinish(boolean success) {
		// check if some connectivity problems occurred
		if(EventFavorites.getActiveEventsCount(mContext)==0 || !success){
			// record the network error
			Log.d(TAG, "No network connection");
			// Only records the error; the listener is not notified here.
			error_message = mErrorCodes[0];	
		}
	}

	// parse the input message to retrieve the error code
	private static String syncErrors(String jsonReceived,String[] error_codes){
		String s = null;
		int error_code = 0;
	
		try {
			error_code = Integer.parseInt(jsonReceived);
		}catch(Exception e){
			e.printStackTrace();
		}
	
		// The server signals errors as a bare number: "-3" maps to error_codes[3], while text that
		// is not a number leaves error_code at 0 and, like any value outside -1 to -6, falls to
		// error_codes[0].
		switch(error_code){
		case -1:
			s = error_codes[1];
			break;
		case -2:
			s = error_codes[2];
			break;
		case -3:
			s = error_codes[3];
			break;
		case -4:
			s = error_codes[4];
			break;
		case -5:
			s = error_codes[5];
			break;
		case -6:
			s = error_codes[6];
			break;
		default:
			s = error_codes[0];
			break;
		}
	
		return s;
	}
	
	
	
	
	private boolean saveFavorites(JSONObject jso_content, String username){
		boolean isSuccess = true;
		JSONArray jsa_favorites;
		if(jso_content!=null){
			
			// The boolean resource picks the response layout: a flat object of serials, or a
			// UserDoc with email and an events array.
			if ( mContext.getResources().getBoolean(R.bool.favorite_sync_no_user_doc_list_of_serials)) {
				// removes all favorites then re-adds the ones coming from the server
				try {
					favorites(jso_content);
				} catch (JSONException e) {
					Logger.e(TAG + ".SyncFavourites.saveFavorites()", e.toString());
					isSuccess = false;
				}				
			} else {
				try {
					// A missing UserDoc, email or events key throws JSONException, which makes the
					// method return false.
					JSONObject jso_user = jso_content.getJSONObject("UserDoc");
					String email = jso_user.getString("email") ;
					jsa_favorites = jso_user.getJSONArray("events");
					
					int nEvents = jsa_favorites.length();
					// Favorites are replaced only when the returned email matches the username
					// sent; an empty events array keeps the local favorites unchanged.
					if(jsa_favorites != null && email.equals(username)) {
						// clean favorites
						if(nEvents > 0) {
							// All local favorites are cleared before the server list is applied,
							// so the server list fully replaces them.
							EventFavorites.removeAllEvents(mContext);
							// apply favorites
							int[] requestList = new int[nEvents];
							for(int ii=0; ii<nEvents; ii++) {
								JSONObject jso_favorite = jsa_favorites.getJSONObject(ii);
								int serial = jso_favorite.getInt("serial");
								requestList[ii] =  serial;
							}
	
							EventFavorites.addEventsFromSync(mContext, requestList);
						}
					}
				} catch (JSONException e) {
					Logger.e(TAG + ".SyncFavourites.saveFavorites()", e.toString());
					isSuccess = false;
				}
			}
		} else {
			isSuccess = false;
		}
		
		return isSuccess;
	}

	private void favorites(JSONObject events) throws JSONException {
		
        // Every top-level value is read as an int serial: {"a":12,"b":34} gives [12, 34], and a
        // non-integer value throws before any favorite is removed.
        Iterator<?> keys = events.keys();
               
        int[] serials = new int[events.length()];
        
        int nth = 0;
        
        while( keys.hasNext() ) {
        		String element = (String ) keys.next();
            
            serials[nth++] = events.getInt(element);

        }

        // Removal follows the complete read, so a parse failure leaves the old favorites in place.
        EventFavorites.removeAllEvents(mContext);
        EventFavorites.addEventsFromSync(mContext, serials);
        
	}
	
}
