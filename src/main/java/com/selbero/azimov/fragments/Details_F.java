package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.GenericMap_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.util.Util;

/**
 * Base details fragment showing an embedded venue map.
 * 
 */
public abstract class Details_F extends GenericMap_F {

	/**
	 * Used when neither the map region nor a zoom offset gives a non-zero level.
	 */
	public static final int DEFAULT_ZOOM_LEVEL = 15;

	/**
	 * Boxed so that null means "no center known yet".
	 */
	protected Double mMapCenterLat;
	protected Double mMapCenterLon;
	protected int mMapZoomLevel = DEFAULT_ZOOM_LEVEL;
	/**
	 * Null means no bound. Otherwise it is the region value plus its configured offset.
	 */
	protected Integer mMapZoomMin;
	protected Integer mMapZoomMax;

	private ViewGroup mMapLayout;


	/**
	 * Fill in the <code>mapLayout</code>. The map center comes from the venue,
	 * else from its map region, else from the Settings. <br> 
	 */
	protected void initMap() {
		// The map is set up only when the venue has coordinates and Play services are available.
		// Otherwise the map layout is left as inflated.
		if (mVenue != null && mVenue.latLng() != null && Util.isGooglePlayStoreAvailable(getActivity())) {

			// Map label
			TextView mapLabel = (TextView) getView().findViewById(R.id.mapLabel);
			mapLabel.setVisibility(View.VISIBLE);

			if (mVenue.isBuilding()) {
				mapLabel.setText(getString(R.string.venue_detail_map_building_title));
			} else {
				
				// add semantics to detail page map  title
				String mapTitle = Settings.getString("SEMANTICS_detail_venue_floorplans_title",
						getString(R.string.venue_detail_map_floor_title));
				mapLabel.setText(mapTitle.toUpperCase());
			}

			ViewGroup mapLayout = (ViewGroup) getView().findViewById(R.id.details_map_layout);
			// Hides the layout and full-screen button until displayMapView shows them.
			setMapLayout(mapLayout);

            mMapCenterLat = mVenue.gpsLat();
            mMapCenterLon = mVenue.gpsLong();
            // Read the map region of the venue
            Cursor mapCursor = MapRegion.getMapRegionCursorFromVenueSerial(mVenue.serial());
            if (mapCursor != null) {
                if (mapCursor.moveToFirst()) {
                    // Zoom level from the map region; its center only if the venue has no valid one (0/0 is invalid)
                    mMapZoomLevel = mapCursor.getInt(MapRegion.PROJECTION_MAP_REGION_LIST.index("map_region.zoom_level"))
                            + Settings.getInt("CONFIG_map_zoom_offset", 0);
                    // The venue's own coordinates win. The region center is only a fallback.
                    if(!isMapValidLatLon()) {
                        mMapCenterLat = mapCursor.getDouble(MapRegion.PROJECTION_MAP_REGION_LIST.index("map_region.gps_lat"));
                        mMapCenterLon = mapCursor.getDouble(MapRegion.PROJECTION_MAP_REGION_LIST.index("map_region.gps_long"));
                    }
                    // Set Min/Max zoom if defined
                    String minZoom = mapCursor.getString(MapRegion.PROJECTION_MAP_REGION_LIST.index("map_region.min_zoom"));
                    // An empty or null value means no bound. A non-numeric value makes parseInt
                    // throw. Example: "12" with offset -1 gives 11.
                    mMapZoomMin = TextUtils.isEmpty(minZoom) ? null : Integer.parseInt(minZoom) + Settings.getInt("CONFIG_map_zoom_min_offset", 0);

                    String maxZoom = mapCursor.getString(MapRegion.PROJECTION_MAP_REGION_LIST.index("map_region.max_zoom"));
                    mMapZoomMax = TextUtils.isEmpty(maxZoom) ? null : Integer.parseInt(maxZoom) + Settings.getInt("CONFIG_map_zoom_max_offset", 0);

				}
				// Closed whether or not a row was found.
				mapCursor.close();
			}

			// If the Settings have no valid value either, the center stays 0/0 and displayMapView
			// shows nothing.
			if (!isMapValidLatLon()) {
				// if not valid latitude and longitude, use one from
				// the Settings (if not valid value will be 0.f/0.f)
				mMapCenterLat = Settings.getDouble("INFO_gps_lat", 0.0);
				mMapCenterLon = Settings.getDouble("INFO_gps_long", 0.0);
			}

			// A level of 0, e.g. region 2 with offset -2, falls back to 15.
			if (mMapZoomLevel == 0) {
				mMapZoomLevel = DEFAULT_ZOOM_LEVEL;
			}

            displayMapView();
		}
	}


