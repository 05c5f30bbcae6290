/*
 * Shows the event schedule for the selected day as one list that merges countdown banners, an ad
 * gallery, an empty-state row and the event rows from a cursor. updateListToday builds the merged
 * adapter and calls launchLoader. launchLoader reads the date range and filters on a background
 * task, then restarts the cursor loader; onLoadFinished swaps the cursor into the event adapter,
 * toggles the empty row and moves the selection to the row returned by
 * Event.getPositionOfCurrentTime. A refresh broadcast re-runs the same load path. In dual-pane
 * layouts the first event row is reported to the host activity, which must implement
 * OnEventSelectedListener.
 */
package com.selbero.azimov.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.CalendarActivity;
import com.selbero.azimov.Events_ListToday_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.AdGalleryAdapter;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.Ad;
import com.selbero.azimov.model.CountdownBanner;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Proximity;
import com.selbero.azimov.model.TimeFilter;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DaySelectorUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.view.EventAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Schedule today
 */
public final class Events_ListToday_F extends AzimovList_F implements AzimovLocationManager.OnLocationChangedListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "Events_ListToday_F";

	/**
	 * Action of the broadcast that triggers a reload; onActivityCreated registers the receiver
	 * with the same literal string, so the two must stay equal.
	 */
	public static final String INTENT_ACTION_REFRESH_DATA = "com.selbero.azimov.fragments.Events_ListToday_F.INTENT_ACTION_REFRESH";

	/**
	 * -1 means no row checked yet; initDataset turns it into 0 before searching for the first
	 * event row, and it is saved under "position".
	 */
	private int mCurCheckPosition = -1;
	private boolean mDualPane;
	/**
	 * Kept from onActivityCreated so initDataset can restore the checked row from it.
	 */
	private Bundle savedInstanceState;
	private OnEventSelectedListener mOnEventSelectedListener;
	private EventAdapter mEventAdapter;
	/**
	 * Tag of the last clicked row view, used to find that view again in the list and compute its
	 * position.
	 */
	private Object mCurCheckTag;

	/**
	 * Set on the first pause so onResume redraws rows only when returning, not on the first
	 * resume.
	 */
	private boolean hasPaused = false;
	private AzimovLocationManager mLocManager = null;
	/**
	 * Last known location; onCreateLoader passes it to the query only when the proximity filter is
	 * not -1.
	 */
	private Location mLocation = null;

	private EmptyViewAdapter mEmptyViewAdapter;

	/**
	 * Top filter fixed by the fragment arguments; when null, prepareLoader reads the currently
	 * selected top filter on every load.
	 */
	private Integer mTopFilterSerial = null;

	private static final int LOADER_EVENT_ADAPTER = 0;

	/**
	 * Keys of the bundle built by prepareLoader and read by onCreateLoader; LOADER_ARG_TO is
	 * absent when there is no end bound.
	 */
	private static final String LOADER_ARG_FROM = "LOADER_ARG_FROM";
	private static final String LOADER_ARG_TO = "LOADER_ARG_TO";
	private static final String LOADER_ARG_TOPFILTER = "LOADER_ARG_TOPFILTER";
	private static final String LOADER_ARG_CATEGORIES = "LOADER_ARG_CATEGORIES";
	private static final String LOADER_ARG_PROXIMITY = "LOADER_ARG_PROXIMITY";
	private static final String LOADER_ARG_FRIENDS_FILTER_ON = "LOADER_ARG_FRIENDS_FILTER_ON";

	public Events_ListToday_F() {
		super();
	}

	@Override
	public void onPause() {
		super.onPause();

		hasPaused = true;

		if (mLocManager != null) {
			// Stops location updates while paused; onResume subscribes again.
			mLocManager.removeOnLocationChangedListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (hasPaused) {
			// Redraws the visible rows so they are rebuilt from current adapter data after
			// returning from a pause.
			getListView().invalidateViews();
		}

		// Location is tracked only while proximity is active; mLocation is seeded with the last
		// known fix so a load started before the first update still has a position.
		if (Proximity.isActive(getActivity().getApplicationContext())) {
			mLocManager = AzimovLocationManager.getInstance(getActivity()
					.getApplicationContext());
			mLocation = mLocManager.getLastLocation();
			mLocManager.addOnLocationChangedListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		try {
			// Registered in onActivityCreated; unregistering a receiver that is not registered
			// throws IllegalArgumentException, which is logged and ignored here.
			getActivity().unregisterReceiver(mReceiverRefreshData);
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, "onDestroyView().unregisterReceiver(mReceiverRefreshData)");
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		getActivity().registerReceiver(
				mReceiverRefreshData,
				new IntentFilter(
						"com.selbero.azimov.fragments.Events_ListToday_F.INTENT_ACTION_REFRESH"));

		// if created with a top filter
		Bundle bundle = this.getArguments();
		// A serial in the arguments takes precedence; otherwise a filter name is resolved to its
		// serial.
		if (bundle != null && bundle.containsKey("com.selbero.azimov.model.TopFilter.KEY_SERIAL")) {
			mTopFilterSerial = bundle.getInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL");
		} else if (bundle != null && bundle.containsKey("com.selbero.azimov.model.TopFilter.KEY_NAME")) {
			mTopFilterSerial = TopFilter.getTopFilterSerialByName(getActivity()
					.getApplicationContext(), bundle.getString("com.selbero.azimov.model.TopFilter.KEY_NAME"));
		}

		this.savedInstanceState = savedInstanceState;

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		mOnEventSelectedListener = (OnEventSelectedListener) getActivity();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initListView() {
		super.initListView();

		// Make view with no spacing between items
		getListView().setDividerHeight(0);
	}

	@Override
	public void initDataset() {
		// Must run before updateListToday, because the event adapter is created with mGAPageUri.
		initGA();
		updateListToday();

		// Dual pane only when the right pane is present and visible
		View rightView = getActivity().findViewById(R.id.layoutright);
		mDualPane = getResources().getBoolean(R.bool.dualPane)
				&& rightView != null && rightView.getVisibility() == View.VISIBLE;

		// If started in a state with a contact selected, restore that state.
		if (savedInstanceState != null && getResources().getBoolean(R.bool.dualPane)) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("position", 0);
			// Select the item so it appears after rotation.
			getListView().setSelection(mCurCheckPosition);

			// Restored check marks are applied only when the right pane is actually visible.
			if (mDualPane) {
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				getListView().setItemChecked(mCurCheckPosition, true);
			}
		}

		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// Let's select the first item to show the details
			if (mCursor == null || mCursor.getCount() <= 0)
				return;

			// Starts the search at the top when no row was restored.
			if (mCurCheckPosition == -1)
				mCurCheckPosition = 0;

			// Find the next Event card (there might be none if there are more
			// than one Ad at first...)
			Object firstItem = null;
			// This skips rows whose item is not a Cursor (countdown banners, ads, the empty view)
			// until it reaches an event row. The current index is read before it is incremented.
			while (mCurCheckPosition < getListView().getCount()
					&& !((firstItem = getListView().getItemAtPosition(mCurCheckPosition)) instanceof Cursor)) {
				mCurCheckPosition++;
			}
			// The loop ran past the end without meeting an event row, so nothing is shown.
			if (!(firstItem instanceof Cursor))
				return;
			// The item is the event adapter's cursor on that row, so column 0 is read from it as
			// the event serial.
			mCursor = (Cursor) firstItem;
			Event event = new Event(mCursor.getInt(0));
			showEvent(event.serial());
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in initDataset to restore the checked row after rotation.
		outState.putInt("position", mCurCheckPosition);
	}

	public void highlightSelectedEvent() {
		// TODO highlight the View
	}

	/**
	 * Notifies the listener of the selected event.
	 */
	void showEvent(int serial) {
		if (mOnEventSelectedListener != null) {
			// Notify the parent activity of selected item
			mOnEventSelectedListener.onEventSelected(serial);
		}
	}

	public void updateListToday() {

		View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurCheckTag = v.getTag();
				Event event = EventAdapter.getEventFromViewTag(v);
				if (event != null) {

					// The row is found again by its tag so its position in the whole merged list
					// can be stored.
					View view = getListView().findViewWithTag(mCurCheckTag);
					if (view != null) {
						mCurCheckPosition = getListView().getPositionForView(view);
						// When the clicked row is at position 0 and the interstitial picture is
						// set, the last visible position is stored instead.
						if (mCurCheckPosition == 0
								&& Settings.getBitmap("info_interstitial_picture") != null)
							mCurCheckPosition = getListView().getLastVisiblePosition();
					}

					showEvent(event.serial());
				}
			}
		};
		// Created without a cursor; onLoadFinished supplies it.
		mEventAdapter = EventAdapter.newInstance(getActivity(), null, itemClickListener,
				mGAPageUri);

		// Adapters are added in this order: countdown banners, ads, empty row, events.
		// onLoadFinished relies on the events being last.
		MergeAdapter mergeAdapter = new MergeAdapter();

		// Starts the query

		CalendarFromTo calendarFromTo = new CalendarFromTo(getActivity()).invoke();
		// With no selected day, no adapter is set and no load starts.
		if (calendarFromTo.isValid()) {

			Calendar from = calendarFromTo.getFromCal();
			Calendar to = calendarFromTo.getToCal();

			ArrayList<CountdownBanner> countdownBanners = CountdownBanner
					.getCountdownBanners(from, to);
			if (!countdownBanners.isEmpty()) {
				long currentTime = DateUtil.currentTimeMillisAdjusted(getActivity());
				Iterator<CountdownBanner> i = countdownBanners.iterator();
				while (i.hasNext()) {
					CountdownBanner b = i.next();
					// Keeps banners whose stop time is not yet past, so a banner stopping exactly
					// at the adjusted current time is still shown.
					if (b.time_stop().getTime() >= currentTime) {
						mergeAdapter.addView(b.getView(getActivity()));
					}
				}
			}

			ArrayList<IBanner> ads = Ad.whatsonBanners();

			if (ads.size() > 0) {

				double adDurationSeconds = Settings.getDouble(
						"CONFIG_whatson_banner_duration_sec", 5d);
				// Seconds to milliseconds, truncated: the default 5 gives 5000, 2.5 gives 2500.
				int adDurationMs = (int) (adDurationSeconds * 1000);
				AdGalleryAdapter adsAdapter = new AdGalleryAdapter(getActivity(), ads,
						adDurationMs);
				mergeAdapter.addAdapter(adsAdapter);
			}

			// Create the empty view adapter
			mEmptyViewAdapter = new EmptyViewAdapter();
			// by default gone
			mEmptyViewAdapter.hide();
			// Placed before the events so that, when shown, it sits above an empty event list.
			mergeAdapter.addAdapter(mEmptyViewAdapter);
			mergeAdapter.addAdapter(mEventAdapter);

			this.setListAdapter(mergeAdapter);

			// load in background
			launchLoader();
		}

	}

	/**
	 * Computes the query bounds in the festival time zone from the selected day; invoke must be
	 * called before the getters, and toCal stays null unless the time slider is enabled.
	 */
	private class CalendarFromTo {
		private FragmentActivity activity;
		private boolean isValid;
		private Calendar fromCal;
		private Calendar toCal;

		public CalendarFromTo(FragmentActivity activity) {
			this.activity = activity;
		}

		boolean isValid() {
			return isValid;
		}

		public Calendar getFromCal() {
			return fromCal;
		}

		public Calendar getToCal() {
			return toCal;
		}

		/**
		 * Example with the slider: fromTime 20, toTime 2, and 20 not below midnight_hour gives
		 * from at hour 20 on the selected day and to at 02:59 on the following day.
		 */
		public CalendarFromTo invoke() {
			TimeZone festivalTimeZone = DateUtil.getFestivalTimeZone();
			// get today's date
			fromCal = Calendar.getInstance(festivalTimeZone);

			// Get the selected day
			long selectedDay = DaySelectorUtil.getSelectedDay(activity);

			// A value of zero or less means no day is selected; the result is then invalid and
			// callers skip the query.
			if (selectedDay <= 0) {
				Log.e(TAG, "can't update schedule because no day is selected");
				isValid = false;
			} else {

				// And build a wide range of dates to query
				fromCal.setTimeInMillis(selectedDay);

				// Without the time slider no end bound is set, and prepareLoader then omits
				// LOADER_ARG_TO.
				toCal = null;
				if (Settings.getBoolean("CONFIG_filter_screen_filter_time_slider", false)) {

					toCal = Calendar.getInstance(festivalTimeZone);
					toCal.setTimeInMillis(selectedDay);

					int fromTime = TimeFilter.getStartTime(activity);
					int toTime = TimeFilter.getEndTime(activity);
					// Only the hour is set on fromCal; its other fields keep the values taken from
					// the selected day.
					fromCal.set(Calendar.HOUR_OF_DAY, fromTime);
					toCal.set(Calendar.HOUR_OF_DAY, toTime);
					// always include the full last minute of the final hour
					toCal.set(Calendar.MINUTE, 59);

					// if midnight comes after this time, event might at 6am on
					// the following day
					if (fromTime < getResources().getInteger(R.integer.midnight_hour)) {
						// include the next day in the results
						fromCal.add(Calendar.DAY_OF_MONTH, 1);
						toCal.add(Calendar.DAY_OF_MONTH, 1);
					}
					// if the end hour is before the start hour, the range of
					// hours crosses into the next day.
					else {
						if (toTime < fromTime) {
							// hack to include events between toTime and
							// fromTime
							toCal.add(Calendar.DAY_OF_MONTH, 1);
						}
					}
				}
				isValid = true;
			}
			return this;
		}
	}

	/**
	 * One-row adapter whose count is 1 when shown and 0 when hidden, so the merge adapter includes
	 * or drops the empty-state row; notifyDataSetChanged makes the list recount.
	 */
	private class EmptyViewAdapter extends BaseAdapter {

		private boolean mShow;

		public void hide() {
			mShow = false;
			notifyDataSetChanged();
		}

		public void show() {
			mShow = true;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mShow ? 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			// A plain Object, not a Cursor, so the dual-pane search in initDataset skips this row.
			return new Object();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Buttons are wired only when the view is inflated; a recycled view keeps its
			// listeners.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.empty_whatson,
						null);
				Button changeDate = (Button) convertView.findViewById(R.id.change_date);
				// Tabs take priority and hide the button; otherwise the calendar picker is used if
				// enabled, else the day selector popup.
				if (Settings.getBoolean("dayselector_tabs", false)) {
					// hide if the tabs are being used
					changeDate.setVisibility(View.GONE);
				} else if (Settings.getBoolean("useCalendarPicker", false)) {
					changeDate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent calIntent = new Intent(getActivity(),
									CalendarActivity.class);

							Date currentDay = DaySelectorUtil.getCurrentDay();

							// Date.getYear counts from 1900, so 1900 is added; the month is
							// 0-based as returned by Date.getMonth. The request code is 2.
							calIntent.putExtra("year", currentDay.getYear() + 1900);
							calIntent.putExtra("month", currentDay.getMonth());
							getActivity().startActivityForResult(calIntent, 2);

						}
					});
				} else {
					changeDate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Events_ListToday_Activity) getActivity())
									.showDaySelectorPopup();
						}
					});
				}

				Button changeFilter = (Button) convertView.findViewById(R.id.change_filter);
				// The change-filter button is hidden when no event filter is available.
				if (EventsFilters_F.hasEventFilter(getActivity())) {
					changeFilter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							((Events_ListToday_Activity) getActivity())
									.launchEventsFilters();

						}
					});
				} else {
					changeFilter.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Listen for location changed events
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Only stored; it takes effect at the next loader creation and does not start a reload.
		mLocation = location;
	}

	/**
	 * {@link BroadcastReceiver} used to refresh data of the ListView
	 */
	private BroadcastReceiver mReceiverRefreshData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the date range and all filters and restarts the query.
			launchLoader();
		}
	};

	private void launchLoader() {

		// The list is hidden until onLoadFinished shows it again.
		setListShown(false);

		AsyncTask<Void, Void, Bundle> task = new AsyncTask<Void, Void, Bundle>() {
			protected Bundle doInBackground(Void... params) {
				// Reads settings and filter selections off the main thread.
				return prepareLoader();
			};

			protected void onPostExecute(Bundle result) {
				// The fragment may have lost its activity while the task ran; a null result means
				// no loader restart.
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (result != null)
						getLoaderManager().restartLoader(LOADER_EVENT_ADAPTER, result,
								Events_ListToday_F.this);
				}
			};
		};
		task.execute();
	}

	/**
	 * Returns null when there is no live activity or no selected day.
	 */
	private Bundle prepareLoader() {
		FragmentActivity activity = getActivity();
		if (activity == null || activity.isFinishing())
			return null;

		CalendarFromTo calendarFromTo = new CalendarFromTo(activity).invoke();
		if (!calendarFromTo.isValid())
			return null;

		Calendar from = calendarFromTo.getFromCal();
		Calendar to = calendarFromTo.getToCal();

		// get these each time a loader is started, in case they have changed.
		int topFilterSerial;

		// Order: the filter from the arguments, then the selected top filter if either top filter
		// setting is enabled, else -1 for no top filter.
		if (mTopFilterSerial != null) {
			topFilterSerial = mTopFilterSerial;
		} else if (Settings.getBoolean("CONFIG_enable_schedule_tab_top_filter", false)
				|| Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover",
						false)) {
			topFilterSerial = TopFilter.getSelected(activity);
		} else {
			topFilterSerial = -1;
		}

		// Selected categories are passed as one comma-separated string.
		String selectedCategories = ArrayUtil.joinArrayList(
				EventCategory.getSelected(activity), ",");
		double selectedProximity = Proximity.getSelected(activity);
		boolean friendsFilterOn = ShareMySchedule.isFilterOn(activity);

		Bundle args = new Bundle();
		args.putLong(LOADER_ARG_FROM, from.getTime().getTime());
		// to might be null
		if (to != null) {
			args.putLong(LOADER_ARG_TO, to.getTime().getTime());
		}
		args.putInt(LOADER_ARG_TOPFILTER, topFilterSerial);
		args.putString(LOADER_ARG_CATEGORIES, selectedCategories);
		args.putDouble(LOADER_ARG_PROXIMITY, selectedProximity);
		args.putBoolean(LOADER_ARG_FRIENDS_FILTER_ON, friendsFilterOn);
		return args;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case LOADER_EVENT_ADAPTER:
			Date from = new Date(args.getLong(LOADER_ARG_FROM));
			Date to = null;
			if (args.containsKey(LOADER_ARG_TO)) {
				to = new Date(args.getLong(LOADER_ARG_TO));
			}
			double filter_proximity = args.getDouble(LOADER_ARG_PROXIMITY);
			Location loc = null;
			Integer[] friends = null;
			// With the friends filter on, the query is limited to the serials returned by
			// getAllEventSerials.
			if (args.getBoolean(LOADER_ARG_FRIENDS_FILTER_ON)) {
				friends = ShareMySchedule.getInstance(getActivity()).getAllEventSerials();
			}
			// -1 means the proximity filter is off, so no location is passed; mLocation itself may
			// still be null.
			if (filter_proximity != -1) {
				loc = mLocation;
			}
			// Results are ordered by start time, then name.
			return Event.eventsCursorLoader(getActivity().getApplicationContext(), from,
					to, args.getInt(LOADER_ARG_TOPFILTER),
					args.getString(LOADER_ARG_CATEGORIES), loc, filter_proximity, friends,
					"event.time_start, event.name", true);
		default:
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mEventAdapter.swapCursor(data);

		toggleEmptyView(data);

		// Total rows minus event rows is the count of rows before the events. Example: 2 banners
		// and 1 ad row with the empty row hidden plus 10 events give 13 - 10 = 3, so a
		// current-time position of 4 selects row 7.
		setSelection(Event.getPositionOfCurrentTime(data)
				+ getListView().getAdapter().getCount() - mEventAdapter.getCount());

		// Animates only when the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

	}

	private void toggleEmptyView(Cursor data) {
		// A null or empty cursor shows the empty-state row; the adapter is null until
		// updateListToday has built the list.
		if (data == null || data.getCount() <= 0) {
			if (mEmptyViewAdapter != null)
				mEmptyViewAdapter.show();
		} else {
			if (mEmptyViewAdapter != null)
				mEmptyViewAdapter.hide();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the event adapter's cursor when the loader is reset.
		mEventAdapter.swapCursor(null);
	}

	@Override
	protected void initGA() {
		// Page URI is the project id and the activity title; the host must be an Azimov_Activity.
		mGAPageUri = Model.getPid(getActivity()) + "/"
				+ ((Azimov_Activity) getActivity()).getAzimovTitle();

	}

}
