package com.selbero.azimov.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnVenueSelectedListener;

/**
 * Version of the search only for venues
 *
 */
public class Search_VenueList_F extends Search_List_F {

	/**
	 * {@inheritDoc}
	 */
	protected void onSearchListAttach(Activity activity) {
        try {
            // Only the venue listener is set. The event and index listeners stay null and their
            // click handlers do nothing.
            mOnVenueSelectedListener = (OnVenueSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnVenueSelectedListener");
        }
	}
	
	/**
	 * Only insert the venues
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void initMergeAdapter(MergeAdapter searchMergeAdapter) {
		// load the venue section
		initVenueSearch(searchMergeAdapter);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Never minimum chars
	 */
	@Override
	protected int getMinSearchChars() {
		// With 0, every text is searched, including an empty one.
		return 0;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@Subscribe
	public void onSearchTextAvailable(SearchTextAvailable event) {
		// The override carries its own @Subscribe and forwards to the base handler.
		onSearchTextAvailableAbs(event);
	}

	/**
	 * Override to reload the venue loader only
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void restartLoaders(Bundle bundle) {
		// restart the venue loader notification
		this.getLoaderManager().restartLoader(LOADER_VENUES_ADAPTER, bundle, this);
	}
	

	/**
	 * Override off load finished to set the results and notify the adapter
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The parent's venue case has already updated the header, collapsed the list and swapped
		// the cursor. Only the expansion differs here.
		super.onLoadFinished(loader, cursor);

		switch(loader.getId()) {
		
			// load the venues
			case LOADER_VENUES_ADAPTER :

	            updateHeaderTitle(cursor.getCount(), mVenuesHeader, Settings.getString("SEMANTICS_search_venue_header_M", ""));
				mVenuesAdapter.swapCursor(cursor);
				// Expanding after the swap shows every venue result instead of the collapsed "show
				// more" list.
				mVenuesAdapter.setExpanded(true);

			break;

		}
		
	}

}
