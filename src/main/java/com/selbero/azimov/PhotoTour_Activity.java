package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.PhotoTour_F;

public class PhotoTour_Activity extends Azimov_Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check if we need to initialize
		if (requiresInit)
			return;
		
		// set the layout
		setContentView(R.layout.fragments_activity);
		
		
		// create the photo tour fragment
		if (savedInstanceState == null) {

			// Only on first creation; on recreation the fragment manager restores PhotoTour_F.
			FragmentTransaction ft = getFragmentTransaction();		
			
			Fragment fragment = new PhotoTour_F();		
			
			// add the fragment
			ft.add(R.id.layout, fragment);
			
			ft.commit();
		}		
	}

	
}
