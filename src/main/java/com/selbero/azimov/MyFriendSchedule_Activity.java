/*
 * Shows a friend's shared schedule in MyFriendSchedule_F, fed either by a deep-link bundle or by
 * the intent extras. It also offers launchActivity to start this screen for a given friend.
 */
package com.selbero.azimov;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.MyFriendSchedule_F;
import com.selbero.azimov.services.ShareMySchedule;

public class MyFriendSchedule_Activity extends Azimov_Activity {

	public static final String KEY_FRIEND_FACEBOOK_ID = "key_friend_facebook_id";
	public static final String KEY_FRIEND_NAME = "key_friend_name";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check if we need to initialize
		if (requiresInit)
			return;

		// set the layout
		setContentView(R.layout.fragments_activity);

		// create the schedule fragment
		if (savedInstanceState == null) {

			FragmentTransaction ft = getFragmentTransaction();

			Bundle args = getIntent().getExtras();

			Fragment fragment = new MyFriendSchedule_F();

			// store the arguments
			if (deepLinkBundle != null) {
				// A deep-link bundle, when present, takes priority, and the intent extras are then
				// not passed to the fragment.
				fragment.setArguments(deepLinkBundle);
			} else {
				fragment.setArguments(args);
			}

			// add the fragment
			ft.add(R.id.layout, fragment);

			ft.commit();
		}
	}

    
    /** launch the friend schedule activity */
	public static void launchActivity(Context context, ShareMySchedule.Friend me) {
		// The friend's facebook id and name travel under the two public keys, and these extras
		// become the fragment's arguments when no deep link is present.
		Intent intent = new Intent(context, MyFriendSchedule_Activity.class);
		intent.putExtra(KEY_FRIEND_FACEBOOK_ID, me.facebookId);		
		intent.putExtra(KEY_FRIEND_NAME, me.name);
		context.startActivity(intent);
	}
    
}
