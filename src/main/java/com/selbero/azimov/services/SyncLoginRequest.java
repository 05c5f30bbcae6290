package com.selbero.azimov.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle authentication with the sync service.
 */
public class SyncLoginRequest extends XomoApiHttpRequest {

    protected static final String TAG = "SyncLoginRequest";

    protected final Context mContext;
    protected OnSyncLoginRequest mOnSyncLoginRequest;
    protected String mUsername;
    protected String mPassword;
    protected boolean mSilent;
    protected SharedPreferences mDefaultPrefs;

    private ProgressDialog mLoginDialog;
    private final Activity mActivity;

    /**
     * Run the login request service with the specified arguments.
     * @param activity the activity.
     * @param onSyncLoginRequest the login request listener
     * @param username the username.
     * @param password the password.
     * @param silent is the login silent.
     */
    public static void run(Activity activity, OnSyncLoginRequest onSyncLoginRequest, 
                           String username, String password, boolean silent) {
        if (NetworkUtil.isInternetConnected(activity)) {
            try {
                String className = Settings.getString("CONFIG_favorite_sync_login_class",
                        "com.selbero.azimov.services.SyncLoginRequest");
                Class<?> SyncLoginRequestClass = Util.getClassFromString(className);
                Method syncLoginRequest_createRequest = SyncLoginRequestClass.getDeclaredMethod("createRequest", 
                                                                                                Activity.class, 
                                                                                                OnSyncLoginRequest.class, 
                                                                                                String.class, 
                                                                                                String.class, 
                                                                                                boolean.class);
                syncLoginRequest_createRequest.invoke(null, activity, onSyncLoginRequest, username, password, silent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!silent) {
            Crouton.showText(activity, R.string.internet_connection_error, Style.ALERT);
        }
    }

    /**
     * Create a new login request.
     * @param activity the activity.
     * @param onSyncLoginRequest  the login request listener.
     * @param username the username.
     * @param password the password.
     * @param silent is the login silent
     */
    private static void createRequest(Activity activity, OnSyncLoginRequest onSyncLoginRequest, 
                                      String username, String password, boolean silent) {
        HttpQueue.addTask(new SyncLoginRequest(activity, onSyncLoginRequest, username, password, silent));
    }
    
    
    /**
     * The on my schedule request finished callback
     */
    public interface OnSyncLoginRequest {

        public void onFullyFinished(boolean loginSuccess);

        public void onNetworkError();
    }

    /**
     * Create a new my schedule auth request
     */
    public SyncLoginRequest(Activity activity, OnSyncLoginRequest onSyncLoginRequest) {
        mContext = activity;
        mActivity = activity;
        mOnSyncLoginRequest = onSyncLoginRequest;
        mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }
    
    /**
     * Sync login request.
     * @param activity the activity
     * @param onSyncLoginRequest the login request call back.
     * @param username the username.
     * @param password the password.
     * @param silent is the login silent.
     */
    public SyncLoginRequest(Activity activity, OnSyncLoginRequest onSyncLoginRequest, String username, String password, boolean silent) {
        this(activity, onSyncLoginRequest);
        this.mUsername = username;
        this.mPassword = password;
        // the dialog is only shown for non-silent logins
        this.mLoginDialog = new ProgressDialog(activity);
        this.mLoginDialog.setTitle("");
        this.mLoginDialog.setMessage(activity.getString(R.string.login_check));
        this.mLoginDialog.setIndeterminate(true);
        this.mLoginDialog.setCancelable(false);
        this.mSilent = silent;
        if (!silent) {
            mLoginDialog.show();
        }
    }

    @Override
    public String uri() {
        return Settings.getString("API_authorize_url");
    }

    /**
     * Called when writing the post data during the request, return the post data
     */
    @Override
    protected Object onWrite() throws IOException {

        JSONObject json = new JSONObject();
        try {
            json.put("username", mUsername);
            
            String salt = Settings.getString("API_authentication_salt");

            // add a salt/hash to the password for added security if requested
            if (!TextUtils.isEmpty(salt)) {
                json.put("password", MathUtil.md5(mPassword + salt));
                json.put("salt", salt);
            } else {
                json.put("password", mPassword);
            }
        } catch (JSONException e) {
            Logger.e("SyncLoginRequest.onWrite()", e.toString());
        }

        return json.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.services.HttpRequest#onRead(java.net.HttpURLConnection)
     */
    @Override
    protected void onRead(HttpURLConnection conn) throws IOException {
        String errorResponse = errorResponse();

        if (TextUtils.isEmpty(errorResponse)) {
            final String jsonString = readString(conn);

            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.getString("status").equals("success")) {

                    // parse token values
                    String token = json.getString("token");
                    long expiresInSeconds = json.getLong("expires_in");
                    long tokenExpires = System.currentTimeMillis() + (expiresInSeconds * 1000);
                    String refreshToken = json.getString("refresh_token");
                    PrefsGlobal.getInstance(mContext).getSharedPrefs().edit()
                            .putString("Sync_username", mUsername)
                            .putString("Sync_token", token)
                            .putLong("Sync_token_expires", tokenExpires)
                            .putString("Sync_refresh_token", refreshToken).commit();
                    onFullyFinished(true);
                } else {
                    // the server's reason is shown (the string resource when it gives none)
                    String message = json.optString("message", null);
                    onFullyFinished(false, message);
                    Log.e(TAG, "failed=" + message);
                }
            } catch (JSONException e) {
                Log.e(TAG, "onRead()", e);
                onFullyFinished(false);
            }
        } else {
            try {
                JSONObject json = new JSONObject(errorResponse);
                String message = json.getString("message");
                Log.i(TAG, "failed=" + message);
            } catch (JSONException e) {
                Log.i(TAG, "failed=" + errorResponse);
            }
            onFullyFinished(false);
        }

    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.services.HttpRequest#onFinish(boolean)
     */
    @Override
    protected void onFinish(boolean success) {
        if (!success) {
            if (getErrorCode() == 401) {
                // Auth failure
                onFullyFinished(false);
            } else {
                onNetworkError();
            }
        }
    }

    /**
     * Notify the call back that the login request has finished fully.
     * @param success was the login and request successful
     */
    protected void onFullyFinished(boolean success) {
        onFullyFinished(success, null);
    }

    /**
     * Notify the call back that the login request has finished fully.
     * @param success was the login and request successful
     */
    protected void onFullyFinished(final boolean success, final String toastString) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                    }
                    mOnSyncLoginRequest.onFullyFinished(success);
                    if (!mSilent) {
                        String text = toastString;
                        if (text == null) {
                            text = success ? mContext.getString(R.string.Login_successful) : mContext.getString(R.string.login_password_error);
                        }
                        if (success) {
                            Crouton.showText(mActivity, text, Style.INFO);
                        } else {
                            Crouton.showText(mActivity, text, Style.ALERT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Notify the call back that there was a network error attempting to complete
     * the login request.
     */
    protected void onNetworkError() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                    }
                    mOnSyncLoginRequest.onNetworkError();
                }
            });
        }
    }
}
