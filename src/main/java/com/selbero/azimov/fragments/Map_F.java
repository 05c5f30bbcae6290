/*
 * Shows venues and user pins on a Google map and keeps the camera within zoom bounds stored in
 * preferences for each region. Setup runs on each activity creation and resume until a map is
 * obtained, then makes this fragment the map's camera, drag and info-window listener. Subclasses
 * supply the region serial and refreshMap, and pass venue serials to populateMapPins, which loads
 * venues on worker threads and runs every marker add or removal on the UI thread. Each venue
 * marker carries a three-part snippet that getMarkerObject parses back, and the result decides how
 * its info window is drawn and what a click on it opens.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.Venue_Activity;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.map.ShareMarkerUtil;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying Google Maps.
 */
public abstract class Map_F extends Azimov_F implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnInfoWindowClickListener {

    public static final String EXTRA_MAP_REGION_SERIAL = "EXTRA_MAP_REGION_SERIAL";//put the map region serial (for example you need parcours map for parcour 23 then put in extra the value 23)

    //preferences
    public static final String PREF_SAVED_LAT = "PREF_SAVED_LAT";
    /**
     * These keys are stored with the region serial appended, so region 23 reads its longitude from
     * "PREF_SAVED_LON23"; the latitude key works the same way.
     */
    public static final String PREF_SAVED_LON = "PREF_SAVED_LON";
    public static final String PREF_SAVED_ZOOM_LEVEL = "PREF_SAVED_ZOOM_LEVEL";
    /**
     * These are the saved zoom bounds for a region; when a bound is absent, onCameraChange falls
     * back to the map's own minimum or maximum zoom.
     */
    public static final String PREF_SAVED_ZOOM_MIN = "PREF_SAVED_ZOOM_MIN";
    public static final String PREF_SAVED_ZOOM_MAX = "PREF_SAVED_ZOOM_MAX";

    protected GoogleMap mMap;

    /**
     * Maps a venue serial to its marker; entries are added and removed only on the UI thread, and
     * each serial has at most one marker.
     */
    private SparseArray<Marker> mMapMarkers = new SparseArray<Marker>();
    /**
     * Holds the serial whose info window should open after the next pin population, with -1
     * meaning none; it is volatile because a worker thread reads it in showMarkerInfoWindow.
     */
    private volatile int mMarkerInfoWindowToOpenSerial = -1;

    /**
     * Kept so that repeated resumes without Google Maps do not stack a second dialog while one is
     * still showing.
     */
    private AlertDialog mMapsMissingDialog;

    public Map_F() {
        super();
    }

