/*
 * Shows the friends list for one event in a single FriendsList_F fragment. launchActivity puts the
 * event serial into the intent under KEY_EVENT_SERIAL. onCreate hands the fragment the inherited
 * deepLinkBundle when there is one, otherwise the intent extras.
 */
package com.selbero.azimov;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.FriendsList_F;

public class EventFriendsList_Activity extends Azimov_Activity {
	public static final String KEY_EVENT_SERIAL = "key_event_serial";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!requiresInit) {
			setContentView(R.layout.fragments_activity);

			if (savedInstanceState == null) {
				final FragmentTransaction t = getFragmentTransaction();
				Bundle extras = getIntent().getExtras();

				FriendsList_F f = new FriendsList_F();
				// A deep-link bundle takes priority over the intent extras. The two are not
				// merged.
				if (deepLinkBundle != null) {
					f.setArguments(deepLinkBundle);

				} else {
					f.setArguments(extras);

				}

				t.add(R.id.layout, f);
				t.commit();
			}
		}
	}

	public static void launchActivity(Context context, int eventSerial) {
		Intent intent = new Intent(context, EventFriendsList_Activity.class);
		intent.putExtra(KEY_EVENT_SERIAL, eventSerial);
		context.startActivity(intent);

	}
}
