/*
 * Extends the base map fragment with user-saved pins, the split action bar buttons, camera
 * placement per map region and tile overlays. When the activity is created, saved pins are loaded
 * from PersistentStorage onto mMap and a receiver for REFRESH_DATA_INTENT is registered;
 * onDestroyView unregisters it. The receiver saves or clears the camera for the current region,
 * may switch regions, then calls cleanMapAndShow, which recenters, refreshes markers and rebuilds
 * the menu. setMapCenterAndZoom and the receiver share per-region "PREF_SAVED_*" keys in Prefs.
 * populateOverlay and removeTileOverlay share the three tile overlay fields, with mTileOverlayUrl
 * naming the overlay requested last.
 */
package com.selbero.azimov.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.selbero.azimov.Places_GMap_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.map.ShareMarkerUtil;
import com.selbero.azimov.map.SplitActionBar;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * Map with extended functionality to implement common methods (FESTIVAL
 * specific)
 *
 */
public abstract class MapExtended_F extends Map_F {


    /*
     *
     * INTENTS
     *
     */

    public static final String REFRESH_DATA_INTENT ="com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT";

    /*
     *
     * FIELDS
     *
     */

    protected int mVenueSerial = -1;
    /**
     * Plain background overlay, added only for regions in the ocean, where the base map type is
     * set to none; removeTileOverlay removes it and sets it back to null.
     */
    protected TileOverlay mTileOverlayBackground = null;
    /**
     * Tile overlay built from the folder of downloaded tiles; removeTileOverlay removes it from
     * the map.
     */
    protected TileOverlay mTileOverlay = null;
    /**
     * URL of the overlay requested last, or null when none. populateOverlay uses it to skip a
     * repeat download, and the download callback uses it to drop results for an older URL.
     */
    protected String mTileOverlayUrl = null;


    /*
     *
     * METHODS
     *
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass runs first; initMyPins adds markers to mMap, so mMap must be ready by
        // this point.
        super.onActivityCreated(savedInstanceState);
        // Pins are loaded before the receiver is registered, so a refresh cannot recenter the map
        // before the saved pins exist.
        initMyPins();
        // Register receiver for data changed
        getActivity().registerReceiver(mDataChangedReceiver, new IntentFilter(REFRESH_DATA_INTENT));

    }

    /**
     * Used by the single-map area button and after every REFRESH_DATA_INTENT. Recentering comes
     * first, so it reads the current region after the receiver may have switched it.
     */
    public void cleanMapAndShow(){
        // Center the map back to the way it was
        setMapCenterAndZoom();
        // Update the map markers
        refreshMap();
        // Update the menu buttons
        invalidateOptionsMenu();
    }

    /**
     * Add split action bar items
     */
    protected void displaySplitActionBar() {

        // Collects every button built below; SplitActionBar receives it at the end.
        MenuBuilder m = new MenuBuilder(getActivity());

        // Decides both whether Add pin is disabled and whether the location layer is shown.
        boolean oceanMap = MapRegion.isCurrentMapRegionInOcean(getActivity());


        // Add pin
        if (Settings.getBoolean("CONFIG_share_my_pin", false)) {
            // mutate() gives this drawable its own state, so greying it does not tint other uses
            // of the same resource.
            Drawable d = getResources().getDrawable(R.drawable.add_pin).mutate();
            if (oceanMap) {
                // Over the ocean the button is greyed and its click is consumed without adding a
                // pin.
                ViewUtil.tintDrawableWithResourceColor(getActivity(), d, R.color.grey);

                m.add(getString(R.string.add_pin).toUpperCase()).setIcon(d) //$NON-NLS-1$
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            // Returning true marks the click as handled, so nothing else reacts to
                            // it.
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Disable add pin button
                                return true;
                            }
                        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            } else {
                m.add(getString(R.string.add_pin).toUpperCase()).setIcon(d) //$NON-NLS-1$
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Places a pin at the user's position, or at the area center if
                                // that is unavailable, and stores it.
                                addMyPin();
                                return true;
                            }
                        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }

        // Show user location
        if (getResources().getBoolean(R.bool.map_user_location_enabled)) {
            // The location layer is turned off over ocean regions. When the resource flag is
            // false, it is left as it is.
            mMap.setMyLocationEnabled(!oceanMap);
        }

