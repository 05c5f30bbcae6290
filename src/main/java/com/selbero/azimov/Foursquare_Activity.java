/*
 * Hosts a Foursquare_F and acts as its listener for loading, errors, check-in, cancel and login.
 * Login stores the OAuth token from the callback extras, then finishes the activity in auth-only
 * mode and, for action 1, shows the fragment's check-in layout; cancel closes the activity. On
 * recreation the existing fragment is looked up again and authOnly is re-read from the intent,
 * since neither field is saved.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.Foursquare_F;
import com.selbero.azimov.social.Foursquare;
import com.selbero.azimov.social.FoursquareError;

public class Foursquare_Activity extends Azimov_Activity implements
		Foursquare_F.OnFoursquareListener, Foursquare_F.OnFoursquareLoginListener {
	
	public static final String TAG = "Foursquare_Activity";

	private Foursquare_F mFoursquareFragment;
	private boolean mAuthOnly;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		if (!requiresInit) {
			setContentView(R.layout.fragments_activity);
			if (savedState == null) {
				FragmentTransaction ft = getFragmentTransaction();
				mFoursquareFragment = new Foursquare_F();
				Bundle args = getIntent().getExtras();
				if (args != null) {
					args.getParcelable("fake");
					mAuthOnly = args.getBoolean("authOnly");
					mFoursquareFragment.setArguments(args);
				}
				mFoursquareFragment.setArguments(getIntent().getExtras());
				ft.add(R.id.layout, mFoursquareFragment);
				ft.commit();
			} else {
				Fragment existingFragment = getSupportFragmentManager()
						.findFragmentById(R.id.layout);
				if (existingFragment != null
						&& existingFragment instanceof Foursquare_F) {
					mFoursquareFragment = (Foursquare_F) existingFragment;
				}
				Bundle args = getIntent().getExtras();
				if (args != null) {
					mAuthOnly = args.getBoolean("authOnly");
				}
			}
		}
	}

	@Override
	public void onFoursquareLoadBegin() {
	}

	@Override
	public void onFoursquareLoadEnd(Bundle result) {
	}

	@Override
	public void onFoursquareError(FoursquareError e) {
	}

	@Override
	public void onFoursquareCheckinSuccess() {
	}

	@Override
	public void onFoursquareCancel() {
		finish();
	}

	/**
	 * The token and client id come from the login extras and are saved through this context. The
	 * next step is chosen by the integer action extra, and only the value 1 is handled.
	 */
	@Override
	public void onFoursquareLogin(Bundle extras) {

		// setup foursquare token before any response from server
		Foursquare.setAccessToken(extras.getString("oauth_token"),
				extras.getString("clientId"));

		Foursquare.saveToken(this);
		
		if (mAuthOnly) {
			finish();
		}

		switch (extras.getInt("action")) {
		case 1:
			// perform checkin
			mFoursquareFragment.showCheckinLayout();
			break;
		}

	}

}
