/*
 * Shows the user's notes in one list that merges notes on events, indexes and venues, each section
 * with its own adapter. initDataset stacks the three adapters in a MergeAdapter in that order,
 * hides the list and restarts the event and index loaders. onLoadFinished routes each cursor by
 * loader id to its adapter. Only the event and index loaders are started here, so the venue
 * adapter keeps the null cursor it was created with.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.favorites.NoteFavorites;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.view.EventAdapter;
import com.selbero.azimov.view.FavoritesEventsAdapter;
import com.selbero.azimov.view.IndexWithSubtitlesAdapter;

public class Favorites_NotesList_F extends Favorites_List_F implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private IndexWithSubtitlesAdapter mIndexAdapter;
	private FavoritesEventsAdapter mEventAdapter;
	private VenueAdapter mVenueAdapter;

	/**
	 * These ids let onLoadFinished tell which adapter a finished cursor belongs to.
	 */
	protected static final int LOADER_EVENT_ADAPTER = 0;
	protected static final int LOADER_INDEX_ADAPTER = 1;
	protected static final int LOADER_VENUE_ADAPTER = 2;

	@Override
	public void initDataset() {
		MergeAdapter mergeAdapter = new MergeAdapter();

		mEventAdapter = FavoritesEventsAdapter.newInstance(getActivity(), null,
				new View.OnClickListener() {
					public void onClick(View v) {

						int serial = EventAdapter.getEventSerialFromViewTag(v);
						// As on the favorite events screen, a config flag that defaults to false
						// chooses the event detail screen over the index details for the event.
						boolean mEventScreenEnabled = Settings.getBoolean(
								"CONFIG_force_detail_event_view", false);

						if (mEventScreenEnabled) {
							Event.launchDetailsActivity(getActivity(), serial);
						} else {
							Index.launchDetailsActivityFromEventSerial(
									getActivity(), serial);
						}
					}
				}, mGAPageUri);

		// The main header is enabled only on the events section, the first in the merge adapter.
		mEventAdapter.setShowMainHeader(true);
		mergeAdapter.addAdapter(mEventAdapter);

		mIndexAdapter = new IndexWithSubtitlesAdapter(getActivity(), null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Launch the corresponding activity based on the index
						// type serial
						Integer indexSerial = (Integer) v.getTag();
						// The cast requires the clicked view's tag to hold an Integer index type
						// serial.
						Index.launchDetailsActivityFromEventTypeSerial(
							getActivity(), indexSerial);

					}
				}, new View.OnClickListener() {

					// Rather than reloading this screen, the refresh button broadcasts the indexes
					// screen's action, which only a registered Favorites_IndexesList_F receiver
					// handles.
					@Override
					public void onClick(View v) {
						// Refresh indexes
						getActivity()
								.sendBroadcast(
										new Intent(
												Favorites_IndexesList_F.INTENT_ACTION_REFRESH));
					}
				}, true, mGAPageUri);
		mergeAdapter.addAdapter(mIndexAdapter);

		mVenueAdapter = new VenueAdapter(getActivity(), null,
				new View.OnClickListener() {
					// Tapping a venue note opens nothing.
					public void onClick(View v) {
						// Nothing It does not open
						Venue venue = (Venue) v.getTag();
					}
				}, null, mGAPageUri);
		mergeAdapter.addAdapter(mVenueAdapter);

		setEmptyText(getString(R.string.no_notes));
		setListAdapter(mergeAdapter);
		setListShown(false);

		launchLoaders();
	}

	private void launchLoaders() {
		getLoaderManager().restartLoader(LOADER_EVENT_ADAPTER, null, this);
		getLoaderManager().restartLoader(LOADER_INDEX_ADAPTER, null, this);
	}

	// Cursor Loader callbacks
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SqlCursorLoader cursorLoader = null;
		switch (id) {
		case LOADER_EVENT_ADAPTER:
			cursorLoader = NoteFavorites
					.getEventsNotesByDateCursorLoader(getActivity());
			break;
		case LOADER_INDEX_ADAPTER:
			cursorLoader = NoteFavorites
					.getIndexesNotesCursorLoader(getActivity());
			break;
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Each finished loader swaps only its own adapter's cursor, leaving the other sections as
		// they were.
		switch (loader.getId()) {
		case LOADER_EVENT_ADAPTER:
			mEventAdapter.swapCursor(cursor);
			break;
		case LOADER_INDEX_ADAPTER:
			mIndexAdapter.swapCursor(cursor);
			break;
		case LOADER_VENUE_ADAPTER:
			mVenueAdapter.swapCursor(cursor);
			break;
		}

		// The list is revealed after whichever loader finishes first, so the other section can be
		// empty until its cursor arrives.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
