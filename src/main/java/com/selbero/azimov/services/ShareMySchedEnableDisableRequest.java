/*
 * Turns sharing of the user's schedule with friends on or off. run checks, in order, that the auth
 * URL is configured, a sync token is stored and the device is online. It refreshes an expired
 * token first and then queues one request on HttpQueue, which posts the flag and pid as JSON and
 * reports the JSON reply to the listener as onSuccess or onFail. When any check fails, or the
 * refresh fails, nothing is queued and the listener is never called.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMySchedEnableDisableRequest extends XomoApiHttpRequestWithToken
{
    protected static final String TAG = "ShareMySchedEnableDisableRequest";

    public interface OnShareMySchedEnableDisableRequest
    {
        void onSuccess();

        void onFail();
    }

    public static void run(final Activity activity, final boolean enable, final OnShareMySchedEnableDisableRequest listener)
    {

        if (TextUtils.isEmpty(Settings.getString("API_share_my_sched_auth_url")))
            return;

        // without a sync token nothing is sent
        if (TextUtils.isEmpty(PrefsGlobal.getInstance(activity).get("Sync_token", "")))
        {
            NetworkUtil.internetConnected(activity);
            return;
        }

        if (!NetworkUtil.isInternetConnected(activity))
            return;

        // Expiry is compared with currentTimeMillis; a missing value defaults to 0 and so always
        // counts as expired. The test is strict: with expiry 5000, time 5000 sends directly and
        // 5001 refreshes first.
        long tokenExpires = PrefsGlobal.getInstance(activity).get("Sync_token_expires", 0L);
        if (System.currentTimeMillis() > tokenExpires)
        {
            SyncRefreshTokenRequest.run(activity, new IOnFinishListener()
            {
                @Override
                public void onFinish(boolean success)
                {
                    // A failed refresh drops the request without telling the listener.
                    if (success)
                    {
                        createRequest(activity, enable, listener);
                    }
                }
            });

        }
        else
        {
            createRequest(activity, enable, listener);
        }
    }

    /**
     * Creates share my schedule enable/disable request and enqueues it in the Http Queue
     * Called either from sync refresh token or directly
     */
    public static void createRequest(final Activity activity, final boolean enable, final OnShareMySchedEnableDisableRequest listener)
    {
        HttpQueue.addTask(new ShareMySchedEnableDisableRequest(activity, enable, listener));
    }

    private OnShareMySchedEnableDisableRequest mListener;
    private boolean mEnable;

    public ShareMySchedEnableDisableRequest(Context context, boolean enable, OnShareMySchedEnableDisableRequest listener)
    {
        super(context);
        mListener = listener;
        mEnable = enable;
    }

    @Override
    public String uri()
    {
        return Settings.getString("API_share_my_sched_url");
    }

    @Override
    protected Object onWrite() throws IOException
    {
        JSONObject json = new JSONObject();

        try
        {
            // The flag is sent as the string "1" or "0", not a JSON boolean.
            json.put("is_share_with_my_friends_active", mEnable ? "1" : "0");
            json.put("pid", Model.getPid(mContext));
        }
        catch (JSONException e)
        {
            Logger.e("ShareMySchedEnableDisableRequest.onWrite()", e.toString());
        }

        Log.i(TAG, json.toString());

        return json.toString();
    }

    @Override
    protected void onRead(HttpURLConnection conn) throws IOException
    {
        // A non-empty error response from the base class means the server rejected the call; the
        // body is then not read as a normal reply.
        String errorResponse = errorResponse();
        if (TextUtils.isEmpty(errorResponse))
        {
            String jsonResponse = readString(conn);
            Log.i(TAG, jsonResponse);

            JSONObject json;
            try
            {
                json = new JSONObject(jsonResponse);
                // A missing "status" key throws and is handled as failure like any other parse
                // error.
                if (json.getString("status").equals("success"))
                {
                    mListener.onSuccess();
                }
                else
                {
                    mListener.onFail();
                    String message = json.optString("message");
                    Log.e(TAG, "failed=" + message);
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "onRead()", e);
                mListener.onFail();
            }
        }
        else
        {
            try
            {
                // The error body's "message" is logged when it is JSON with that key; otherwise
                // the raw text is logged. Either way onFail follows.
                JSONObject jObject = new JSONObject(errorResponse);
                String message = jObject.getString("message");
                Log.i(TAG, "failed=" + message);
            }
            catch (JSONException e)
            {
                Log.i(TAG, "failed=" + errorResponse);
            }

            mListener.onFail();
        }
    }

    @Override
    protected void onFinish(boolean success)
    {
        // Transport failures also reach onFail.
        if (!success)
        {
            mListener.onFail();
        }
    }

}
