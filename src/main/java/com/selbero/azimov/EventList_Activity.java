/*
 * Shows an event list fragment and routes taps on events to a details screen. The list fragment
 * class comes from settings, with EventList_F as the fallback, and the fragment receives the
 * intent extras. On dual-pane devices in landscape the right pane is made visible. The
 * CONFIG_force_detail_event_view setting, read in onCreate, decides in onEventSelected whether the
 * event's own details activity opens or the index details for that event serial.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selbero.azimov.fragments.EventList_F;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.Util;

public class EventList_Activity extends Azimov_Activity implements
		OnEventSelectedListener {
	@SuppressWarnings("hiding")
	public static final String TAG = "EventList_Activity";

	/**
	 * This stays false unless onCreate runs its setup. In that case every selection opens through
	 * Index.
	 */
	private boolean mEventScreenEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!requiresInit) {
			setContentView(R.layout.fragment_events_listtoday_activity);

			mEventScreenEnabled = Settings.getBoolean("CONFIG_force_detail_event_view", false);

			if (savedInstanceState == null) {
				FragmentTransaction ft = getFragmentTransaction();
				Fragment f = getContentFragment();
				Intent intent = getIntent();
				// The extras may be null when the intent carries none. The fragment then simply
				// gets no arguments.
				if (intent != null)
					f.setArguments(intent.getExtras());
				ft.add(R.id.layout, f);
				ft.commit();
			}

			if (getResources().getBoolean(R.bool.dualPane)
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				findViewById(R.id.layoutright).setVisibility(View.VISIBLE);
			}
		}
	}

	private Fragment getContentFragment() {
		return Util.getFragmentFromString(Settings.getString("class_fragment_event_list"), EventList_F.class);
	}

	@Override
	public void onEventSelected(long id) {
		if (mEventScreenEnabled)
			Event.launchDetailsActivity(this, id);
		else
			Index.launchDetailsActivityFromEventSerial(this, id);
	}
}
