/*
 * Shows one event's details in a fragment whose class comes from configuration. It reuses the
 * picker base for theme, menu and launch callbacks, and enables Up so that Home finishes it.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.PidDetails_F;
import com.selbero.azimov.util.Util;

/**
 * Event details page activity
 */
public class PidDetails_Activity extends MultiEventPicker_Activity {	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		Fragment fragment = getContentFragment();
		fragment.setArguments(getIntent().getExtras());	
				
		// add the fragment
		ft.add(R.id.layout, fragment);
		
		ft.commit();
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	
	/**
	 * Passes the class named by CONFIG_pid_details_fragment_class to Util.getFragmentFromString,
	 * with PidDetails_F as the class argument.
	 */
	public static Fragment getContentFragment() {
		String className = Settings.getString("CONFIG_pid_details_fragment_class");
		
		return Util.getFragmentFromString(className, PidDetails_F.class);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the intent extras into the saved state as well.
		outState.putAll(getIntent().getExtras());
	}
	
    
}
