/*
 * Lists favorite indexes from the local database through a cursor loader, rebuilding the adapter
 * on every resume. initDataset creates the adapter with no cursor, hides the list and restarts the
 * loader; onLoadFinished swaps in the cursor and reveals the list. A broadcast of
 * INTENT_ACTION_REFRESH, whose receiver is registered on the activity in onCreate and removed in
 * onDestroy, restarts the loader without rebuilding the adapter. The notes screen sends that
 * broadcast from its index section.
 */
package com.selbero.azimov.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.favorites.IndexFavorites;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.view.IndexWithSubtitlesAdapter;

public class Favorites_IndexesList_F extends Favorites_List_F implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public final static String INTENT_ACTION_REFRESH = "com.selbero.azimov.Favorites_IndexesList_F.INTENT_ACTION_REFRESH";
	private IndexWithSubtitlesAdapter mAdapter;

	private BroadcastReceiver mReceiverRefreshList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			launchLoader();
		}
	};
	/**
	 * onCreateLoader returns a loader only for this id and null for any other.
	 */
	protected static final int LOADER_ADAPTER = 0  ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(mReceiverRefreshList,
				new IntentFilter(INTENT_ACTION_REFRESH));
	}

	@Override
	public void onDestroy() {
		if (getActivity() != null) {
			try {
				// getActivity() is null once detached; the catch covers a receiver that is not
				// registered on this activity.
				getActivity().unregisterReceiver(mReceiverRefreshList);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void initDataset() {
		mAdapter = new IndexWithSubtitlesAdapter(getActivity(), null,
				new View.OnClickListener() {
					public void onClick(View v) {

						// Launch the corresponding activity based on the index
						// type serial

						int serial = (Integer) v.getTag();

						// The cast requires the clicked view's tag to hold an Integer index type
						// serial.
						Index.launchDetailsActivityFromEventTypeSerial(
								getActivity(), serial);
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						// The second listener rebuilds everything: it creates a new adapter, hides
						// the list and restarts the loader.
						initDataset();
					}
				}, true, mGAPageUri);
		setEmptyText(getString(R.string.no_favorites));
		// The adapter is set on the ListView directly rather than through setListAdapter.
		getListView().setAdapter(mAdapter);
		setListShown(false);
		launchLoader();
	}

	private void launchLoader() {
		getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
	}

	// Cursor Loader callbacks

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SqlCursorLoader cursorLoader = null;
		switch (id) {
		case LOADER_ADAPTER:
			cursorLoader = IndexFavorites
					.getIndexesCursorLoader(getActivity());
			break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);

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
