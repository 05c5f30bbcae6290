// Stand-in for the legacy Facebook Android SDK (com.facebook.android, not served by Maven Central and not
// rebuilt here): sign-in and graph requests answered locally for one test identity.
//
// The identity is the JSON object in the system property "stubs.facebook.identity", e.g.
//   {"id":1001,"name":"Test User","email":"test@example.org","friends":[{"id":1002,"name":"A Friend"}]}
// With the property unset nobody can sign in: authorize() ends in onCancel (the user closed the dialog).
// authorize() grants what is asked and hands out the token "stub-<id>"; logout() drops the token.
// request() answers "me", "me/friends", "me/checkins" (POST), "<place>/checkins" and "me/photos" (POST)
// from the identity and from what was posted; dialog() ("feed", "stream.publish") posts. A missing or
// stale token gets Facebook's OAuthException answer. getPosts() lists everything posted.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

    public static final int FORCE_DIALOG_AUTH = -1;

    /** System property holding the test identity as JSON. */
    public static final String IDENTITY_PROPERTY = "stubs.facebook.identity";

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;

    /** What was posted: each Bundle holds the parameters plus "graph_path" (request) or "dialog". */
    private static final List<Bundle> sPosts = new ArrayList<Bundle>();

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private String mAccessToken;
    private long mAccessExpires;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object");
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    /** The sign-in dialog: completes (on the main thread) as the test identity, or is cancelled without one. */
    public void authorize(Activity activity, final String[] permissions, int activityCode, final DialogListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = identity();
                if (me == null) {
                    listener.onCancel();
                    return;
                }
                mAccessToken = "stub-" + me.optString("id");
                mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
                Bundle values = new Bundle();
                values.putString("access_token", mAccessToken);
                values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
                listener.onComplete(values);
            }
        });
    }

    /** Ends the session; the answer is Facebook's "true". */
    public String logout(Context context) throws MalformedURLException, IOException {
        mAccessToken = null;
        mAccessExpires = 0;
        return "true";
    }

    /** A UI dialog ("feed", "stream.publish"): posts the parameters for the signed-in user. */
    public void dialog(Context context, final String action, final Bundle parameters, final DialogListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = signedIn();
                if (me == null) {
                    listener.onFacebookError(new FacebookError("An active access token must be used"));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("post_id", me.optString("id") + "_" + post("dialog", action, parameters));
                listener.onComplete(values);
            }
        });
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
        return request(graphPath, parameters, "GET");
    }

    /** A graph request; the answer is the JSON text Facebook sends. */
    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        JSONObject me = signedIn();
        try {
            if (me == null) {
                return error("OAuthException", "An active access token must be used to query information about the current user.");
            }
            boolean post = "POST".equalsIgnoreCase(httpMethod);
            if (!post && "me".equals(graphPath)) {
                JSONObject copy = new JSONObject(me.toString());
                copy.remove("friends");
                return copy.toString();
            }
            if (!post && "me/friends".equals(graphPath)) {
                JSONArray friends = me.optJSONArray("friends");
                return new JSONObject().put("data", friends != null ? friends : new JSONArray()).toString();
            }
            if (post && ("me/checkins".equals(graphPath) || "me/photos".equals(graphPath))) {
                int n = post("graph_path", graphPath, parameters);
                JSONObject answer = new JSONObject().put("id", String.valueOf(n));
                if ("me/photos".equals(graphPath)) {
                    answer.put("post_id", me.optString("id") + "_" + n);
                }
                return answer.toString();
            }
            if (!post && graphPath.endsWith("/checkins")) {
                String place = graphPath.substring(0, graphPath.length() - "/checkins".length());
                JSONArray data = new JSONArray();
                synchronized (sPosts) {
                    for (Bundle b : sPosts) {
                        if ("me/checkins".equals(b.getString("graph_path")) && place.equals(b.getString("place"))) {
                            data.put(new JSONObject().put("from", new JSONObject().put("id", me.opt("id"))
                                    .put("name", me.opt("name"))).put("message", b.getString("message")));
                        }
                    }
                }
                return new JSONObject().put("data", data).toString();
            }
            return error("GraphMethodException", "Unsupported " + httpMethod + " request: " + graphPath);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Everything posted through request() and dialog() since the start, oldest first. */
    public static List<Bundle> getPosts() {
        synchronized (sPosts) {
            return new ArrayList<Bundle>(sPosts);
        }
    }

    private static int post(String kind, String name, Bundle parameters) {
        Bundle b = new Bundle(parameters);
        b.putString(kind, name);
        synchronized (sPosts) {
            sPosts.add(b);
            return sPosts.size();
        }
    }

    /** The test identity when this session's token is its token; else null. */
    private JSONObject signedIn() {
        JSONObject me = identity();
        if (me == null || !isSessionValid() || !mAccessToken.equals("stub-" + me.optString("id"))) {
            return null;
        }
        return me;
    }

    private static JSONObject identity() {
        String json = System.getProperty(IDENTITY_PROPERTY);
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(IDENTITY_PROPERTY + " is not a JSON object", e);
        }
    }

    private static String error(String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
    }
}
