/*
 * Shows an alphabetical event type list, optionally topped by a top filter bar, and reloads the
 * list when the filter changes. The bar is added only on a fresh start, and only when there is no
 * event_category_serial extra, TopFilter is not empty and the config switch is on.
 * onTopFilterChanged asks the EventType_ListABC_F in R.id.layout to rebuild its data.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.EventType_ListABC_F;
import com.selbero.azimov.fragments.TopFilter_F;
import com.selbero.azimov.model.TopFilter;

public class EventType_ListABC_Activity extends Azimov_Activity implements
		TopFilter_F.OnTopFilterChangedListener {

	@SuppressWarnings("hiding")
    public static final String TAG = "EventType_ListABC_Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!requiresInit) {
			setContentView(R.layout.fragments_activity);
			if (savedInstanceState == null) {
				FragmentTransaction t = getFragmentTransaction();

				// If the activity is opened with event_category_serial in its extras, this stays
				// false, and no filter bar is added whatever the settings say.
				boolean topFilerValid = false;
				
				// the top filter is only shown outside of an event category
				if (getIntent().getExtras() == null
						|| (getIntent().getExtras() != null && (!getIntent().getExtras().containsKey("event_category_serial")))) {
					topFilerValid = true;
				}
				if (topFilerValid && !TopFilter.isEmpty() && Settings.getBoolean("CONFIG_enable_index_tab_top_filter", false)) {
					t.add(R.id.layout_topbar1, new TopFilter_F());
				}

				EventType_ListABC_F f = new EventType_ListABC_F();
				// The list fragment receives the intent extras unchanged, including any event
				// category serial.
				f.setArguments(getIntent().getExtras());
				t.add(R.id.layout, f);
				t.commit();
			}
		}
	}

	@Override
	public void onTopFilterChanged() {
		// Only an EventType_ListABC_F in the main layout is reloaded. If another fragment is
		// there, or none, the change is ignored.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout);

		if (f != null && f instanceof EventType_ListABC_F) {
			((EventType_ListABC_F) f).initDataset();
		}
	}
}
