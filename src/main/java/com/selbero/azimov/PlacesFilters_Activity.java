/*
 * Supplies PlacesFilters_F as the fragment that the inherited filters screen shows.
 */
package com.selbero.azimov;

import android.support.v4.app.Fragment;

import com.selbero.azimov.fragments.PlacesFilters_F;

public class PlacesFilters_Activity extends Filters_Activity {
	
	public static final String TAG = PlacesFilters_Activity.class.getSimpleName();

	@Override
	protected Fragment getFragmentLayout() {
		return new PlacesFilters_F();
	}

}
