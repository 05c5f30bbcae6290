/*
 * Reads whether the user currently shares their schedule with friends. run gates the call as the
 * other share-schedule requests do: auth URL configured, sync token stored, device online, and an
 * expired token refreshed first. If any step fails, nothing is queued and the listener hears
 * nothing. The queued request posts pid with the sharing flag left empty, and onRead passes the
 * reply's flag to onSuccess or reports onFail.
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

public class ShareMySchedGetStatusRequest extends XomoApiHttpRequestWithToken
{
    protected static final String TAG = "ShareMySchedEnableDisableRequest";

    public interface OnShareMySchedGetStatusRequest
    {
        void onSuccess(boolean isEnabled);

        void onFail();
    }

    public static void run(final Activity activity, final OnShareMySchedGetStatusRequest listener)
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

        // The stored expiry defaults to 0 when absent, so a missing value forces a refresh. The
        // comparison is strict, so a token expiring exactly now is still used.
        long tokenExpires = PrefsGlobal.getInstance(activity).get("Sync_token_expires", 0L);
        if (System.currentTimeMillis() > tokenExpires)
        {
            SyncRefreshTokenRequest.run(activity, new IOnFinishListener()
            {
                @Override
                public void onFinish(boolean success)
                {
                    // On a failed refresh the request is dropped silently.
                    if (success)
                    {
                        createRequest(activity, listener);
                    }
                }
            });

        }
        else
        {
            createRequest(activity, listener);
        }
    }

    /**
     * Creates share my schedule status request and enqueues it in the Http Queue
     * Called either from sync refresh token or directly
     */
    public static void createRequest(final Activity activity, final OnShareMySchedGetStatusRequest listener)
    {
        HttpQueue.addTask(new ShareMySchedGetStatusRequest(activity, listener));
    }

    private OnShareMySchedGetStatusRequest mListener;

    public ShareMySchedGetStatusRequest(Context context, OnShareMySchedGetStatusRequest listener)
    {
        super(context);
        mListener = listener;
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
            // The flag is sent as an empty string, where the enable/disable request sends "1" or
            // "0".
            json.put("is_share_with_my_friends_active", "");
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
        // A non-empty error response from the base class means no normal reply is parsed; the
        // listener gets onFail.
        String errorResponse = errorResponse();
        if (TextUtils.isEmpty(errorResponse))
        {
            String jsonResponse = readString(conn);
            Log.i(TAG, jsonResponse);

            JSONObject json;
            try
            {
                json = new JSONObject(jsonResponse);
                // A missing "status" key throws and is handled like any other parse error.
                if (json.getString("status").equals("success"))
                {
                    // Only the exact string "1" means enabled; "0", "true" or anything else
                    // becomes false, while a missing field throws and is reported as onFail.
                    String sts = json.getString("is_share_with_my_friends_active");
                    mListener.onSuccess(sts.equals("1"));
                }
                else
                {
                    // A non-success status fails, logging the reply's optional message, which is
                    // empty when absent.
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
                // The error body's "message" is logged if it parses with that key, else the raw
                // text.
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
