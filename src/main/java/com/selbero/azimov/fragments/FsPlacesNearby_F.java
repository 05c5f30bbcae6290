/*
 * Fetches venues near the device's last known location from the Foursquare API and shows their
 * names in the fragment's list. initDataset builds the API client from settings and either starts
 * authorization or calls loadPlaces. The request callback parses the reply into VenueItems, swaps
 * them into mVenues and posts MSG_DISPLAY_PLACES to mHandler. The handler then runs updateVenues,
 * which wraps mVenues in a fresh adapter. mVenues is the only state the callback and the display
 * step share.
 */
package com.selbero.azimov.fragments;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.social.Foursquare;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FsPlacesNearby_F extends AzimovList_F {
    /**
     * The one message code handleMessage maps to updateVenues; any other code goes to the default
     * Handler handling.
     */
    private static final int MSG_DISPLAY_PLACES = 2;

    /**
     * The request callback writes this and updateVenues reads it after the handler hop. volatile
     * makes the swapped list reference visible across those threads.
     */
    private volatile ArrayList<VenueItem> mVenues = new ArrayList<VenueItem>();

    /**
     * The Handler is built with no Looper, so it delivers to the looper of the thread that
     * constructs the fragment. This is how the request callback hands list drawing back to that
     * thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISPLAY_PLACES:
                    updateVenues();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    protected void initDataset() {
        String clientKey = Settings.getString("AUTH_foursquare_key");
        String clientSecret = Settings.getString("AUTH_foursquare_secret");
        String redirectUrl = Settings.getString("AUTH_foursquare_redirect_url");
        // TextUtils.isEmpty is true for null as well as "", so a missing or blank AUTH redirect
        // URL falls back to the CONFIG setting.
        if (TextUtils.isEmpty(redirectUrl)) {
            redirectUrl = Settings.getString("CONFIG_foursquare_redirect_url");
        }

        final Foursquare fsAPI = new Foursquare(this.getActivity(), clientKey,
                clientSecret,
                redirectUrl);

        // Get my location
        AzimovLocationManager locManager = AzimovLocationManager.getInstance(this
                .getActivity());
        // With no location manager the method does nothing: no request, no message and no notice.
        if (locManager != null) {
            Location loc = locManager.getLastLocation();
            if (loc != null) {
                // Without a valid session this call only starts authorization and loads no places,
                // so the list stays as it was.
                if (!fsAPI.isSessionValid()) {
                    fsAPI.authorize(getActivity());
                } else {
                    loadPlaces(fsAPI, loc.getLatitude(), loc.getLongitude());
                }
            } else {
                Crouton.showText(getActivity(), "Need location", Style.INFO);
            }
        }
    }

    protected void loadPlaces(Foursquare api, double lat, double lng) {
        api.placesNearby(lat, lng, new Foursquare.OnFoursquareRequestListener() {
            public void onFoursquareRequestLoad(String jsonString) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    JSONArray venues = json.getJSONObject("response").getJSONArray("venues");
                    // The list is replaced only after the body parses down to response.venues. A
                    // malformed body keeps the previous venues and sends no display message.
                    ArrayList<VenueItem> items = new ArrayList<VenueItem>();
                    // A venue without a "name" string is logged and skipped, so items can be
                    // shorter than venues; e.g. 5 venues where one lacks a name give 4 rows.
                    for (int i = 0; i < venues.length(); i++) {
                        JSONObject venue = (JSONObject) venues.get(i);
                        VenueItem item = new VenueItem();
                        try {
                            item.name = venue.getString("name");
                            items.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mVenues = items;
                    Message msg = mHandler.obtainMessage(MSG_DISPLAY_PLACES);
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFoursquareRequestBegin() {
            }

            @Override
            public void onFoursquareRequestLoadFail(String jsonString) {
                // A failed request only logs the body; mVenues and the list are left unchanged.
                Log.d("TesT", jsonString);
            }
        });
    }

    /**
     * This builds a new adapter on every call instead of updating one in place. It returns early
     * once the fragment is detached, because the adapter and its row inflation need the activity.
     */
    protected synchronized void updateVenues() {
        if (getActivity() == null) {
            return;
        }
        // The adapter holds the mVenues list object current at this moment. Because loadPlaces
        // assigns a new list rather than editing the old one, a later load needs another
        // updateVenues call to show up.
        ArrayAdapter<VenueItem> adapter = new ArrayAdapter<VenueItem>(getActivity(),
                R.layout.row_2lines_fb_friends, mVenues) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;
                // A recycled row is reused as is; every view in it is set again below, so no stale
                // values remain.
                if (convertView != null) {
                    row = convertView;
                } else {
                    row = getActivity().getLayoutInflater().inflate(
                            R.layout.row_2lines_fb_friends,
                            parent, false);
                }

                VenueItem item = getItem(position);
                TextView titleTV = (TextView) row.findViewById(R.id.title);
                titleTV.setText(item.name);

                ImageView iconV = (ImageView) row.findViewById(R.id.thumbnail);
                // VenueItem carries only a name, so the thumbnail and arrow of the shared row
                // layout are hidden.
                iconV.setVisibility(View.GONE);

                ImageButton arrowB = (ImageButton) row.findViewById(R.id.arrow);
                arrowB.setVisibility(View.GONE);

                return row;
            }
        };
        this.getListView().setAdapter(adapter);
    }

    /**
     * One list row; name is the venue's "name" field from the reply.
     */
    private static final class VenueItem {
        public String name;
    }
}
