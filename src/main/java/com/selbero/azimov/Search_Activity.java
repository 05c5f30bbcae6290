/*
 * Opens a search screen, which may be a custom activity class named in resources. The screen
 * places a search bar fragment above either a tab pager of top filters or one plain result list,
 * depending on a config setting. Selections that the fragments report back through the three
 * listener interfaces open an event, index or venue screen. A Settings flag decides whether events
 * go to their own details view or to their index page.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.selbero.azimov.fragments.Search_Bar_F;
import com.selbero.azimov.fragments.Search_List_F;
import com.selbero.azimov.fragments.TabsPager_F;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.interfaces.OnIndexSelectedListener;
import com.selbero.azimov.interfaces.OnVenueSelectedListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.TopFilter;

/**
 * This activity is a search screen allowing the user to perform free text
 * searches for artists, events etc.
 */
public class Search_Activity extends Azimov_Activity implements
		OnEventSelectedListener, OnIndexSelectedListener,
		OnVenueSelectedListener {

	/**
	 * The resource search_activity_class may name a replacement activity. An empty value, or a
	 * name that Class.forName cannot load, leaves the default Search_Activity as the target.
	 */
	public static void launchSearch(Activity activity) {
		Class<?> searchActivity = Search_Activity.class;

		String customSearchActivityClassName = activity
				.getString(R.string.search_activity_class);
		if (customSearchActivityClassName.length() > 0) {
			try {
				searchActivity = Class
						.forName(customSearchActivityClassName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				// Just start the default Search_Activity
			}
		}
		Intent intent = new Intent(activity, searchActivity);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (requiresInit)
			return;

		setContentView(R.layout.fragments_activity);

		// Fragments are added only on a fresh start, since after recreation the fragment manager
		// restores them itself.
		if (savedInstanceState == null) {
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			// Search Box
			Search_Bar_F searchBarFragment = Search_Bar_F
					.getInstance(getString(R.string.search_hint));
			ft.add(R.id.layout_topbar1, searchBarFragment);

			// This is what fills the space
			if (Settings.getBoolean(
							"CONFIG_enable_search_topfilters", false)) {
				TabsPager_F tabsPager_f = new TopFiltersPager_F();
				Bundle bundle = new Bundle();
				String[] topFilterNames = TopFilter.getTopFilterNames(this, true);
				// The tab titles reach the pager through its arguments under KEY_ARRAY_NAMES.
				bundle.putStringArray("KEY_ARRAY_NAMES", topFilterNames);
				tabsPager_f.setArguments(bundle);
				ft.add(R.id.layout, tabsPager_f);
			} else {
				Search_List_F searchListFragment = new Search_List_F();
				ft.add(R.id.layout, searchListFragment);
			}

			ft.commit();
		}
	}

	/**
	 * Public and static so the framework can recreate it from its class. Tab position 0 maps to
	 * list index -1 and every other position passes through unchanged, so tab 2 builds
	 * Search_List_F.getInstance(2).
	 */
	public static class TopFiltersPager_F extends TabsPager_F {
		@Override
		protected Fragment getCustomFragmentInstance(int position) {
			return Search_List_F.getInstance(position == 0 ? -1 : position);
		}
	}

	@Override
	protected boolean addActionBarSherlockMenu(Menu menu) {
		return false;
	}

	@Override
	public void onEventSelected(long eventSerial) {
		if (Settings.getBoolean(
				"CONFIG_force_detail_event_view", false)) {
			Event.launchDetailsActivity(this, eventSerial);
		} else {
			Index.launchDetailsActivityFromEventSerial(this, eventSerial);
		}
	}

	@Override
	public void onIndexSelected(long eventTypeSerial) {
		Index.launchDetailsActivityFromEventTypeSerial(this, eventTypeSerial);
	}

	@Override
	public void onVenueSelected(long serial) {
		Intent intent = new Intent(this, Venue_Activity.class);
		// The serial is narrowed to int for the "serial" extra, so values outside the int range
		// wrap.
		intent.putExtra("serial", (int) serial);
		startActivity(intent);
	}

}
