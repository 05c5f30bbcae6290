/*
 * Exchanges the saved sync refresh token for a new access token and reports the outcome to an
 * IOnFinishListener. run chooses the request class by reflection from a setting, and createRequest
 * queues an instance on HttpQueue. The request posts JSON built from the saved refresh token and
 * the pid. On success, onRead stores the returned token, its expiry time and the next refresh
 * token in PrefsGlobal before reporting. Results reach the listener on the activity's UI thread,
 * and only while that activity is not finishing.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRefreshTokenRequest extends XomoApiHttpRequestWithToken {
    
    protected static final String TAG = "SyncRefreshTokenRequest";

    protected final Activity mActivity;

    /**
     * Receives true after a token is saved, and false after a rejection, an unparsable body or a
     * failed request; it is never called while the activity is null or finishing.
     */
    private IOnFinishListener mOnFinishListener;


    /**
     * Run the refresh token request service with the specified arguments.
     * @param activity the activity.
     * @param onFinishListener the finish listener to notify.
     */
    public static void run(Activity activity, final IOnFinishListener onFinishListener) {
        // The configured class must declare a static createRequest(Activity, IOnFinishListener),
        // which is invoked with a null receiver.
        try {
            String className = Settings.getString("CONFIG_favorite_sync_refreshtoken_class",
                    "com.selbero.azimov.services.SyncRefreshTokenRequest");
            Class<?> SyncRefreshRequestClass = Util.getClassFromString(className);
            Method syncRefreshRequest_createRequest = SyncRefreshRequestClass.getDeclaredMethod("createRequest", Activity.class, IOnFinishListener.class);
            syncRefreshRequest_createRequest.invoke(null, activity, onFinishListener);
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup or the invocation fails, a request of this class is queued directly,
            // so a refresh is still attempted.
            createRequest(activity, onFinishListener);
        }
    }


    /**
     * Create a new sync refresh request.
     * @param activity the activity.
     * @param onFinishListener the finish listener to notify.
     */
    private static void createRequest(Activity activity, final IOnFinishListener onFinishListener) {
        HttpQueue.addTask(new SyncRefreshTokenRequest(activity, onFinishListener));
    }


    /**
     * Constructor for the sync refresh token request.
     * @param activity the activity.
     * @param onFinishListener the finish listener to notify.
     */
    public SyncRefreshTokenRequest(Activity activity, final IOnFinishListener onFinishListener) {
        super(activity);
        this.mActivity = activity;
        this.mOnFinishListener = onFinishListener;
    }

    @Override
    public String uri() {
        // The authorize URL is preferred; the share-my-schedule auth URL is used only when that
        // setting is empty.
        String uri = Settings.getString("API_authorize_url");
        if (TextUtils.isEmpty(uri)) {
            uri = Settings.getString("API_share_my_sched_auth_url");
        }
        return uri;
    }

    /**
     * Called when writing the post data during the request, return the post data
     */
    @Override
    protected Object onWrite() throws IOException {

        JSONObject json = new JSONObject();
        try {
            json.put("type", "refresh_token");
            // An empty string is sent when no refresh token has been saved yet.
            json.put("refresh_token", PrefsGlobal.getInstance(mContext).get("Sync_refresh_token", ""));
            json.put("pid", Model.getPid(mContext));

        } catch (JSONException e) {
            Logger.e("SyncRefreshTokenRequest.onWrite()", e.toString());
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

        // When errorResponse is non-empty, the body is not read and the attempt counts as failed;
        // any message in it is only logged.
        if (TextUtils.isEmpty(errorResponse)) {
            final String jsonString = readString(conn);

            // parse response json
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.getString("status").equals("success")) {

                    // parse token values
                    final String token = json.getString("token");
                    long expiresInSeconds = json.getLong("expires_in");
                    // expires_in is in seconds, so a value of 3600 stores now plus 3,600,000 ms;
                    // callers compare this with System.currentTimeMillis() to decide whether to
                    // refresh again.
                    long tokenExpires = System.currentTimeMillis() + (expiresInSeconds * 1000);
                    String refreshToken = json.getString("refresh_token");
                    // commit() writes synchronously, so the new values are stored before success
                    // is reported below.
                    PrefsGlobal.getInstance(mContext).getSharedPrefs().edit()
                            .putString("Sync_token", token)
                            .putLong("Sync_token_expires", tokenExpires)
                            .putString("Sync_refresh_token", refreshToken).commit();

                    onFullyFinished(true);
                } else {
                    // Any status other than "success" counts as failure, and the server's message
                    // is only logged.
                    onFullyFinished(false);
                    String message = json.optString("message");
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
    protected void onFinish(final boolean success) {
        // A successful transport is not reported here, because onRead reports the parsed result;
        // this path only delivers failures to the listener.
        if (!success && mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnFinishListener.onFinish(success);
                }
            });
        }
    }

    /**
     * On fully finished.
     */
    protected void onFullyFinished(final boolean success) {
        // If the activity is null or finishing, the result is dropped without reaching the
        // listener.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnFinishListener.onFinish(success);
                }
            });
        }
    }


}
