/*
 * Hosts a GenericMap_F in the shared fragments layout once base initialization is done. The
 * fragment is added only on first creation, because the fragment manager restores it after that.
 */
package com.selbero.azimov;

import android.os.Bundle;

import com.selbero.azimov.fragments.GenericMap_F;

public class GenericMap_Activity extends Azimov_Activity {

	public static final String TAG = "GenericMap_Activity";
	
	public static final String KEY_MAP_ITEM_LAT = "mapItemLat";
	public static final String KEY_MAP_ITEM_LONG = "mapItemLong";
	public static final String KEY_MAP_ITEM_ICON = "mapItemIcon";
	public static final String KEY_MAP_ITEM_LABEL = "mapItemLabel";
	public static final String KEY_MAP_VENUE_SERIAL = "mapVenueSerial";
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!requiresInit) {
			setContentView(R.layout.fragments_activity);
			if(savedInstanceState == null){
				// Add fragment here
				GenericMap_F mMapFragment = new GenericMap_F();
				// The fragment receives the intent's extras bundle as is; no key is checked here.
				mMapFragment.setArguments(getIntent().getExtras());
				
				getSupportFragmentManager().beginTransaction()
					.add(R.id.layout, mMapFragment).commit();
						
			}
		}
	}

}
