package com.selbero.azimov.services;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Fetches mUrl as a string and reports the outcome through OnStringRequestListener.
 */
public class StringRequest extends HttpRequest {

    public static final String TAG = "StringRequest";

    /**
     * Listener for retrieving the string download result
     */
    public interface OnStringRequestListener {

        /**
         * callingDownloadURL is mUrl on success. Every onError call made here passes null.
         */
        public void onSuccess(String result, String callingDownloadURL);

        public void onError(String callingDownloadURL);
    }

    protected Context mContext;

    protected String mUrl;

    protected OnStringRequestListener mListener;

    /**
     * Creates a string request object without a context
     * @param url the URL to be retrieved
     * @param listener the listener that is to be notified once the request is completed
     */
    public StringRequest(String url, OnStringRequestListener listener) {
        mUrl = url;
        mListener = listener;
    }

    /**
     * Creates a string request object using the given context
     * @param context the context on which the request is to be performed
     * @param url the URL to be retrieved
     * @param listener the listener that is to be notified once the request is completed
     */
    public StringRequest(Context context, String url, OnStringRequestListener listener) {
        mContext = context;
        mUrl = url;
        mListener = listener;
    }

    @Override
    public String uri() {
        return mUrl;
    }

    @Override
    protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
        super.onSendHeaders(conn);
        return false;
    }

    @Override
    protected void onRead(final HttpURLConnection conn) throws IOException {
        final String xmlString = readString(conn);
        if (mListener != null) {
            // A null body from readString counts as an error, not as an empty success.
            if (xmlString == null) {
                mListener.onError(null);
            } else {
                mListener.onSuccess(xmlString, mUrl);
            }
        }
    }

    @Override
    protected void onFinish(final boolean ok) {
        // A failed request also reports onError, so listeners must handle an error that arrives
        // without onRead having run.
        if (!ok) {
            Log.d(TAG, "No network connection");
            if (mListener != null) {
                mListener.onError(null);
            }
        }
    }
}
