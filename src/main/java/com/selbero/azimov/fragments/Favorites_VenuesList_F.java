/*
 * Lists favorite venues from a cursor that initDataset queries directly on each resume rather than
 * through a loader; the loader callbacks do nothing. Tapping a venue opens Venue_Activity for its
 * serial, and the adapter's second listener queries again and rebuilds the list.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Venue_Activity;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.Venue;

public class Favorites_VenuesList_F extends Favorites_List_F implements
		LoaderManager.LoaderCallbacks<Cursor> {

	protected static final int LOADER_ADAPTER = 0;

	@Override
	public void initDataset() {
		// The query runs on the calling thread during initDataset, replacing the cursor held in
		// mCursor.
		mCursor = Venue.favoritesCursor(getActivity());

		VenueAdapter mAdapter = new VenueAdapter(getActivity(), mCursor,
				new View.OnClickListener() {
					public void onClick(View v) {
						// The cast requires the clicked view's tag to hold a Venue.
						Venue venue = (Venue) v.getTag();
						Intent intent = new Intent(v.getContext(),
								Venue_Activity.class);
						intent.putExtra("serial", venue.serial());
						startActivity(intent);
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						initDataset();
					}
				}, mGAPageUri);
		setEmptyText(getString(R.string.no_favorites));
		getListView().setAdapter(mAdapter);
		// The list is shown at once because the cursor is already queried.
		setListShown(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
