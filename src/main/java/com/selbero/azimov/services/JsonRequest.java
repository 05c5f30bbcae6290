/*
 * Base for JSON requests built on HttpRequest. The constructor keeps a context, user name,
 * password, token and request id for subclasses to read through the getters. setRequestUrl
 * supplies the address that uri(), and so uid(), return when the request runs, and onSendHeaders
 * swaps in its own user agent and a JSON content type.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.model.Cache;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class JsonRequest extends HttpRequest {

    public static final String USER_AGENT = "ASIHTTPRequest";

    private Context mContext;

    private String mRequestUrl;

    private String mUsername;
    private String mPassword;
    private String mToken;
    private String mRequestId;

    public JsonRequest(Context context, String username, String password,
            String token, String requestId) {
        mContext = context;
        mUsername = username;
        mPassword = password;
        mToken = token;
        mRequestId = requestId;
    }

    /**
     * Must be called before the task runs, since uri() has no other source and returns null until
     * then.
     */
    public void setRequestUrl(String url) {
        mRequestUrl = url;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getRequestUrl() {
        return mRequestUrl;
    }

    protected String getRequestId() {
        return mRequestId;
    }

    protected String getUsername() {
        return mUsername;
    }

    protected String getPassword() {
        return mPassword;
    }

    protected String getToken() {
        return mToken;
    }

    /**
     * uri
     *
     * @return the request url
     */
    public String uri() {
        return mRequestUrl;
    }
    
    /**
     * Runs the parent's headers first so Accept and the optional Accept-Encoding stay, then
     * overwrites User-Agent. A HttpEntity or HashMap body later replaces this Content-Type with
     * its own.
     */
    protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
        super.onSendHeaders(conn);
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setRequestProperty("Content-Type", "application/json");
        return false;
    }
    
    protected boolean saveStringToCache(Context context, String result, String fileName) {
        return Cache.saveString(context, result, fileName, false);
    }

}
