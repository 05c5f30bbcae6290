package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.lang.reflect.Method;

/**
 * This handles registering attendees to sessions
 */
public class SyncRegisterForSessions extends HttpRequest {

    protected static final String TAG = "SyncRegisterForSessions";

    protected Context mContext;
    protected IOnRegisterForSessionsResult mOnRegisterForSessionsResult;
    protected String mSessionName;
    protected String mOriginalSerial;
    protected boolean mCancelRequest;
    protected String mEventCode;
    protected Activity mActivity;

    /**
     * Run the register for sessions request with the specified arguments.
     * @param activity the activity.
     * @param sessionName the session name.
     * @param originalSerial the original bookmark.
     * @param cancelRequest is the request cancelling a registration.
     * @param onRegisterForSessionsResult the register for session result.
     */
    public static void run(final Activity activity, final String sessionName, final String originalSerial, 
                           final boolean cancelRequest, final IOnRegisterForSessionsResult onRegisterForSessionsResult) {
        if (TextUtils.isEmpty(Settings.getString("API_authorize_url"))
                || TextUtils.isEmpty(PrefsGlobal.getInstance(activity).get("Sync_token", ""))) {
            return;
        }

        if (NetworkUtil.isInternetConnected(activity)) {
            long tokenExpires = PrefsGlobal.getInstance(activity).get("Sync_token_expires", 0l);
            if (System.currentTimeMillis() > tokenExpires) {
                // refresh token
                SyncRefreshTokenRequest.run(activity, new IOnFinishListener() {

                    @Override
                    public void onFinish(boolean loginSuccess) {
                        if (loginSuccess) {
                            reflect(activity, sessionName, originalSerial, cancelRequest, onRegisterForSessionsResult);
                        } else {
                            activity.startActivity(new Intent(activity, AttendeeAuthentication_Activity.class));
                        }
                    }
                });
            } else {
                reflect(activity, sessionName, originalSerial, cancelRequest, onRegisterForSessionsResult);
            }
        } else {
            new AlertDialog.Builder(activity).setTitle(R.string.schedule_event_favorite_unregistered_title)
                    .setMessage(R.string.schedule_event_favorite_unregistered_message)
                    .setNegativeButton(R.string.schedule_event_favorite_unregistered_button, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    }).create().show();
        }
    }

    /**
     * Reflect into the specified SyncRegisterForSessions subclass and run the register for sessions request
     * @param activity the activity
     * @param sessionName The session name
     * @param originalSerial The original bookmark
     * @param cancelRequest is the request cancelling a registration.
     * @param onRegisterForSessionsResult The register for sessions result callback.
     */
    public static void reflect(Activity activity, final String sessionName, final String originalSerial, final boolean cancelRequest,
                        final IOnRegisterForSessionsResult onRegisterForSessionsResult) {
        try {
            String className = Settings.getString("CONFIG_favorite_sync_registerforsessions_class",
                    "com.selbero.azimov.services.SyncRegisterForSessions");
            Class<?> ReflectClass = Util.getClassFromString(className);
            Method createRequest = ReflectClass.getDeclaredMethod("createRequest", Activity.class, String.class, String.class, boolean.class, IOnRegisterForSessionsResult.class);
            createRequest.setAccessible(true);
            createRequest.invoke(null, activity, sessionName, originalSerial, cancelRequest, onRegisterForSessionsResult);
        } catch (Exception e) {
            e.printStackTrace();
            // no request could be made: the user is told, as when a request fails
            ViewUtil.displayMsgOnUI(activity, R.string.generic_error_msg);
        }
    }

    
    /**
     * Create a new register for session request
     * @param activity The activity
     * @param sessionName The session name.
     * @param originalSerial The booking tag.
     * @param cancelRequest is the request cancelling a registration.
     * @param onRegisterForSessionsResult the register for sessions result.
     */
    private static void createRequest(Activity activity, String sessionName, String originalSerial, boolean cancelRequest,
                                      IOnRegisterForSessionsResult onRegisterForSessionsResult) {
        HttpQueue.addTask(new SyncRegisterForSessions(activity, sessionName, originalSerial, cancelRequest, onRegisterForSessionsResult));
    }
    
    
    /**
     * Create a new register for session request
     * @param activity The activity
     * @param sessionName The session name.
     * @param originalSerial The booking tag.
     * @param cancelRequest is the request cancelling a registration.
     * @param onRegisterForSessionsResult The register for sessions result.
     */
    public SyncRegisterForSessions(Activity activity, String sessionName, String originalSerial, boolean cancelRequest,
                                   IOnRegisterForSessionsResult onRegisterForSessionsResult) {
        this.mContext = activity;
        this.mActivity = activity;
        this.mSessionName = sessionName;
        this.mOriginalSerial = originalSerial;
        this.mEventCode = CachePidTable.getInstance(mContext).getOriginalCodeFromPidFromPrefs(mContext);
        this.mCancelRequest = cancelRequest;
        this.mOnRegisterForSessionsResult = onRegisterForSessionsResult;
    }

    @Override
    public String uri() {
        return Settings.getString("API_register_for_sessions_url");
    }


    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.services.HttpRequest#onFinish(boolean)
     */
    @Override
    protected void onFinish(boolean success) {
        if (!success) {
            if (getErrorCode() == 401) {
            	// Show network errors
                if (mContext != null) {
                    Crouton.showText(mActivity, R.string.internet_connection_error, Style.ALERT);
                }
            } else {
                ViewUtil.displayMsgOnUI(mActivity, R.string.generic_error_msg);
            }
        }
    }

    /**
     *  Interface definition for callbacks on register for sessions result.
     */
    public interface IOnRegisterForSessionsResult {

        /**
         * Notify listener that the registration status (registered / not registered) has been changed
         * @param cancelRequested was cancellation requested?
         */
        public void OnRefreshRegistrationStatus(boolean cancelRequested);

    }

}
