/*
 * Fetches which of the given Facebook friends share their schedules and which events each has. run
 * applies the same gate as the other share-schedule requests: auth URL configured, sync token
 * stored, device online, and a token refresh first when it has expired. Only then is one request
 * queued on HttpQueue; otherwise the listener is not called. The request posts the friend ids with
 * pid, and onRead turns the reply into a map from Facebook id to event ids, or reports onFail.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMySchedGetFriendsSchedRequest extends XomoApiHttpRequestWithToken
{
    protected static final String TAG = "ShareMySchedGetFriendsSchedRequest";

    public interface OnShareMySchedGetFriendsSchedRequest
    {
        public void onSuccess(Map<Long, String[]> friendsSched);

        public void onFail();
    }

    public static void run(Activity activity, Long[] friendIds, final OnShareMySchedGetFriendsSchedRequest listener)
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

        // A missing expiry defaults to 0 and therefore triggers a refresh; only expiries strictly
        // in the past refresh.
        long tokenExpires = PrefsGlobal.getInstance(activity).get("Sync_token_expires", 0L);
        if (System.currentTimeMillis() > tokenExpires)
        {
            SyncRefreshTokenRequest.run(activity, new IOnFinishListener()
            {
                @Override
                public void onFinish(boolean success)
                {
                    // Nothing is queued and no callback fires when the refresh fails.
                    if (success)
                    {
                    	createRequest(activity, friendIds, listener);
                    }
                }
            });
        }
        else
        {
        	createRequest(activity, friendIds, listener);
        }

    }

    /**
     * Creates get friends schedule request and enqueues it in the Http Queue
     * Called either from sync refresh token or directly
     */
    public static void createRequest(final Activity activity, Long[] friendIds, final OnShareMySchedGetFriendsSchedRequest listener)
    {
        HttpQueue.addTask(new ShareMySchedGetFriendsSchedRequest(activity, friendIds, listener));
    }

    private Long[] mFriendsIds;
    private OnShareMySchedGetFriendsSchedRequest mListener;

    public ShareMySchedGetFriendsSchedRequest(Context context, Long[] friendIds, OnShareMySchedGetFriendsSchedRequest listener)
    {
        super(context);
        mFriendsIds = friendIds;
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
            // The ids go out as a JSON array of numbers, e.g. [12,34]; favourites is always sent
            // as "1".
            json.put("my_friends_facebook_ids", new JSONArray(Arrays.asList(mFriendsIds)));
            json.put("favourites", "1");
            json.put("pid", Model.getPid(mContext));
        }
        catch (JSONException e)
        {
            Logger.e("ShareMySchedGetFriendsSchedRequest.onWrite()", e.toString());
        }

        Log.i(TAG, json.toString());

        return json.toString();
    }

    @Override
    protected void onRead(HttpURLConnection conn) throws IOException
    {
        // A non-empty error response from the base class skips normal parsing and ends in onFail.
        String errorResponse = errorResponse();
        if (TextUtils.isEmpty(errorResponse))
        {
            String jsonResponse = readString(conn);
            Log.i(TAG, jsonResponse);

            JSONObject json;
            try
            {
                json = new JSONObject(jsonResponse);
                // Any status other than "success" is a failure, with the reply's optional message
                // logged.
                if (json.getString("status").equals("success"))
                {
                    JSONArray friendsJsonArray = json.getJSONArray("my_facebook_friends_who_share");

                    // Reply shape read here:
                    // {"status":"success","my_facebook_friends_who_share":[{"facebook_id":5,"schedule_list":[{"id":"a"},{"id":"b"}]}]}
                    // gives {5: ["a","b"]}. An empty list gives an empty map passed to onSuccess.
                    Map<Long, String[]> friendsSched = new HashMap<Long, String[]>(friendsJsonArray.length());
                    // Any missing key or wrong type throws JSONException mid-loop, so no partial
                    // map is delivered; the catch reports onFail instead.
                    for (int i = 0; i < friendsJsonArray.length(); i++)
                    {
                        JSONObject fbFriend = friendsJsonArray.getJSONObject(i);
                        long facebookId = fbFriend.getLong("facebook_id");
                        JSONArray eventsJsonArray = fbFriend.getJSONArray("schedule_list");
                        // Event ids keep the order of schedule_list.
                        String[] events = new String[eventsJsonArray.length()];
                        for (int j = 0; j < eventsJsonArray.length(); j++)
                        {
                            JSONObject eventJson = eventsJsonArray.getJSONObject(j);
                            events[j] = eventJson.getString("id");
                        }

                        // A facebook_id repeated in the reply replaces the earlier entry, so the
                        // last one wins.
                        friendsSched.put(facebookId, events);
                    }
                    mListener.onSuccess(friendsSched);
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
                // The error body's "message" is logged if present, else the raw text.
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
