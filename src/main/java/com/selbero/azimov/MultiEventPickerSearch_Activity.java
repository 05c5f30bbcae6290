package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.selbero.azimov.fragments.MultiEventSearchList_F;
import com.selbero.azimov.fragments.Search_Bar_F;

/**
 * Free text search over the multi-event catalogue: a search box above the matching events.
 */
public class MultiEventPickerSearch_Activity extends MultiEventPicker_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fragments are added only on first creation; the fragment manager restores them later.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			// Search Box
			Search_Bar_F searchBarFragment = Search_Bar_F.getInstance(getString(R.string.search_hint));
			ft.add(R.id.layout_topbar1, searchBarFragment);

			// results
			ft.add(R.id.layout, new MultiEventSearchList_F());

			ft.commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * No search item on the search screen itself.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
