/*
 * Shows the user's favorite events as a sectioned list with reminders, loaded from the local
 * database through a cursor loader and synced with the server at most once per configured
 * interval. On each resume, the parent rebuilds the adapter and starts the loader, and then
 * refresh() pushes pending agenda changes and pulls the agenda. When that pull finishes, refresh()
 * records the sync time and reloads the list. A broadcast carrying INTENT_ACTION_REFRESH also
 * restarts the loader; its receiver is registered on the activity in onCreate and removed in
 * onDestroy. Subclasses can put adapters ahead of the events in initHeader and supply another
 * query through getCursorLoader.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.interfaces.IOnProgressDialogListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.SyncAddRemoveAgendaItems;
import com.selbero.azimov.services.SyncGetMyAgenda;
import com.selbero.azimov.services.SyncGetMyRegisteredEventSessions;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.view.EventAdapter;
import com.selbero.azimov.view.FavoritesEventsAdapter;

public class Favorites_EventsList_F extends Favorites_List_F implements
		LoaderManager.LoaderCallbacks<Cursor>  {

	/**
	 * Any broadcast with this action that reaches the activity while the receiver is registered
	 * restarts the events loader through mReceiverRefreshList.
	 */
	public final static String INTENT_ACTION_REFRESH = "com.selbero.azimov.Favorites_EventsList_F.INTENT_ACTION_REFRESH";

	private BroadcastReceiver mReceiverRefreshList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			launchLoader();
		}
	};
	
	/**
	 * onCreateLoader builds a loader only for this id and returns null for any other.
	 */
	protected static final int LOADER_EVENTS_ADAPTER  = 0;
	
	/**
	 * Prefs key holding the wall-clock millis of the last completed agenda pull; refresh()
	 * compares the current time against it to throttle syncing.
	 */
	public static String PREF_FAV_PAGE_SYNC_LAST_TIMESTAMP = "PREF_FAV_PAGE_SYNC_LAST_TIMESTAMP";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // The receiver is registered on the activity, not the fragment, so onDestroy must
	    // unregister it from that same activity.
	    getActivity().registerReceiver(mReceiverRefreshList,
				new IntentFilter(INTENT_ACTION_REFRESH));
    
    }

	@Override
	protected void initListView() {
		super.initListView();
		getListView().setDividerHeight(0);
	}

	protected FavoritesEventsAdapter mFavoriteEventAdapter;

	@Override
	public void initDataset() {
		MergeAdapter mMergeAdapter = new MergeAdapter();
		initHeader(mMergeAdapter);
		
		mFavoriteEventAdapter = FavoritesEventsAdapter.newInstance(getActivity(), null, new View.OnClickListener() {
			public void onClick(View v) {

				Event e = EventAdapter.getEventFromViewTag(v);
				int eventSerial = e.serial();
				// With the config flag unset (false), a tap opens the index details reached from
				// the event's serial rather than the event detail screen.
				Boolean eventScreenEnabled = Settings.getBoolean(
						"CONFIG_force_detail_event_view", false);

				if (eventScreenEnabled) {
					Event.launchDetailsActivity(getActivity(),
							eventSerial);
				} else {
					Index.launchDetailsActivityFromEventSerial(getActivity(),
							eventSerial);
				}
			}
		}, mGAPageUri);
		
		mFavoriteEventAdapter.setShowReminders();
		mFavoriteEventAdapter.setShowSectionHeader(true);
		mMergeAdapter.addAdapter(mFavoriteEventAdapter);
		
		setEmptyText(getString(R.string.no_favorites));
		setListAdapter(mMergeAdapter);
		// Keeps the list hidden behind its progress state until onLoadFinished reveals it.
		setListShown(false);
		launchLoader();
	}

	/**
	 * Subclasses add rows ahead of the events here; because they sit first in the merge adapter,
	 * onLoadFinished offsets its selection by their count.
	 */
	protected void initHeader(MergeAdapter mMergeAdapter) {

	}

	
	
	protected void launchLoader() {
		// restartLoader drops any earlier load for this id and queries again, so each resume or
		// broadcast reflects the current database.
		getLoaderManager().restartLoader(LOADER_EVENTS_ADAPTER, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	protected void refresh() {
		// The sync's callbacks may come once the fragment is detached, so they use this activity.
		final Activity activity = getActivity();
		// The interval is read in seconds, default 30, and turned into millis: 30 gives 30000.
		long syncTimeout = Settings.getInt("CONFIG_favorite_sync_interval_sec", 30)*1000;
		// Example: with a last sync at 100000 and an interval of 30000, syncing runs only once the
		// clock passes 130000; a missing key reads as 0, so the first resume always syncs.
		if (System.currentTimeMillis() > Prefs
				.getInstance(getActivity()).get(
						PREF_FAV_PAGE_SYNC_LAST_TIMESTAMP, 0L)
				+ syncTimeout) {
			SyncAddRemoveAgendaItems.run(getActivity(),
					new IOnFinishListener() {
						@Override
						public void onFinish(boolean success) {
							// The agenda is pulled only after local add/remove changes were pushed
							// successfully; on failure the timestamp stays unchanged, so the next
							// resume tries again.
							if (success) {
								SyncGetMyAgenda.run(activity,
										new IOnProgressDialogListener() {
											// Progress callbacks are ignored here; only completion
											// matters.
											public void setMax(int max) {
											}

											public void incrementProgressBy(
													int diff) {
											}

											public void finishOnUI() {
												// The timestamp is written only when the agenda pull
												// finishes, so a pull that never finishes leaves
												// syncing due on the next resume.
												Prefs.getInstance(
														activity)
														.put(PREF_FAV_PAGE_SYNC_LAST_TIMESTAMP, System.currentTimeMillis());
												// the list is reloaded only while the fragment is attached
												if (isAdded())
													launchLoader();
											}

										});
							}

						}
					}, false);
			
			// Registered sessions are synced alongside the agenda chain; the result is ignored and
			// does not reload the list.
			SyncGetMyRegisteredEventSessions.run(getActivity(), new IOnFinishListener(){
				@Override
				public void onFinish(boolean succ) {
				}
			});
		}
	}
	
	// Cursor Loader callbacks
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SqlCursorLoader cursorLoader = null;
		switch (id) {
		case LOADER_EVENTS_ADAPTER:
			cursorLoader = getCursorLoader();
			break;
		}
		return cursorLoader;
	}
	
	protected SqlCursorLoader getCursorLoader() {
		return EventFavorites
				.getEventsOrderByDateCursorLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null && cursor.getCount()>0){
			
		}
		mFavoriteEventAdapter.swapCursor(cursor);
		// The merge adapter's total count minus the events adapter's count gives the number of
		// rows before the events. Example: 12 total, 10 events and a current-time position of 4
		// select row 6.
		setSelection(Event.getPositionOfCurrentTime(cursor)+getListView().getAdapter().getCount()-mFavoriteEventAdapter.getCount());
		
		// The list is animated in only while the fragment is resumed; otherwise it is shown
		// without animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onDestroy() {
		// getActivity() is null once the fragment is detached; the catch covers a receiver that is
		// not registered on this activity.
		if (getActivity()!=null) {
	        try {
	        	getActivity().unregisterReceiver(mReceiverRefreshList);
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        }
		}
        super.onDestroy();
    }
}
