/*
 * Shows a fixed map for one venue given by the "mapVenueSerial" argument: once the activity exists
 * it centers the map, loads the overlay for the venue's map region, and adds markers on a
 * background thread. A floor with sub-venues gets a marker for each sub-venue, any other venue
 * gets its own marker, and related venues are added in both cases. Without the argument nothing is
 * drawn and getMapRegionSerial returns 0.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Venue;

public class GenericMap_F extends MapExtended_F {
	protected Venue mVenue;
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null && args.containsKey("mapVenueSerial"))
		{
			int venueSerial = this.getArguments().getInt("mapVenueSerial");
			String mapOverlayUrl = MapRegion.getOverlayUrlFromVenueSerial(venueSerial);
			mVenue = new Venue(venueSerial);
			// mVenue must be set before this point because the marker thread reads it.
			setMapCenterAndZoom();
			populateOverlayFromVenueSerial(mapOverlayUrl, venueSerial);
			populateVenueMapMarkers();
		}
	}
	
	@Override
	protected void refreshMap(){
		//this map's data is static so there is nothing to refresh.
	}
	
	@Override
	protected int getMapRegionSerial() {
		int mapRegionSerial = 0;
		Bundle args = getArguments();
		if (args != null && args.containsKey("mapVenueSerial"))
		{
			int venueSerial = this.getArguments().getInt("mapVenueSerial");
			mapRegionSerial = MapRegion.getMapRegionSerialFromVenueSerial(venueSerial);
		}
		return mapRegionSerial;
	}
	
	protected void populateOverlayFromVenueSerial(String mapOverlayUrl, int venueSerial) {
		int mapRegionSerial = MapRegion.getMapRegionSerialFromVenueSerial(venueSerial);
		populateOverlayFromMapRegionSerial(mapOverlayUrl, mapRegionSerial);
	}

	protected void populateVenueMapMarkers() {
		if (mVenue != null) {
			// Cursor queries run off the UI thread, so addVenueToOverlay is called from this
			// worker thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Cursor subVenues = mVenue.subvenues();
					// E.g. a floor with three sub-venues gets three markers and none of its own; a
					// floor without sub-venues falls back to its own marker.
					if (subVenues != null && mVenue.isFloor() && subVenues.getCount() > 0) {
						while (subVenues.moveToNext()) {
							// Column 0 of each row is read as the serial for a new Venue.
							Venue venue = new Venue(subVenues.getInt(0));
							addVenueToOverlay(venue);
						}
					} else {
						addVenueToOverlay(mVenue);
					}
					// Closed whether or not the loop ran.
					if (subVenues != null) {
						subVenues.close();
					}

					Cursor relatedVenues = mVenue.relatedVenues();
					if (relatedVenues != null && relatedVenues.getCount() > 0) {
						while (relatedVenues.moveToNext()) {
							addVenueToOverlay(new Venue(relatedVenues.getInt(0)));
						}
					}
					if (relatedVenues != null) {
						relatedVenues.close();
					}
				}
			}).start();
		}
	}
}