        //Maps button
        boolean showMapsList = false;
        // With more than one region, the button opens the regions list. Otherwise it is labelled
        // as the area and just recenters the map.
        if (MapRegion.getCount() > 1) {
            showMapsList = true;
        }
        String menuText = null;

        // The menu button can be Map or Maps so make sure to use the right format
        if (showMapsList) {
            menuText = Settings.getString("SEMANTICS_maps_floorplans_list", R.string.maps);
        } else {
            menuText = getString(R.string.area);
        }

        // Copied into a local so the anonymous listener below can capture it.
        boolean isMultipleMaps = showMapsList;

        m.add(menuText.toUpperCase()).setIcon(R.drawable.ic_mapsfloorplans).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (isMultipleMaps) {
                            launchMapsList();
                        } else {
                            cleanMapAndShow();
                        }
                        return true;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);


        // Places Filter list
        if (!VenueCategory.isEmpty() && !Settings.getBoolean("CONFIG_map_hide_pin_filter", false)) {
            // Get Filters res
            int filtersIconRes = PlacesFilters_F.isPlacesFilterSet(getActivity()) ? R.drawable.ic_filters_on
                    : R.drawable.ic_filters_off;

            // Create menu item
            m.add(getString(R.string.filters).toUpperCase()).setIcon(filtersIconRes).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The filter icon reflects whether a filter is set, and the icon is rebuilt on
                    // the next displaySplitActionBar call.
                    Places_GMap_Activity.launchMapFilters(getActivity());
                    return true;
                }
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        }


        // Set split action bar
        SplitActionBar.setSplitActionBar(getView(), m);

    }

    /**
     * Rebuilds markers from every saved row. Column 0 is the row id, 1 the name, 2 the latitude, 3
     * the longitude and 4 the icon resource name. The snippet encodes the row id and icon so that
     * a drag can later find its row, and draggable markers let onMarkerDragEnd fire.
     */
    private void initMyPins() {
        PersistentStorage storageDb = new PersistentStorage();
        storageDb.open(getActivity());

        Cursor pins;
        pins = storageDb.userLocationsCursor();
        // An empty cursor skips the loop; do/while needs moveToFirst before reading the first row.
        if (pins.getCount() > 0) {
            pins.moveToFirst();
            do {

                // Go through all the saved user pins and add them to the map
                Cursor cursor = pins;
                String name = cursor.getString(1);
                String iconResName = cursor.getString(4);
                Double lat = Double.valueOf(cursor.getDouble(2));
                Double lgt = Double.valueOf(cursor.getDouble(3));
                long rowId = cursor.getLong(0);
                LatLng latlng = new LatLng(lat, lgt);
                MarkerOptions opts = new MarkerOptions()
                        .position(latlng)
                        .title(name)
                        .snippet(ShareMarkerUtil.makeUserMarkerSnippet(rowId, iconResName))
                        .draggable(true);
                // The icon is applied only when a name is stored; otherwise the marker keeps the
                // default icon.
                if (!TextUtils.isEmpty(iconResName)) {
                    BitmapDescriptor iconDrawable = BitmapDescriptorFactory
                            .fromResource(Util.getResourceId(getActivity(),
                                    "drawable", iconResName));

                    if (iconDrawable != null) {
                        opts.icon(iconDrawable);
                    }
                }

                mMap.addMarker(opts);

            } while (pins.moveToNext());
        }

        // The cursor is closed before its store.
        pins.close();
        storageDb.close();

        // Check if we have launch params in the args
        if (getArguments() != null && getArguments().containsKey("launchParams")) {
            String launchPinUri = getArguments().getString("launchParams");
            displaySharedPin(launchPinUri);
        }
    }

    /**
     * Handler for the Add pin menu option
     */
    private void addMyPin() {
        String[] mMyPinMarkerNames;
        Location loc = null;

        Location festivalCenter = LocationUtil.getFestivalCenter();

        // The device position is asked for only when the resource enables the location layer;
        // otherwise loc stays null and the center is used.
        if (getResources().getBoolean(R.bool.map_user_location_enabled)) {
            loc = mMap.getMyLocation();
        }

        if (loc == null) {
            loc = festivalCenter;
            // Let user know the location is unavailable
            Crouton.showText(getActivity(),
                    R.string.location_unavailable_manual_pin,
                    Style.INFO);

        } else {


            // distanceTo returns meters. For example, a user 35000 m from the center gets the pin
            // at the center, while one 500 m away gets it at their own position.
            if (loc.distanceTo(festivalCenter) > 20000) { // 20km away from
                // the area
                loc = festivalCenter;
            }
            // Let user know he can tap and hold
            Crouton.showText(getActivity(),
                    R.string.tap_and_hold_to_move,
                    Style.INFO);
        }

        // Get the first icon name
        mMyPinMarkerNames = getResources().getStringArray(R.array.my_pin_marker_resources);

        // The first entry of my_pin_marker_resources is the default icon, or null when the array
        // is empty.
        String defaultIconResName = mMyPinMarkerNames.length > 0 ? mMyPinMarkerNames[0] : null;

        // Passing true opens the pin's info window and pans the camera to it.
        addMyPinToMapAndSave(new LatLng(loc.getLatitude(), loc.getLongitude()), getString(R.string.default_map_pin_label), defaultIconResName, true);

    }

    /**
     * The pin is saved first so that the row id returned by saveMyPin can be put in the marker's
     * snippet. Drag handling relies on that id.
     */
    protected void addMyPinToMapAndSave(LatLng latLng, String name, String iconResName, boolean showBalloon) {
        long rowId = -1;

        rowId = MapUtil.saveMyPin(getActivity(), name, latLng, iconResName);

        MarkerOptions opt = ShareMarkerUtil.getMarkerOptions(getActivity(), latLng, iconResName, name, rowId);
        Marker marker = mMap.addMarker(opt);
        // Shared pins pass false, so the camera is left where setMapCenterAndZoom placed it.
        if (showBalloon){
            // Open the tooltip
            marker.showInfoWindow();

            // Move the map to my pin
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }


    @Override
    public void onMarkerDragEnd(Marker marker) {
        Map_F.MarkerObject markerObject = getMarkerObject(marker);

        // Only user pins are persisted. A move is stored as erasing the row and saving a new one
        // with the same title and icon; the marker then names the new row.
        if (markerObject.markerType == Map_F.MarkerObject.TYPE.USER_PIN) {
            // Remove the pin, add it with the new coordinates
            long rowId = markerObject.markerSerial;

            MapUtil.eraseMyPin(getActivity(),rowId);

            rowId = MapUtil.saveMyPin(getActivity(), marker.getTitle(), marker.getPosition(), markerObject.markerIcon);
            // The snippet carries the row id, so it is rewritten with the new id; a later drag
            // then erases the new row.
            marker.setSnippet(ShareMarkerUtil.makeUserMarkerSnippet(rowId, markerObject.markerIcon));
        }
    }

    /**
     * Takes a "lat_lng_label" string. The split limit of 3 keeps any underscores in the label. For
     * example, "48.85_2.35_My%20Tent" gives lat 48.85, lng 2.35 and the name "My Tent". Input with
     * fewer than three parts is ignored.
     */
    public void displaySharedPin(String s) {
        // Split the pin URI into latitude, longitude and label
        String[] pin = s.split("_", 3);
        int len = pin.length;

        try {
            if (len == 3) {
                LatLng latLng = new LatLng(Double.valueOf(pin[0]),
                        Double.valueOf(pin[1]));
                String name = null;
                try {
                    // Decodes with the platform default charset. A malformed escape such as "%zz"
                    // throws IllegalArgumentException, which leaves name null.
                    name = URLDecoder.decode(pin[2], Charset.defaultCharset()
                            .displayName());
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // do nothing
                }

                // The default shared-pin label is used when decoding failed.
                if (name == null) {
                    name = getString(R.string.pin_share_default_label);
                }

                String[] mMyPinMarkerNames = getResources().getStringArray(R.array.my_pin_marker_resources);
                String name1 = mMyPinMarkerNames.length > 0 ? mMyPinMarkerNames[0] : null;
                addMyPinToMapAndSave(latLng, name, name1, false);
            }
        } catch (ClassCastException | NumberFormatException e) {
            // Coordinates that are not numbers end here, and no pin is added.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the exception is caught and only printed.
            getActivity().unregisterReceiver(mDataChangedReceiver);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * A serial of -1 means the venue has no region, and nothing changes. Otherwise the region is
     * switched and mVenueSerial is set, which setMapCenterAndZoom consumes and resets.
     */
    public void showVenueFromSearch(int venueSerial) {

        int mapRegionSerial = MapRegion.getMapRegionSerialFromVenueSerial(venueSerial);
        if (mapRegionSerial != -1) {
            MapRegion.setCurrentMapRegionSerial(getActivity(), mapRegionSerial);
            mVenueSerial = venueSerial;

            setMapCenterAndZoom();
        }
    }


    /**
     * A broadcast receiver that refreshes the map when a
     * REFRESH_DATA_INTENT is received
     */
    private BroadcastReceiver mDataChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only REFRESH_DATA_INTENT is handled, matching the filter registered in
            // onActivityCreated.
            if (intent.getAction().equals(REFRESH_DATA_INTENT)) {

                // Check if we got a backMapRegion
                if (intent.hasExtra("EXTRA_MAP_REGION_SERIAL")) {
                    int currentMapRegion = MapRegion.getCurrentMapRegionSerial(getActivity());
                    // The default 0 is never used here, because hasExtra was checked above.
                    int backMapRegion = intent.getIntExtra("EXTRA_MAP_REGION_SERIAL", 0);

                    if (currentMapRegion == backMapRegion) {
                        // Same map: forget the saved position so the map is centered again
                        Prefs.getInstance(getActivity()).getSharedPrefs().edit()
                                .remove("PREF_SAVED_ZOOM_LEVEL" + currentMapRegion)
                                .remove("PREF_SAVED_LAT" + currentMapRegion)
                                .remove("PREF_SAVED_LON" + currentMapRegion)
                                .commit();

                    } else {

                        // Now save the zoom level, gps
                        CameraPosition cameraPosition = mMap
                                .getCameraPosition();
                        // The camera of the region being left is stored so that returning to it
                        // restores the same view.
                        float zoomLevelGoogle = cameraPosition.zoom;
                        // Save the zoom level

                        Prefs.getInstance(getActivity()).put(
                                "PREF_SAVED_ZOOM_LEVEL" + currentMapRegion, zoomLevelGoogle);

                        // Save the center
                        Prefs.getInstance(getActivity()).put(
                                "PREF_SAVED_LAT" + currentMapRegion, cameraPosition.target.latitude);

                        Prefs.getInstance(getActivity()).put(
                                "PREF_SAVED_LON" + currentMapRegion, cameraPosition.target.longitude);

                        // The region is switched after the old camera is saved; cleanMapAndShow
                        // then centers on the new region.
                        MapRegion.setCurrentMapRegionSerial(context, backMapRegion);


                    }
                }

                // Runs even without the extra, so any refresh recenters the map, reloads markers
                // and rebuilds the menu.
                cleanMapAndShow();

            }
        }
    };

    /**
     * Zooms the map to the current MapRegion
     */
    protected void setMapCenterAndZoom() {
        // Precedence: a selected venue, then the saved camera, then the region row, then the
        // default center; zoom is clamped last.
        Float zoomLevel = getDefaultMapZoom();
        Float zoomLevelGoogle = null;
        // The map's own bounds, replaced below by the region's min_zoom and max_zoom when those
        // parse.
        float zoomLevelMin = mMap.getMinZoomLevel();
        float zoomLevelMax = mMap.getMaxZoomLevel();

        // Figure out the current MapRegion
        int serial = getMapRegionSerial();
        Double lat = null, lng = null;
        // A null or empty cursor leaves lat and lng null, so the defaults at the end are used.
        Cursor c = MapRegion.getMapRegionCursor(serial);
        if (c != null) {
            if (c.moveToFirst()) {

                // Get the user's last saved zoom level
                if (Prefs.getInstance(getActivity()).contains(
                        "PREF_SAVED_ZOOM_LEVEL" + serial)
                        && Prefs.getInstance(getActivity()).contains("PREF_SAVED_LAT" + serial)
                        && Prefs.getInstance(getActivity()).contains("PREF_SAVED_LON" + serial)) {

                    // Get the saved zoom level
                    zoomLevelGoogle = Prefs.getInstance(getActivity())
                            .get("PREF_SAVED_ZOOM_LEVEL" + serial,
                                    getDefaultMapZoom());

                    // Get the saved location -- if something found
                    lat = Prefs.getInstance(getActivity())
                            .get("PREF_SAVED_LAT" + serial,
                                    getDefaultMapCenterLatitude());
                    lng = Prefs.getInstance(getActivity())
                            .get("PREF_SAVED_LON" + serial,
                                    getDefaultMapCenterLongitude());

                    // Zoom, lat and lng are restored only when all three keys exist.
                    zoomLevel = zoomLevelGoogle;

                } else {

                    // With no saved camera, the region zoom plus CONFIG_map_zoom_offset is used;
                    // for example, 15 + 1 gives 16. The values are then stored, so the next call
                    // takes the saved branch.
                    zoomLevel = c
                            .getFloat(MapRegion.PROJECTION_MAP_REGION_LIST
                                    .index("map_region.zoom_level"));
                    zoomLevel = zoomLevel + Settings.getInt("CONFIG_map_zoom_offset", 0);

                    // Get the MapRegion lat and lng
                    lat = c.getDouble(MapRegion.PROJECTION_MAP_REGION_LIST
                            .index("map_region.gps_lat"));
                    lng = c.getDouble(MapRegion.PROJECTION_MAP_REGION_LIST
                            .index("map_region.gps_long"));

                    zoomLevelGoogle = zoomLevel;

                    // Save the zoom level
                    Prefs.getInstance(getActivity()).put(
                            "PREF_SAVED_ZOOM_LEVEL" + serial, zoomLevelGoogle.floatValue());

                    // Save the center
                    Prefs.getInstance(getActivity()).put(
                            "PREF_SAVED_LAT" + serial, lat.doubleValue());

                    Prefs.getInstance(getActivity()).put(
                            "PREF_SAVED_LON" + serial, lng.doubleValue());

                }

                // Get min zoom from db
                String minZoomText = c
                        .getString(MapRegion.PROJECTION_MAP_REGION_LIST
                                .index("map_region.min_zoom"));
                // For example, "12" with a min offset of -1 gives 11. Empty or unparsable text
                // keeps the map's minimum.
                if (!TextUtils.isEmpty(minZoomText)) {
                    try {
                        float minZoom = Float.parseFloat(minZoomText);
                        zoomLevelMin = minZoom + Settings.getInt("CONFIG_map_zoom_min_offset", 0);
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }
                // Save the min zoom level
                Prefs.getInstance(getActivity()).put(
                        "PREF_SAVED_ZOOM_MIN" + serial, zoomLevelMin);

                // Get max zoom from db
                String maxZoomText = c
                        .getString(MapRegion.PROJECTION_MAP_REGION_LIST
                                .index("map_region.max_zoom"));

                // Same rule as min_zoom, using CONFIG_map_zoom_max_offset.
                if (!TextUtils.isEmpty(maxZoomText)) {
                    try {
                        float maxZoom = Float.parseFloat(maxZoomText);
                        zoomLevelMax = maxZoom + Settings.getInt("CONFIG_map_zoom_max_offset", 0);
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }
                // Save the max zoom level
                Prefs.getInstance(getActivity()).put(
                        "PREF_SAVED_ZOOM_MAX" + serial, zoomLevelMax);
            }
            c.close();
        }

        // Handle the case where a venue is selected
        if (mVenueSerial != -1) {
            // A venue chosen from search overrides both the saved and the region position.
            Venue v = new Venue(mVenueSerial);

            // Use the venue max zoom (23 when empty, as in placesQuery), capped by the map max zoom
            zoomLevel = Math.min(zoomLevelMax, v.maxZoom() != null ? v.maxZoom() : 23);

            lat = v.gpsLat();
            lng = v.gpsLong();
            // Set info
            setMarkerInfoWindowToOpen(mVenueSerial);

            // Clean the variable
            mVenueSerial = -1;
        }

        // Last resort
        if (lat == null || lng == null) {
            // Reached when there was no region row and no venue.
            lat = getDefaultMapCenterLatitude();
            lng = getDefaultMapCenterLongitude();
        }

        // Check for min zoom
        if (zoomLevel < zoomLevelMin) {
            zoomLevel = zoomLevelMin;
        }
        // And then the max one
        if (zoomLevel > zoomLevelMax) {
            zoomLevel = zoomLevelMax;
        }
        // Bearing and tilt are 0. moveCamera jumps without animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), zoomLevel, 0, 0));
        mMap.moveCamera(cameraUpdate);
    }

    /**
     * Show the maps list dialog
     */
    private void launchMapsList() {

        // Attempt to use a dialog
        MapRegionsList_F f = new MapRegionsList_F();
        // The regions list opens as a dialog tagged "dialog".
        f.show(getActivity().getSupportFragmentManager(), "dialog");

    }

    /**
     * Looks up the ocean flag for the given region serial and passes it on.
     */
    protected void populateOverlayFromMapRegionSerial(String mapOverlayUrl, int mapRegionSerial) {

        boolean isMapRegionInOcean = MapRegion.isMapRegionInOcean(mapRegionSerial);
        populateOverlay(mapOverlayUrl, isMapRegionInOcean);
    }

    /**
     * Shows the progress indicator and hides it on every path: at once for the same or empty URL,
     * otherwise in the download callback. Ocean regions hide the base map.
     */
    protected void populateOverlay(final String mapOverlayUrl, final boolean isInOcean) {

        // Display the indeterminate progress bar
        showActivityIndicator();

        if (isInOcean) {

            mMap.setMapType(GoogleMap.MAP_TYPE_NONE);

        } else {

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        if (!TextUtils.isEmpty(mapOverlayUrl)) {

            // The overlay for this URL was already requested, so nothing is downloaded again.
            if (mTileOverlayUrl != null && mTileOverlayUrl.equals(mapOverlayUrl)) {
                // Nothing to do
                hideActivityIndicator();

            } else {

                // The old overlay is removed before the new URL is recorded, because
                // removeTileOverlay clears mTileOverlayUrl.
                removeTileOverlay();

                // Save current tile overlay url
                mTileOverlayUrl = mapOverlayUrl;

                // Use tile downloader service
                MapTileDownloader.downloadTilePackage(
                        getActivity(),
                        mapOverlayUrl, new OnStringListener() {

                    @Override
                    public void onStringReady(final String overlaysFolder, boolean onNewThread) {
                        // The callback was created on a new thread, we should switch to UI thread before updating it
                        if (overlaysFolder != null) {
                            // Map calls must run on the UI thread. When the callback arrives on
                            // another thread, the work is posted there, unless the fragment is
                            // detached and getActivity() is null.
                            if (onNewThread) {
                                // Run it on UI thread
                                if(getActivity()!=null){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addTileOverlay(overlaysFolder);
                                        }
                                    });
                                }
                            } else {
                                // Go ahead and set the tile
                                addTileOverlay(overlaysFolder);
                            }

                        }
                        // A null folder adds no overlay, but the indicator is still hidden.
                        hideActivityIndicator();
                    }

                    private void addTileOverlay(String overlaysFolder) {
                        // Skip if another overlay was requested meanwhile
                        if (mapOverlayUrl.equals(mTileOverlayUrl)) {
                            if (isInOcean) {
                                // Over the ocean, a background overlay stands in for the hidden
                                // base map.
                                mTileOverlayBackground = MapOverlaysUtils.setTileOverlayBackground(mMap);
                            }
                            mTileOverlay = MapOverlaysUtils.setTileOverlay(mMap, overlaysFolder);
                        }
                    }
                });
            }

        } else {

            removeTileOverlay();

            // Hide the progress bar
            hideActivityIndicator();

        }
    }

    protected void removeTileOverlay(){
        // Remove existing tile overlay
        if (mTileOverlay != null) {
            // Clearing the URL makes a later request for the same URL download again, and makes
            // pending callbacks for the old URL do nothing.
            mTileOverlay.remove();
            // Remove the url to signify that it's been removed
            mTileOverlayUrl = null;
        }

        // Remove ocean tile
        if (mTileOverlayBackground != null) {
            mTileOverlayBackground.remove();
            mTileOverlayBackground = null;
        }
    }

}