	/**
	 * Needs a valid center and a ready mMap. Otherwise the map layout stays hidden.
	 */
	protected void displayMapView() {
		// Load the map on the detail screen only if both latitude/longitude are known
		if (isMapValidLatLon() && mMap != null) {
			getMapLayout().setVisibility(View.VISIBLE);

			final ImageButton fullScreenButton = (ImageButton) mMapLayout.findViewById(R.id.map_btn_full_screen);
			fullScreenButton.setVisibility(View.VISIBLE);
			fullScreenButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					boolean result = false;
					// Only ACTION_UP is handled and consumed. Other actions return false.
					if (event.getAction() == MotionEvent.ACTION_UP) {
                        View contentDescription = getView().findViewById(R.id.content_description);
                        View contentHeaderBeforeMap = getView().findViewById(R.id.content_header_before_map);

						if (contentDescription != null && contentHeaderBeforeMap != null) {
							// full size of the map, need to re-arrange the views :
							// hide the view above the map and set the map full screen
							if (contentHeaderBeforeMap.getVisibility() == View.VISIBLE) {
								contentHeaderBeforeMap.setVisibility(View.GONE);
								contentDescription.setVisibility(View.GONE);
								View contentLayout = getView().findViewById(R.id.content);
								// The measured height is from the last layout pass, before the
								// GONE changes take effect, so the map fills the whole content
								// area.
								int contentLayoutHeight = contentLayout.getMeasuredHeight();
								LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, contentLayoutHeight);

								getMapLayout().setLayoutParams(layout);
								fullScreenButton.setBackgroundResource(R.drawable.btn_map_contract);

							} else {

								// default layout : show everything
								contentHeaderBeforeMap.setVisibility(View.VISIBLE);
								contentDescription.setVisibility(View.VISIBLE);
								LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
												R.dimen.details_map_height));
								getMapLayout().setLayoutParams(layout);
								fullScreenButton.setBackgroundResource(R.drawable.btn_map_expand);
							}
						} else {
							// no header/description views to rearrange : open the Map Activity
							Intent i = new Intent(getActivity(), GenericMap_Activity.class);
							// The full map activity reads the venue serial from the
							// "mapVenueSerial" extra.
							i.putExtra("mapVenueSerial", mVenue.serial());
							startActivity(i);
						}
						result = true;
					}
					return result;
				}

			});

			// Keeps the button drawn above the map view.
			fullScreenButton.bringToFront();

			// display the map
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMapCenterLat, mMapCenterLon), mMapZoomLevel));

			String url = MapRegion.getOverlayUrlFromVenueSerial(mVenue.serial());
			populateOverlayFromVenueSerial(url, mVenue.serial());
            populateVenueMapMarkers();
        }
    }


	@Override
	protected void refreshMap() {
	}


	@Override
	protected int getMapRegionSerial() {
		return 0;
	}


	@Override
	public void onInfoWindowClick(final Marker marker) {
		// Not implemented, no infoWindow button clicks needed in details views.
	}

	/**
	 * Must be called before getMapLayout is used. The layout must contain map_btn_full_screen.
	 */
	protected void setMapLayout(ViewGroup layout) {
		mMapLayout = layout;
		getMapLayout().setVisibility(View.GONE);

		final View fullScreenButton = getMapLayout().findViewById(R.id.map_btn_full_screen);
		fullScreenButton.setVisibility(View.GONE);
	}

	protected ViewGroup getMapLayout() {
		return mMapLayout;
	}

    /**
     * Check that map center exists and is not equal to 0/0
     */
    private boolean isMapValidLatLon() {
        // Invalid only when both are exactly zero. A single zero coordinate is accepted.
        return mMapCenterLat != null && mMapCenterLon != null && !(mMapCenterLat == 0f && mMapCenterLon == 0f);
    }
}