    /**
     * setUpMapIfNeeded later finds the map fragment by R.id.mapfragment through the activity's
     * fragment manager.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gmap, viewGroup, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setUpMapIfNeeded();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    /**
     * Runs on every activity creation and resume; the null check makes setup happen once, and
     * until a map is obtained each call tries again. Without Google Maps it shows a dialog
     * instead, and both of its buttons finish the activity, one after opening the store page for
     * Maps.
     */
    protected void setUpMapIfNeeded() {
        if (mMap == null) {
            if (Util.isGoogleMapsAvailable(getActivity())) {
                // Try to obtain the map from the SupportMapFragment
                mMap = ((SupportMapFragment) getActivity()
                        .getSupportFragmentManager().findFragmentById(R.id.mapfragment))
                        .getMap();

                // Check if we were successful in obtaining the map.
                if (mMap != null) {
                    setUpMap();
                }
            } else if (mMapsMissingDialog == null || !mMapsMissingDialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("This app won't run without Google Maps, which is missing from your device.");
                builder.setPositiveButton("Get Google Maps", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
                mMapsMissingDialog = builder.create();
                mMapsMissingDialog.show();
            }
        }
    }

    /**
     * Called only right after mMap is first obtained; it picks satellite or normal tiles from the
     * CONFIG_satellite_map_view setting and sends camera, drag, info-window and info-window-click
     * events to this fragment.
     */
    private void setUpMap() {
        ((ViewGroup) getView()).requestTransparentRegion(getView());

        int mapType = GoogleMap.MAP_TYPE_NORMAL;
        if (Settings.getBoolean("CONFIG_satellite_map_view", false)) //show satellite view option
        {
            mapType = GoogleMap.MAP_TYPE_SATELLITE;
        }
        mMap.setMapType(mapType);

        mMap.setOnCameraChangeListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnInfoWindowClickListener(this);
    }


    /**
     * Clamps the zoom to the region's saved bounds, and only a position inside them triggers
     * refreshMap. For example, with a saved minimum of 12 and a zoom of 10, the camera animates
     * back to the saved centre, or to the default centre from settings, at zoom 12; a zoom above
     * the maximum keeps the current target and only lowers the zoom.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        float zoom = position.zoom;
        float zoomLevelMin = Prefs.getInstance(getActivity()).get(PREF_SAVED_ZOOM_MIN + getMapRegionSerial(), mMap.getMinZoomLevel()); //check user prefs first
        float zoomLevelMax = Prefs.getInstance(getActivity()).get(PREF_SAVED_ZOOM_MAX + getMapRegionSerial(), mMap.getMaxZoomLevel());
        if (zoom < zoomLevelMin) //too far
        {
            double latitude = Prefs.getInstance(getActivity()).get(PREF_SAVED_LAT + getMapRegionSerial(), getDefaultMapCenterLatitude()); //check user prefs first
            double longitude = Prefs.getInstance(getActivity()).get(PREF_SAVED_LON + getMapRegionSerial(), getDefaultMapCenterLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevelMin));
        } else if (zoom > zoomLevelMax) //too close
        {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position.target, zoomLevelMax));
        } else {
            refreshMap();
        }
    }

    /**
     * Returns null unless the snippet splits on dashes into exactly three parts; for example
     * "USER_PIN-7-pin" gives type USER_PIN, serial 7 and icon "pin".
     */
    protected MarkerObject getMarkerObject(Marker marker) {
        /*
         * snippet format: marker type (VENUE, USER_PIN...) - marker serial - marker icon
         */

        String[] bits = marker.getSnippet().split("-");

        MarkerObject markerObject = null;
        if (bits.length == 3) {
            markerObject = new MarkerObject(bits[0], bits[1], bits[2]);
        }

        return markerObject;
    }

    /**
     * Appended to every saved-centre and zoom preference key, so each map region keeps its own
     * bounds and centre.
     */
    protected abstract int getMapRegionSerial();

    /**
     * The trailing space keeps the third part: String.split drops trailing empty strings, so
     * "VENUE-42-" would give two parts and getMarkerObject would return null, while "VENUE-42- "
     * gives three.
     */
    private String makeVenueMarkerSnippet(int venueSerial) {
        return MarkerObject.TYPE.VENUE.name() + "-" + venueSerial + "- ";
    }

    /**
     * Reads the whole snippet as one integer and returns 0 when parsing fails.
     */
    private int getMarkerVenueSerial(Marker marker) {
        int venueSerial = 0;

        try {
            venueSerial = Integer.parseInt(marker.getSnippet());
        } catch (NumberFormatException e) {
        }

        return venueSerial;
    }

    /**
     * Parsed form of a marker snippet, built by getMarkerObject.
     */
    public static class MarkerObject {
        public enum TYPE {
            VENUE,
            USER_PIN,
        };

        public TYPE markerType;
        public long markerSerial;
        public String markerIcon;

        /**
         * An unknown type leaves markerType null, so neither the click handler nor the info window
         * renderer acts on the marker; a serial that is not an int becomes 0.
         */
        MarkerObject(String markerType, String markerSerial) {
            if (markerType.equals(TYPE.VENUE.name()))
                this.markerType = TYPE.VENUE;
            else if (markerType.equals(TYPE.USER_PIN.name()))
                this.markerType = TYPE.USER_PIN;

            int markerSerialInt = 0;

            try {
                markerSerialInt = Integer.parseInt(markerSerial);
            } catch (NumberFormatException e) {
            }

            this.markerSerial = markerSerialInt;
        }


        MarkerObject(String markerType, String markerSerial, String markerIcon) {
            this(markerType, markerSerial);
            this.markerIcon = markerIcon;
        }
    }

    /**
     * A venue marker opens Venue_Activity with its serial in the "serial" extra, and a user pin
     * opens the share dialog with its serial and this map; snippets that do not parse are ignored.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        MarkerObject markerObject = getMarkerObject(marker);

        if (markerObject != null) {
            if (markerObject.markerType == MarkerObject.TYPE.VENUE) {
                int venueSerial = (int) markerObject.markerSerial;
                Intent intent = new Intent(getActivity(), Venue_Activity.class);
                intent.putExtra("serial", venueSerial);
                startActivity(intent);
            } else if (markerObject.markerType == MarkerObject.TYPE.USER_PIN) {
                ShareMarkerUtil.showShareMarkerDialog(getActivity(), marker, markerObject.markerSerial, mMap);
            }
        }
    }

    /**
     * The three drag callbacks are required by OnMarkerDragListener and do nothing here.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }
    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    //marker info window
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view is reused for every info window, so render has to set the image, title and
         * subtitle again on each call.
         */
        private final View mContents;

        CustomInfoWindowAdapter() {
            mContents = getActivity().getLayoutInflater().inflate(R.layout.marker_info_window, null);
        }

        /**
         * Returning null keeps the default window frame and makes the map ask getInfoContents for
         * the body.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        private void render(final Marker marker, View view) {
            ImageView img = (ImageView) view.findViewById(R.id.marker_info_window_image);
            TextView titleUi = ((TextView) view.findViewById(R.id.marker_info_window_title));
            final TextView snippetUi = ((TextView) view.findViewById(R.id.marker_info_window_subtitle));


            MarkerObject markerObject = getMarkerObject(marker);

            if (markerObject != null) {
                if (markerObject.markerType == MarkerObject.TYPE.VENUE) {
                    int venueSerial = (int) markerObject.markerSerial;
                    Venue venue = new Venue(venueSerial);
                    String url = venue.picture_url();

                    if (!FileCache.getInstance(getActivity()).fileExists(url))//if the file is not in cache
                    {
                        // The picture is fetched asynchronously into the image view, with the
                        // venue placeholder resource passed in. The map draws an info window as a
                        // snapshot, so once the image has loaded this listener calls
                        // showInfoWindow again to redraw it, but only if the window is still open.
                        OnFinishListener onFinishListener = new OnFinishListener() {
                            @Override
                            public void onFinish(boolean success) {
                                if (success && marker.isInfoWindowShown()) {
                                    marker.showInfoWindow();
                                }
                            }
                        };

                        ImageUtil.populateImageView(getActivity(), img, new Handler(), url, 10000000, R.drawable.placeholder_generic_venue, false, false, onFinishListener);
                    } else {
                        // A cached picture is decoded right away, and the placeholder is used if
                        // decoding yields null.
                        Bitmap bitmap = ImageUtil.getBitmapFromUrl(getActivity(), url, null);

                        if (bitmap != null) {
                            img.setImageBitmap(bitmap);
                        } else {
                            img.setImageResource(R.drawable.placeholder_generic_venue);
                        }
                    }

                    // set title
                    titleUi.setText(marker.getTitle());

                    // set number of events subtitle
                    final int nbEvents = venue.nb_events();
                    final String nbEventsString;
                    // For example, 3 events gives the quantity string for 3 from
                    // R.plurals.x_events; with no events the subtitle is hidden so the previous
                    // marker's text does not remain visible.
                    if (nbEvents > 0) {
                        nbEventsString = getResources().getQuantityString(R.plurals.x_events, nbEvents, nbEvents);
                        snippetUi.setVisibility(View.VISIBLE);
                        snippetUi.setText(nbEventsString);
                    } else {
                        snippetUi.setVisibility(View.GONE);
                    }
                } else if (markerObject.markerType == MarkerObject.TYPE.USER_PIN) {
                    // User pins use the app icon and have no subtitle.
                    img.setImageResource(R.drawable.app_icon);
                    titleUi.setText(marker.getTitle());
                    snippetUi.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * These getters read the live camera, so mMap must already have been obtained.
     */
    protected float getMapZoom() {
        return mMap.getCameraPosition().zoom;
    }

    protected double getMapCenterLatitude() {
        return mMap.getCameraPosition().target.latitude;
    }

    protected double getMapCenterLongitude() {
        return mMap.getCameraPosition().target.longitude;
    }

    protected double getDefaultMapCenterLatitude() { //default latitude to show when user come on the map
        return Settings.getDouble("INFO_gps_lat", 0.0);
    }

    protected double getDefaultMapCenterLongitude() { //default longitude to show when user come on the map
        return Settings.getDouble("INFO_gps_long", 0.0);
    }

    protected float getDefaultMapZoom() {
        return 15f;
    }

    /**
     * Called from onCameraChange whenever the zoom lies inside the region's bounds and implemented
     * by subclasses.
     */
    protected abstract void refreshMap();

    /**
     * Reads venue serials from column 0 on a worker thread, up to CONFIG_map_max_pins of them (150
     * by default). With the default, rows at positions 0 to 149 are kept and reaching position 150
     * stops the scan; if a saved maximum zoom exists and the map is zoomed out below it, a notice
     * asks the user to zoom in. The collected list then goes to the List overload on the UI
     * thread.
     */
    protected void populateMapPins(final Cursor cursor) {
        if (cursor == null) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Integer> venueSerials = new ArrayList<Integer>();

                try {
                    while (cursor.moveToNext()) {
                        if (cursor.getPosition() < Settings.getInt("CONFIG_map_max_pins", 150)) {
                            venueSerials.add(cursor.getInt(0));
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        float maxZoomLevel = Prefs.getInstance(getActivity()).get(Map_F.PREF_SAVED_ZOOM_MAX + getMapRegionSerial(), 0.0f);
                                        if (maxZoomLevel > 0.0f && getMapZoom() < maxZoomLevel) {
                                            Crouton.showText(getActivity(), R.string.maps_zoom_to_browse_more, Style.INFO);
                                        }
                                    }
                                });
                            }

                            break;
                        }
                    }

                    // Rewinding lets the same cursor be read again from its first row.
                    cursor.moveToPosition(-1);
                } catch (Exception e) {
                    // Any failure while reading drops this update and leaves the markers
                    // untouched.
                    return;
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateMapPins(venueSerials);
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * Adds a marker for each serial from a worker thread, then on the UI thread removes the
     * markers whose serial is not in the list, so markers from an earlier list are cleared. It
     * ends by opening any requested info window.
     */
    protected void populateMapPins(final List<Integer> venueSerials) {
        if (venueSerials == null) {
            return;
        }

        showActivityIndicator();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Integer venueSerial : venueSerials) {
                    Venue venue = new Venue(venueSerial);
                    addVenueToOverlay(venue);
                }

                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only keys absent from venueSerials are removed; for example, with
                            // markers for 3, 5 and 8 and a list of 5 and 8, only marker 3 goes.
                            List<Integer> markersToDelete = new ArrayList<Integer>();

                            for (int i = 0; i < mMapMarkers.size(); i++) {
                                int venueSerial = mMapMarkers.keyAt(i);
                                if (!venueSerials.contains(venueSerial)) {
                                    markersToDelete.add(venueSerial);
                                }
                            }

                            for (Integer venueSerial : markersToDelete) {
                                removeMarker(venueSerial);
                            }
                        }
                    });
                }

                showMarkerInfoWindow();

                hideActivityIndicator();
            }

        });

        thread.start();
    }

    /**
     * Adds a marker right away, using the default icon while the pin bitmap is not yet available,
     * and swaps it for the pin icon when the file cache later reports the pin image. The pin URL
     * comes from the venue, or from its category when the venue has none; a venue without a
     * position or a name gets no marker.
     */
    protected void addVenueToOverlay(Venue venue) {

        final Activity activity = getActivity();
        if ((activity == null) || (activity.isFinishing())) {
            return;
        }

        final LatLng latLng = venue.latLng();
        final String venueName = venue.name();

        if ((latLng == null) || (TextUtils.isEmpty(venueName))) {
            return;
        }


        final int venueSerial = venue.serial();

        Bitmap markerBitmap = null;

        String venuePinUrl = venue.pinPictureUrl();
        if (TextUtils.isEmpty(venuePinUrl)) {
            VenueCategory venueCategory = new VenueCategory(venue.venueCategoryRef());
            venuePinUrl = venueCategory.pinPictureUrl();
        }
        final String markerPinUrl = venuePinUrl;

        if (!TextUtils.isEmpty(markerPinUrl)) {
            FileCache.Listener listener = new FileCache.Listener() {
                @Override
                public void resourceLoaded(final String urlResource, File file, String contentType, boolean success) {
                    if ((urlResource.equals(markerPinUrl))
                            && (getActivity() != null)) {
                        Bitmap markerBitmap = ImageUtil.loadBitmapMapMarkerFromUrl(getActivity(), urlResource, null);
                        if (markerBitmap != null) {
                            // addMarker ignores a serial that already has a marker, so the
                            // existing marker is removed first to let the new icon take its place.
                            removeMarker(venueSerial);
                            prepareAndAddMarker(getActivity(), latLng, venueName, venueSerial, markerBitmap);
                        }
                    }
                }
            };

            markerBitmap = ImageUtil.loadBitmapMapMarkerFromUrl(activity, markerPinUrl, listener);
        }

        prepareAndAddMarker(activity, latLng, venueName, venueSerial, markerBitmap);
    }

    /**
     * Removes the marker directly on the UI thread and otherwise posts the removal there; nothing
     * happens if the serial has no marker or the fragment has no activity.
     */
    private void removeMarker(final int venueSerial) {
        final Marker marker = mMapMarkers.get(venueSerial);
        if (marker != null) {
            if (Util.isOnMainThread()) {
                marker.remove();
                mMapMarkers.remove(venueSerial);
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            marker.remove();
                            mMapMarkers.remove(venueSerial);
                        }
                    });
                }
            }
        }
    }

    /**
     * The snippet encodes the venue serial for getMarkerObject; without a bitmap the map's default
     * marker icon is used.
     */
    private void prepareAndAddMarker(Activity activity, LatLng latLng, String venueName, final int venueSerial, Bitmap markerIcon) {
        final MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .title(venueName)
                .snippet(makeVenueMarkerSnippet(venueSerial));

        if (markerIcon != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
        }

        if (Util.isOnMainThread()) {
            addMarker(venueSerial, markerOptions);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addMarker(venueSerial, markerOptions);
                }
            });
        }
    }

    /**
     * Must run on the UI thread; a serial that already has a marker is left as it is, so repeated
     * populations do not duplicate pins.
     */
    private void addMarker(int venueSerial, MarkerOptions markerOptions) {
        Marker marker = mMapMarkers.get(venueSerial);
        if (marker == null) {
            marker = mMap.addMarker(markerOptions);
            mMapMarkers.put(venueSerial, marker);
        }
    }

    /**
     * Records a serial whose info window opens at the end of the next populateMapPins pass; it is
     * synchronized with the clearing step in showMarkerInfoWindow.
     */
    protected synchronized void setMarkerInfoWindowToOpen(int venueSerial) {
        this.mMarkerInfoWindowToOpenSerial = venueSerial;
    }

    /**
     * Runs on the worker thread of populateMapPins after that pass has queued its markers.
     */
    private void showMarkerInfoWindow() {

        final int venueSerial = mMarkerInfoWindowToOpenSerial;
        if (venueSerial != -1) {
            // The marker is looked up on the UI thread, where the markers added from a worker
            // thread are posted before this.
            Runnable show = new Runnable() {
                @Override
                public void run() {
                    Marker marker = mMapMarkers.get(venueSerial);
                    if (marker != null) {
                        marker.showInfoWindow();
                    }
                }
            };
            if (Util.isOnMainThread()) {
                show.run();
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(show);
                }
            }
        }

        // The request is used up even when no marker exists for that serial; a request set
        // meanwhile is kept.
        synchronized (this) {
            if (mMarkerInfoWindowToOpenSerial == venueSerial) {
                mMarkerInfoWindowToOpenSerial = -1;
            }
        }
    }
}
