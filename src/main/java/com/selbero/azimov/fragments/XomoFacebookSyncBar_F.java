/*
 * Syncs the user's event favorites with a server, keyed by a Facebook id. Logging in fetches the
 * id through ShareUtil, stores it with a logged-in flag in Prefs, then starts a sync; logging out
 * only clears the flag. sync runs SyncReq on a background thread. SyncReq posts the local
 * favorites for the current pid as JSON and, on a usable reply, replaces the local event favorites
 * with those listed by the server that exist locally. Results come back through
 * HttpRequest.ResultListener and are shown on the UI thread as Crouton messages, and the progress
 * indicator stops in both outcomes.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFacebookIdListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.AbsSyncFavPushPullReq;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ShareUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XomoFacebookSyncBar_F extends AbsFavSyncBar_F {
    public final static String PREF_SYNC_FACEBOOK_ID = "sync_facebook_id";

    @Override
    protected boolean isLoggedIn() {
        // The flag defaults to false and becomes true only after a successful Facebook id lookup.
        boolean isLoggedIn = Prefs.getInstance(getActivity()).get("fav_sync_is_logged_in", false);
        return isLoggedIn;
    }

    @Override
    protected void login(String username, String password) {

    }

    @Override
    protected void logout() {
        // Only the logged-in flag is cleared. The stored Facebook id stays in Prefs.
        GATrackEvent("Logout Favorite Sync", "", 0);

        Prefs prefs = Prefs.getInstance(getActivity());
        prefs.put("fav_sync_is_logged_in", false);

        updateBtnsOnLoggedOut();
    }

    @Override
    protected View.OnClickListener getLoginListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookLogin();
            }
        };
    }

    private void FacebookLogin() {
        //GET THE FACEBOOK_ID

        ShareUtil.getFacebookId(getActivity(), new OnFacebookIdListener() {

            @Override
            public void onFacebookIdSuccess(final long facebookId) {

                // The flag and the id are saved before sync() runs, because SyncReq reads the id
                // from Prefs in its constructor.
                Prefs.getInstance(getActivity()).put("fav_sync_is_logged_in", true);
                Prefs.getInstance(getActivity()).put(PREF_SYNC_FACEBOOK_ID, facebookId);
                updateBtnsOnLoggedIn();

                sync();
            }

            @Override
            public void onFacebookIdFail(String error) {

                if (error != null) {
                    // Keeps the text from the last colon on, and the colon itself stays in. For
                    // example, "Error: denied" becomes ": denied", shown after the sync_error
                    // text.
                    int separator = error.lastIndexOf(":");
                    if (separator >= 0) {
                        error = error.substring(separator);
                    }
                }
                Crouton.showText(getActivity(), mContext.getString(R.string.sync_error) + " " + error, Style.ALERT);

                Prefs.getInstance(getActivity()).put("fav_sync_is_logged_in", false);
                updateBtnsOnLoggedOut();
            }

            @Override
            public void onFacebookIdCancel() {
                // Cancelling is handled like a failure, without any message: the user is left
                // logged out.
                Prefs.getInstance(getActivity()).put("fav_sync_is_logged_in", false);
                updateBtnsOnLoggedOut();
            }
        });
    }

    @Override
    protected void sync() {

        GATrackEvent("Sync Favorites", "", 0);

        startProgressIndicator();

        // The request runs off the UI thread. Each callback fetches the activity again and skips
        // the UI work if the fragment is no longer attached.
        new Thread(new SyncReq(getActivity(), new HttpRequest.ResultListener() {

            @Override
            public void onSuccess(Object object) {

                final Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Records in the global prefs that at least one sync has succeeded.
                            PrefsGlobal.getInstance(getActivity()).put("SYNCTOWEB_firsttime", false);
                            Crouton.showText(activity, R.string.sync_complete, Style.INFO);
                            stopProgressIndicator();
                            updateList();
                        }
                    });
                }
            }

            @Override
            public void onFailure(final String msg) {
                final Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            stopProgressIndicator();
                            // An empty failure message falls back to the login/password error
                            // text.
                            if (TextUtils.isEmpty(msg)) {
                                Crouton.showText(activity, R.string.login_password_error, Style.ALERT);
                            } else {
                                Crouton.showText(activity, msg, Style.ALERT);
                            }
                        }
                    });
                }
            }
        })).start();
    }

    /**
     * this class sends the local event favorites to the server
     * and replaces them with the ones the server returns.
     *
     */
    private class SyncReq extends AbsSyncFavPushPullReq {
        private String mFbId;

        public SyncReq(Context context, HttpRequest.ResultListener listener) {
            super(context, listener, true, true);
            // The id is read once, when the request is built. It is an empty string if none was
            // stored.
            mFbId = Prefs.getInstance(getActivity()).get(PREF_SYNC_FACEBOOK_ID, "");
        }

        @Override
        protected String getUserDoc() {
            JSONObject userDoc = new JSONObject();
            try {
                userDoc.put("facebook_id", mFbId);
                // Builds the events array from the local database. A JSONException thrown there is
                // caught below.
                userDoc.put("events", getEventsFavorites(mContext));
                userDoc.put("pid", Model.getPid(mContext));
                userDoc.put("cid", getResources().getString(R.string.cid));

            } catch (JSONException e) {
                // After a JSONException, the fields put before it are still serialized and sent.
                Log.e("sync.getUserDoc()", e.toString());
            }

            String query = userDoc.toString();

            Log.d("sync", "sending: " + query);

            return query;
        }

        @Override
        protected void onRead(HttpURLConnection conn) throws IOException {

            Log.i("sync", "onRead");

            // An empty body, an unparsable body and a failed save each report sync_error. Only a
            // parsed reply that saveFavorites accepts reports success, with a null result.
            String jsonReceived = readString(conn);
            if (jsonReceived.length() > 0) {

                Log.d("sync.onRead", jsonReceived);

                JSONObject jso;
                try {
                    jso = new JSONObject(jsonReceived);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListener.onFailure(mContext.getString(R.string.sync_error));
                    return;
                }

                // checkErrors returns null in this class, so any reply that parses goes on to
                // saveFavorites.
                String errorMsgInContent = checkErrors(jso);
                if (!TextUtils.isEmpty(errorMsgInContent)) {
                    mListener.onFailure(errorMsgInContent);
                } else {

                    boolean returnValue = saveFavorites(jso);

                    if (returnValue) {
                        mListener.onSuccess(null);
                    } else {
                        mListener.onFailure(mContext.getString(R.string.sync_error));
                    }
                }

            } else {
                Log.d("sync", "Empty response");
                mListener.onFailure(mContext.getString(R.string.sync_error));
            }
        }

        @Override
        protected boolean saveFavorites(JSONObject jso) {

            // A null reply returns true and leaves the local favorites untouched.
            boolean returnValue = true;

            if (jso != null) {

                JSONArray events;

                // EVENTS
                try {
                    events = jso.getJSONArray("events");
                    // Whether the "events" array is non-empty, empty or missing, the local event
                    // favorites are removed first. Only a non-empty array goes on to be added
                    // back.
                    if (events != null && events.length() > 0) {
                        // we found items in the remote favorites
                        // we need to remove all favorites
                        EventFavorites.removeAllEvents(mContext);
                    } else {
                        // no items in the remote favorites.
                        // we remove all favorites
                        EventFavorites.removeAllEvents(mContext);
                        return returnValue;
                    }
                } catch (JSONException e) {
                    // tag not found.
                    // empties the local favorites.
                    EventFavorites.removeAllEvents(mContext);
                    return returnValue;
                }

                int count = events.length();
                // The shared sync dialog, when there is one, gets one step per server entry,
                // counting entries that are then skipped.
                if (Favorites.progressDialogSync != null) {
                    Favorites.progressDialogSync.setMax(count);
                }
                for (int i = 0; i < count; i++) {
                    try {
                        if (Favorites.progressDialogSync != null) {
                            Favorites.progressDialogSync.incrementProgressBy(1);
                        }
                        String originalSerial = events.getString(i);
                        // Server entries carry original serials. Each is mapped to a local serial,
                        // and entries with no local event are skipped, so a reply with three
                        // entries of which two exist locally leaves two favorites.
                        int serial = Event.getSerial_from_originalSerial(originalSerial);

                        if (Event.exists(serial)) {
                            // this event exists locally
                            // we can add it to the favorites
                            EventFavorites.addEvent(mContext, new Event(serial), 1);
                        }

                    } catch (JSONException e) {

                        // A bad entry stops the loop. Favorites added before it stay saved, and
                        // the method reports failure.
                        returnValue = false;
                        break;

                    }
                }
            }
            return returnValue;
        }

        @Override
        protected String checkErrors(JSONObject json) {
            return null;
        }

        /**
         * Reads the favorites table rows for the current pid and turns each into an object holding
         * the original serial, the active status and a Unix timestamp in seconds.
         */
        private JSONArray getEventsFavorites(Context context) throws JSONException {
            JSONArray scheduleArray = new JSONArray();


            Cursor c = Favorites.getInstance(context).getdb().query("EventFavorites", new String[]{
                    "serial",
                    "active",
                    "timestamp"}

                    , " pid = ? ", new String[]{Model.getPid(context)}
                    , null, null, null);

            if (c != null) {

                if (c.moveToFirst()) {
                    do {

                        JSONObject event = new JSONObject();

                        int serial = c.getInt(c.getColumnIndexOrThrow("serial"));
                        String originalSerial = Event.getOriginalSerial_from_serial(serial);
                        // Rows whose local serial has no original serial are left out of the
                        // upload.
                        if (!TextUtils.isEmpty(originalSerial)) {
                            int status = c.getInt(c.getColumnIndexOrThrow("active"));
                            String timestampInISO = c.getString(c.getColumnIndexOrThrow("timestamp"));

                            // The ISO timestamp is converted to milliseconds and then to whole
                            // seconds. For example, 1700000000123 ms becomes 1700000000.
                            long timestampInUNIX = DateUtil.datetime_from_iso(timestampInISO).getTime() / 1000;

                            event.put("serial", originalSerial);
                            event.put("active", status);
                            event.put("timestamp", timestampInUNIX);

                            scheduleArray.put(event);
                        }
                    } while (c.moveToNext());
                }
                // The cursor is closed only after every row has been read.
                c.close();
            }

            return scheduleArray;
        }
    }
}
