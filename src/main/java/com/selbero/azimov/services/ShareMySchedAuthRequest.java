/*
 * Sends a Facebook-based sign-in to the share-my-schedule auth endpoint. onWrite builds a JSON
 * body of Facebook id, email and pid, and the finish and network-error callbacks are forwarded
 * straight to the listener kept by SyncLoginRequest.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.util.Log;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMySchedAuthRequest extends SyncLoginRequest
{
    protected static final String TAG = "ShareMySchedAuthRequest";

    private long mFacebookId;
    private String mFacebookEmail;

    public ShareMySchedAuthRequest(long facebookId, String facebookEmail, Activity activity,
            OnSyncLoginRequest onUserLoginRequest)
    {
        super(activity, onUserLoginRequest);
        mFacebookId = facebookId;
        mFacebookEmail = facebookEmail;
    }

    @Override
    public String uri()
    {
        return Settings.getString("API_share_my_sched_auth_url");
    }

    @Override
    protected Object onWrite() throws IOException
    {
        JSONObject json = new JSONObject();

        // A JSONException is only logged, so whatever fields were added before it are still sent.
        try
        {
            json.put("facebook_id", mFacebookId);
            json.put("email", mFacebookEmail);
            json.put("pid", Model.getPid(mContext));
        }
        catch (JSONException e)
        {
            Logger.e("ShareMySchedAuthRequest.onWrite()", e.toString());
        }

        Log.i(TAG, json.toString());

        return json.toString();
    }

    /**
     * The toast message is dropped; the listener only learns whether the flow succeeded.
     */
    @Override
    protected void onFullyFinished(boolean success, String toastMessage)
    {
        mOnSyncLoginRequest.onFullyFinished(success);
    }

    @Override
    protected void onNetworkError()
    {
        mOnSyncLoginRequest.onNetworkError();
    }
}
