/*
 * Hosts a FbPlacesFriendsList_F in the shared fragments layout once base initialization is done.
 * The fragment is added only on first creation, and the intent's extras become its arguments only
 * when they carry KEY_FACEBOOK_PLACE_ID; otherwise it gets none.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.FbPlacesFriendsList_F;

public class FbPlacesFriendsList_Activity extends Azimov_Activity {

	public static final String KEY_FACEBOOK_PLACE_ID = "keyFbPlaceId";
	public static final String KEY_FACEBOOK_PLACE_NAME = "keyFbPlaceName";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!requiresInit) {
			setContentView(R.layout.fragments_activity);
			if (savedInstanceState == null) {
				FragmentTransaction ft = getFragmentTransaction();
				FbPlacesFriendsList_F mFriendsList = new FbPlacesFriendsList_F();

				if (getIntent() != null
						&& getIntent().hasExtra(KEY_FACEBOOK_PLACE_ID)) {
					mFriendsList.setArguments(getIntent().getExtras());
				}
				
				ft.add(R.id.layout, mFriendsList);
				ft.commit();
			}
		}
	}

}
