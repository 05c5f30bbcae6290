/*
 * Fetches a URL's body with a GET through Util.openUrl on a background thread, parses it as a
 * JSONObject and reports the outcome to an optional listener. The listener hears "started" before
 * the work, then either "finished" with the object or "failed", with the parsed object passed from
 * doInBackground to onPostExecute through a shared field.
 */
package com.selbero.azimov.util;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public interface OnJsonFeedListener {
        void onJsonFeedLoadFinished(JSONObject json);
        void onJsonFeedLoadFailed();
        void onJsonFeedLoadStarted();
    }

    public static AsyncTask<String, Void, Void> makeLoadJsonFeedAsyncTask(
            OnJsonFeedListener listener) {
        return new LoadJsonFeedAsyncTask(listener);
    }

    private static class LoadJsonFeedAsyncTask extends
            AsyncTask<String, Void, Void> {
        private OnJsonFeedListener mListener;
        private JSONObject mJson;

        public LoadJsonFeedAsyncTask(OnJsonFeedListener listener) {
            this.mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (mListener!=null) {
                mListener.onJsonFeedLoadStarted();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mListener!=null) {
                // mJson stays null when the fetch throws IOException or parsing throws
                // JSONException, so both cases report failure.
                if (mJson!=null) {
                    mListener.onJsonFeedLoadFinished(mJson);
                }
                else {
                    mListener.onJsonFeedLoadFailed();
                }
            }
        }

        /**
         * pass in url containing JSON data
         */
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Only the first argument is read as the URL.
                String jsonStr = Util.openUrl(params[0], "GET", null);
                mJson = new JSONObject(jsonStr);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // The outcome travels through mJson, not the return value.
            return null;
        }

    }
}
