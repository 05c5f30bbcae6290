package com.selbero.azimov;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.selbero.azimov.fragments.MyDetails_F;

public class MyDetails_Activity extends Azimov_Activity {

	public static final String OAUTH_CALLBACK_SCHEME = "http";
	public static final String OAUTH_CALLBACK_HOST = "oauth-callback.example";
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When requiresInit is set, creation returns here and skips both the layout and the
		// fragment.
		super.onCreate(savedInstanceState);
		
		// check if we need to initialize
		if (requiresInit)
			return;
		
		// set the layout
		setContentView(R.layout.fragments_activity);
		
		
		// create the details fragment
		if (savedInstanceState == null) {

			// The fragment is added only on first creation; on a restore the fragment manager
			// re-creates it with its saved arguments.
			FragmentTransaction ft = getFragmentTransaction();	
			
			Fragment fragment = new MyDetails_F();		
			
			// store the arguments
			fragment.setArguments(getIntent().getExtras());
			
			// add the fragment
			ft.add(R.id.layout, fragment);
			
			ft.commit();
		}		
	}

	protected void loadLinkedInProfile() {
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 200) {
			Log.d("oppa", "test");
		}
	}
	
}
