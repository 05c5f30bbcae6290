package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.MathUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for favorite sync requests. Subclasses supply the user document, read server errors out of
 * a parsed reply and store the returned favorites.
 */
public abstract class AbsSyncFavPushPullReq extends HttpRequest {

	protected static final String TAG = "sync";

	
	protected static final String USER_AGENT = "ASIHTTPRequest";

	protected Context mContext;
	protected Prefs mPrefs;
	protected ResultListener mListener;
	protected String mUsername;
	protected String mPassword;
	protected boolean mIsPost;
	protected boolean mToPush;


	/**
	 * These are read once, when the class loads, from Model.CONTEXT. Model.CONTEXT must be set
	 * before this class is first used.
	 */
	protected static final String HTTP_AUTH_USERNAME = Model.CONTEXT.getString(R.string.sync_http_auth_username);
	protected static final String HTTP_AUTH_PASSWORD = Model.CONTEXT.getString(R.string.sync_http_auth_password);

	
	public AbsSyncFavPushPullReq(Context context, ResultListener lis, boolean isPost, boolean toPush) {
		mContext = context;
		mListener = lis;
		mPrefs = Prefs.getInstance(context);
		mUsername = mPrefs.get("fav_sync_username", "");
		mPassword = mPrefs.get("fav_sync_password", "");
		mIsPost = isPost;
		mToPush = toPush;
	}

	
	// abstract methods to override
	protected abstract String checkErrors(JSONObject jso_content);
	protected abstract boolean saveFavorites(JSONObject jso_content);
	protected abstract String getUserDoc();
	
	
	/**
	 * Returns the configured sync salt, or a random one if the salt is configured as random.
	 */
	protected static String getSalt() {
		String mSalt = Model.CONTEXT.getString(R.string.sync_salt);
		// If the configured salt equals the "random" resource string, every call returns a new
		// 10-character random string.
		if (mSalt.equals(Model.CONTEXT.getString(R.string.random))) mSalt = MathUtil.random_string(10);
		return mSalt;
	}

	
	/**
	 * get array of error codes
	 */
	protected String[] getErrorCodes() {
		return mContext.getResources().getStringArray(R.array.sync_errors);
	}
	

	@Override
	public String uri() {
		String uri = Settings.getString("API_favorite_sync_set_url");
		// A GET carries the user document in the URI. A POST sends it as the body from onWrite.
		if (!mIsPost) {
			//add param value
			String getContent = getUserDoc();
			if (!TextUtils.isEmpty(getContent)) {
				uri += getContent;
			}
		}
		Log.d(TAG, "request uri: " + uri);
		return uri;
	}

	
	@Override
	protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
		super.onSendHeaders(conn);
		conn.setRequestProperty("User-Agent", USER_AGENT);
		conn.setRequestProperty("Content-Type", "application/json");
		//setting authentication
		if(!TextUtils.isEmpty(HTTP_AUTH_USERNAME) && !TextUtils.isEmpty(HTTP_AUTH_PASSWORD)) {
			// Basic auth is added only when both the configured username and password are
			// non-empty.
			set_basic_auth(conn, HTTP_AUTH_USERNAME, HTTP_AUTH_PASSWORD);
		}
		return false;
	}

	
	@Override
	protected Object onWrite() throws IOException {
		// A GET returns no body content here, because its document already went into the URI.
		Log.i(TAG, "onWrite");
		//in case of POST method> send user data in JSON format
		String mContent = (mIsPost ? getUserDoc() : null);
		return mContent;
	}

	
	@Override
	protected void onRead(HttpURLConnection conn) throws IOException {
		Log.i(TAG, "onRead");
		JSONObject jso_content = null;

		// populates the string with response
		String jsonReceived = readString(conn);

		if (jsonReceived.length() > 0) {
			Log.d(TAG + ".onRead", jsonReceived);

			// creates JSON object
			try {
				// A reply that is not a JSON object is treated as a bare numeric error code. See
				// syncErrors.
				jso_content = new JSONObject(jsonReceived);
			} catch (JSONException e) {
				e.printStackTrace();

				// create error message
				String error_message = syncErrors(jsonReceived, getErrorCodes());

				// notifies listener that the synchronization has failed
				mListener.onFailure(error_message);

				return;
			}
			// checks for errors from server in content
			String errorMsgInContent = checkErrors(jso_content);
			// A non-empty message from checkErrors ends the sync as a failure. saveFavorites runs
			// only when that message is empty.
			if (!TextUtils.isEmpty(errorMsgInContent)) {
				//error from server for user account or data (checkLogin)
				mListener.onFailure(errorMsgInContent);

			} else {
				//data fetched from to server is good > save it in db (saveFavorites)
				boolean returnValue = saveFavorites(jso_content);

				if (returnValue) {
					// notifies listener that the synchronization has succeeded
					mListener.onSuccess(null);
				} else {
					// notifies listener that the synchronization has failed
					mListener.onFailure(mContext.getString(R.string.sync_error));
				}
			}
		} else {
			// An empty reply reports the first entry of sync_errors.
			Log.d(TAG, "Empty response");
			// create error message
			String error_message = getErrorCodes()[0];

			// notifies listener that the synchronization has failed
			mListener.onFailure(error_message);
		}
	}

	
	@Override
	protected void onFinish(boolean success) {
		// check if some connectivity problems occurred
		if (!success) {
			// notifies listener of network connectivity problems
			Log.d(TAG, "No network connection");
			// Only failure is reported here. Success and server errors are reported from onRead.
			mListener.onFailure(mContext.getString(R.string.internet_connection_error));
		}
	}

	
	// parse the input message to retrieve the error code
	protected String syncErrors(String jsonReceived, String[] error_codes) {
		String s = null;
		// Input that does not parse stays 0 and falls to entry 0. Codes -1 to -6 map to entries 1
		// to 6, so "-3" gives error_codes[3]. The array needs at least 7 entries.
		int error_code = 0;
		try {
			error_code = Integer.parseInt(jsonReceived);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (error_code) {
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

}
