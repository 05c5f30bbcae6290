package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

/**
 * This handles getting the user's event context.
 * 
 * This class can be extended with the key "CONFIG_favorite_sync_getusereventcontext_class".
 * 
 */
public class SyncGetUserEventContextRequest extends HttpRequest {

    protected static final String TAG = "SyncGetUserEventContextRequest";
    
    private final Activity mActivity;

    protected Context mContext;
    protected IOnFinishListener mOnFinishListener;

    /**
     * Run the get user event context request service with the specified arguments.
     * @param activity the activity.
     * @param onFinishListener the finish listener to notify.
     */
    public static void run(Activity activity, final IOnFinishListener onFinishListener) {
        if (TextUtils.isEmpty(Settings.getString("API_authorize_url"))) {
            return;
        }

        if (TextUtils.isEmpty(PrefsGlobal.getInstance(activity).get("Sync_token", ""))) {
            activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));
        } else if (NetworkUtil.isInternetConnected(activity)) {
            long tokenExpires = PrefsGlobal.getInstance(activity).get("Sync_token_expires", 0l);
            if (System.currentTimeMillis() > tokenExpires) {
                // refresh token
                SyncRefreshTokenRequest.run(activity, new IOnFinishListener() {

                    @Override
                    public void onFinish(boolean loginSuccess) {
                        if (loginSuccess) {
                            reflect(activity, onFinishListener);
                        } else {
                            activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));
                        }
                    }
                });
            } else {
                reflect(activity, onFinishListener);
            }
        }
    }
    
    
    /**
     * Reflect into the configured SyncGetUserEventContextRequest subclass and run the request.
     * @param activity the activity
     * @param onFinishListener the finish listener to notify.
     */
    private static void reflect(Activity activity,  final IOnFinishListener onFinishListener) {
        try {
            String className = Settings.getString("CONFIG_favorite_sync_getusereventcontext_class",
                    "com.selbero.azimov.services.SyncGetUserEventContextRequest");
            Class<?> SyncLoginRequestClass = Util.getClassFromString(className);
            Method syncLoginRequest_createRequest = SyncLoginRequestClass.getDeclaredMethod("createRequest", Activity.class, IOnFinishListener.class);
            syncLoginRequest_createRequest.invoke(null, activity, onFinishListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Create a new get user event context request.
     * @param activity the activity.
     * @param onFinishListener the finish listener to notify.
     */
    private static void createRequest(Activity activity, IOnFinishListener onFinishListener) {
        HttpQueue.addTask(new SyncGetUserEventContextRequest(activity, onFinishListener));
    }
    

    /**
     * Get user event context request constructor.
     * @param activity The activity
     * @param onFinishListener the finish listener to notify.
     */
    public SyncGetUserEventContextRequest(Activity activity, IOnFinishListener onFinishListener) {
        this.mContext = activity;
        this.mActivity = activity;
        this.mOnFinishListener = onFinishListener;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.services.HttpRequest#uri()
     */
    @Override
    public String uri() {
        return Settings.getString("API_user_event_context_url");        
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.services.HttpRequest#onSendHeaders(java.net.HttpURLConnection)
     */
    @Override
    protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
        super.onSendHeaders(conn);
        conn.setRequestProperty("Content-Type", "application/json");
        return false;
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
            Log.i("SyncGetUserEventContextRequest.onRead()", jsonString);
        } else {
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
     * On fully finished.
     * @param login_success was the login successful?
     */
    protected void onFullyFinished(final boolean login_success) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * On network error.
     */
    protected void onNetworkError() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }
}
