/*
 * Shows the event list for the selected day, with a day selector and optional top filters, and
 * opens details for a chosen event. onCreateActivity builds the fragments once: either a swiping
 * pager of top filters or a single list fragment plus an optional top filter bar, then a day
 * selector (a custom class, tabs or DaySelector_F). Top filter, day selector and tab changes, plus
 * the data and day broadcasts, all end in updateListToday. That method refreshes the list by
 * broadcast in pager mode and by a direct call otherwise. The receivers registered in
 * onCreateActivity are unregistered in onDestroy.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selbero.azimov.fragments.AbsTopFiltersPager_F;
import com.selbero.azimov.fragments.DaySelector_F;
import com.selbero.azimov.fragments.EventDetails_F;
import com.selbero.azimov.fragments.EventsFilters_F;
import com.selbero.azimov.fragments.Events_ListToday_F;
import com.selbero.azimov.fragments.Filters_F;
import com.selbero.azimov.fragments.TabsPager_F;
import com.selbero.azimov.fragments.Tabs_F;
import com.selbero.azimov.fragments.TopFilter_F;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.interfaces.OnEventCategorySelectedListener;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.interfaces.OnEventTypeCategorySelectedListener;
import com.selbero.azimov.interfaces.OnIndexSelectedListener;
import com.selbero.azimov.interfaces.OnTabsChangedListener;
import com.selbero.azimov.interfaces.OnVenueSelectedListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.services.SyncGetMyRegisteredEventSessions;
import com.selbero.azimov.services.SyncGetUserEventContextRequest;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DaySelectorUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Events_ListToday_Activity extends Azimov_Activity
implements TopFilter_F.OnTopFilterChangedListener, DaySelector_F.OnDaySelectorChangedListener, OnTabsChangedListener, OnEventSelectedListener, OnVenueSelectedListener, OnIndexSelectedListener, OnEventCategorySelectedListener, OnEventTypeCategorySelectedListener, Filters_F.CategoriesListener {
	public static final String TAG = "Events_ListToday_Activity";
	public static final String INTENT_ACTION_URI = "com.selbero.azimov.Events_ListToday_Activity.INTENT_ACTION_URI";
	public static final String INTENT_ACTION_URI_DAYCHANGED = "com.selbero.azimov.Events_ListToday_Activity.INTENT_ACTION_URI_DAYCHANGED";

	private static final String PREF_RATE_APP_INSTALL_TIME = "rate_app_install_time";
	private static final String PREF_RATE_APP_DIALOG_SHOWN = "rate_app_dialog_shown";
	private static final int DIALOG_RATE_APP = 0;
	private static final int DAYS_BEFORE_RATE_REQUEST = 4;

	/**
	 * Container ids for the two top bars, swapped when the events_listtoday_swap_tab_layouts
	 * resource is true. The day selector goes in the lower bar, or in the upper bar when swiping
	 * top filters leave it free.
	 */
	private int mUpperTabsResId = R.id.layout_topbar1;
	private int mLowerTabResId = R.id.layout_topbar2;
	
	/**
	 * The filter menu item is added with this id in onCreateOptionsMenu and looked up again by it
	 * in onPrepareOptionsMenu.
	 */
	private final int mFilterMenuItemId = 0;
	
	/**
	 * When true, details are opened by event serial. Otherwise they are opened by the event's
	 * event type serial, falling back to the event serial when that is 0.
	 */
	private boolean mEventScreenEnabled = false;
	
	/**
	 * Stays null until setCategories is called; the list reference is stored as given.
	 */
	private ArrayList<Integer> mEventFiltersCategories = null;
	
	public void setCategories(ArrayList<Integer> categories) {
		mEventFiltersCategories = categories;
	}
	
	public ArrayList<Integer> getCategories() {
		return mEventFiltersCategories;
	}
	
	@Override
	public void setContentView() {
		super.setContentView(R.layout.fragment_events_listtoday_activity);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);

		// Top filters are used only when the config flag is on and TopFilter has entries. Swiping
		// filters also need useTopFilters to be true.
		boolean useTopFilters = Settings.getBoolean("CONFIG_enable_schedule_tab_top_filter", false) && !TopFilter.isEmpty();
		boolean useTopFiltersRollover = Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false) && !TopFilter.isEmpty();
		useSwipingTopFilters = Settings.getBoolean("useSwipingTopFilters", true) && useTopFilters;

		// The receivers are registered before the DaySelectorUtil.init check, so they exist even
		// when creation stops early.
		registerReceiver(mReceiverTopFilterChange, new IntentFilter("com.selbero.azimov.model.TopFilter.INTENT_URL"));		
		registerReceiver(mReceiverDataChange, new IntentFilter(INTENT_ACTION_URI));
		registerReceiver(mReceiverDayChange, new IntentFilter(INTENT_ACTION_URI_DAYCHANGED));
		
		if (getResources().getBoolean(R.bool.events_listtoday_swap_tab_layouts)) {
			mUpperTabsResId = R.id.layout_topbar2;
			mLowerTabResId = R.id.layout_topbar1;
		}
		
		mEventScreenEnabled = Settings.getBoolean("CONFIG_force_detail_event_view", false);
		final FragmentTransaction ft = getFragmentTransaction();

		// When init fails, the method returns before committing the transaction, before the
		// dual-pane setup, the rate prompt and page tracking.
		if (!DaySelectorUtil.init(false)) {
			return;
		}
		
		// Fragments are added only on first creation. After recreation the FragmentManager
		// restores them, and adding them again would duplicate them.
		if (savedInstanceState == null) {

			if (useSwipingTopFilters) {

				final TopFiltersPager_F tabsPager_f = new TopFiltersPager_F();

				final Bundle bundle = new Bundle();
				// Each pager page is an Events_ListToday_F built by
				// TopFiltersPager_F.getNewFragment, one per top filter name.
				final String[] topFilterNames = TopFilter.getTopFilterNames(this, true);
				bundle.putStringArray("KEY_ARRAY_NAMES", topFilterNames);
				tabsPager_f.setArguments(bundle);
				ft.add(R.id.layout, tabsPager_f);

			} else {

				if (useTopFilters || useTopFiltersRollover) {
					final TopFilter_F topFilter_F = new TopFilter_F();
					ft.add(mUpperTabsResId, topFilter_F);
				}

				final Events_ListToday_F listToday_F = new Events_ListToday_F();
				ft.add(R.id.layout, listToday_F);

			}

			// A non-empty setting names a Fragment class that is built by reflection. If
			// instantiation fails, the stack trace is printed and no day selector is added.
			final String dayselectorCustomName = Settings.getString("dayselector_custom");			
			if (!dayselectorCustomName.equals("")) {
				
				Fragment dayselectorCustom = null;
				try {
					dayselectorCustom = (Fragment) Util.getClassFromString(dayselectorCustomName).newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
				if (dayselectorCustom != null) {
					setupDaySelectorTabs(ft, dayselectorCustom);
				}				
				
			} else {
			
				/** select tabs layout */
				if (Settings.getBoolean("dayselector_tabs", false)) {
					final Tabs_F fragment = new Tabs_F();
	
					setupDaySelectorTabs(ft, fragment);
	
				} else {
	
					/** select the layout */
					final DaySelector_F daySelectorFragment = new DaySelector_F();
	
					// In swiping mode the top filters live in the pager, so the upper bar is free
					// for the day selector.
					if (useSwipingTopFilters) {
						ft.add(mUpperTabsResId, daySelectorFragment);
					} else {
						ft.add(mLowerTabResId, daySelectorFragment);
					}
	
				}

			}

		}

		// The commit also runs after recreation, when the transaction is empty.
		ft.commit();
		/** dual pane */
		if (getResources().getBoolean(R.bool.dualPane) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape dual pane shows the details pane and hides the lower bar, including any
			// day selector or tabs placed there.
			findViewById(R.id.layoutright).setVisibility(View.VISIBLE);
			findViewById(mLowerTabResId).setVisibility(View.GONE);
		}

		requestToRateApp();

		/** log view */
		AnalyticsUtils.getInstance(this).trackPageView(Model.getPid(this) + "/" + getAzimovTitle());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both syncs start on every resume; their completion listeners ignore the result.
		SyncGetUserEventContextRequest.run(this, new IOnFinishListener() {
			
			@Override
			public void onFinish(boolean success) {
			}
			
		});
		
		SyncGetMyRegisteredEventSessions.run(this, new IOnFinishListener() {
			
			@Override
			public void onFinish(boolean success) {
			}
			
		});
	}

	/**
	 * Labels each available date with the configured format (default EEEE) in the festival time
	 * zone, then adds the labels, optional backgrounds and the default tab to the fragment's
	 * arguments. It then adds the fragment to the lower bar in the caller's transaction.
	 */
	private void setupDaySelectorTabs(final FragmentTransaction ft, final Fragment fgmt) {

		final Date[] dates = DaySelectorUtil.getAvailableDates();
		final String[] daysFormatted = new String[dates.length];
		final String format = Settings.getString("dayselector_tab_label_format", "EEEE");

		final SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(DateUtil.getFestivalTimeZone());

		for (int i = 0; i < dates.length; i++) {
			daysFormatted[i] = df.format(dates[i]);
		}

		// The suffix is added only when the format ends with " d", so it follows the day number.
		// For example, format "EEE d" gives a label like "Sat 3", followed by whatever
		// getDayOfMonthSuffix(3) returns.
		if (Settings.getBoolean("CONFIG_dayselector_tab_label_add_suffix", false) && format.endsWith(" d")) {

			final Calendar dayCal = Calendar.getInstance(DateUtil.getFestivalTimeZone());
			for (int i = 0; i < dates.length; i++) {
				dayCal.setTime(dates[i]);
				daysFormatted[i] = daysFormatted[i] + DateUtil.getDayOfMonthSuffix(dayCal.get(Calendar.DAY_OF_MONTH));
			}

		}

		final Bundle bundle = new Bundle();
		bundle.putStringArray("KEY_NAMES_ARRAY", daysFormatted);

		final int[] bgIds = new int[dates.length];
		boolean valid = true;
		// Looks up whatson_day_tab_bg_0, _1 and so on, one per date. If any is missing (id 0),
		// KEY_BG_ARRAY is left out entirely. With 3 dates where only _0 and _1 exist, no
		// backgrounds are passed.
		for (int i = 0; i < dates.length; i++) {

			final int bgId = Util.getResourceId(this, "drawable", "whatson_day_tab_bg_" + i);

			if (bgId == 0) {
				valid = false;
				break;
			} else {
				bgIds[i] = bgId;
			}

		}

		if (valid) {
			bundle.putIntArray("KEY_BG_ARRAY", bgIds);
		}

		// Tab positions are 1-based: current day index 0 selects tab 1. onTabsChanged subtracts 1
		// to match.
		bundle.putInt("KEY_DEFAULT", 1 + DaySelectorUtil.getCurrentDayIndex());

		fgmt.setArguments(bundle);
		ft.add(mLowerTabResId, fgmt);
		
	}

	/**
	 * On the first run this stores the install time. On later creations, once more than
	 * DAYS_BEFORE_RATE_REQUEST days have passed, it shows the rate dialog and records that it was
	 * shown.
	 */
	private void requestToRateApp() {
		final boolean dialogShown = Prefs.getInstance(getApplicationContext()).get(PREF_RATE_APP_DIALOG_SHOWN, false);

		if (!dialogShown) {
			final long installTime = Prefs.getInstance(getApplicationContext()).get(PREF_RATE_APP_INSTALL_TIME, 0L);
			final long currentTime = System.currentTimeMillis();

			if (installTime <= 0) {
				/** first time */
				Prefs.getInstance(getApplicationContext()).put(PREF_RATE_APP_INSTALL_TIME, currentTime);
			} else {
				/**
				 * the application has been installed for more than DAYS_BEFORE_RATE_REQUEST days
				 * Need to show Rate Application dialog
				 */
				if (installTime + (1000 * 60 * 60 * 24 * DAYS_BEFORE_RATE_REQUEST) < currentTime) {
					showDialog(DIALOG_RATE_APP);
					// The flag is saved as soon as the dialog is shown, so the prompt appears once
					// whichever button is chosen.
					Prefs.getInstance(getApplicationContext()).put(PREF_RATE_APP_DIALOG_SHOWN, true);
				}
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_RATE_APP builds a dialog; any other id returns null. OK logs an analytics
		// event and opens the store through Util.market. Cancel just dismisses.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_RATE_APP:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.rate_this_app_question).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					AnalyticsUtils.getInstance(Events_ListToday_Activity.this).trackEvent(Model.getPid(Events_ListToday_Activity.this)  + "/" + getAzimovTitle(), "Rate this App", "", 0);
					Util.market(Events_ListToday_Activity.this, getString(R.string.rate_this_app) + "...");
				}
			}).setNegativeButton(R.string.cancel, null).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean result = false;

		// The filter icon reflects whether an event filter is currently set and is tinted with the
		// theme's action bar text color.
		if (EventsFilters_F.hasEventFilter(this)) {

			final boolean activeFilter = EventsFilters_F.isEventsFilterSet(getBaseContext());
			final int filters_icon = activeFilter ? R.drawable.ic_filters_on : R.drawable.ic_filters_off;

			final Drawable originalDrawable = getResources().getDrawable(filters_icon);

			ViewUtil.tintDrawableWithColor(originalDrawable, Theme.getColor(this, "actionbar_textColor", R.color.actionbar_textColor));

			menu.add(Menu.NONE, mFilterMenuItemId, Menu.NONE, R.string.filters)
				.setIcon(originalDrawable)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						launchEventsFilters();
						return true;
					}

				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			result = true;

		}

		// With footer tabs configured, a "List" item opens the event list.
		if (Settings.getBoolean("CONFIG_use_footer_tabs", false)) {

			final Drawable originalDrawable = getResources().getDrawable(R.drawable.ic_menu_sort_alphabetically);

			ViewUtil.tintDrawableWithColor(originalDrawable, Theme.getColor(this, "actionbar_textColor", R.color.actionbar_textColor));

			menu.add("List")
				.setIcon(originalDrawable)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						launchEventsList();
						return true;
					}

				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			result = true;

		}

		// Returns true if either item was added or the superclass menu asks to be shown.
		result = super.onCreateOptionsMenu(menu) || result;
			
		return result;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (EventsFilters_F.hasEventFilter(this)) {

			final boolean activeFilter = EventsFilters_F.isEventsFilterSet(getBaseContext());
			final int filters_icon = activeFilter ? R.drawable.ic_filters_on : R.drawable.ic_filters_off;

			final Drawable originalDrawable = getResources().getDrawable(filters_icon);

			ViewUtil.tintDrawableWithColor(originalDrawable, Theme.getColor(this, "actionbar_textColor", R.color.actionbar_textColor));

			final MenuItem filter = menu.findItem(mFilterMenuItemId);
			filter.setIcon(originalDrawable);

		}


		return super.onPrepareOptionsMenu(menu);

	}

	public void launchEventsFilters() {
		// On extra-large screens the filters appear as a dialog fragment. Elsewhere a separate
		// activity opens, carrying the top level index.
		if (getResources().getBoolean(R.bool.screen_xlarge)) {
			final EventsFilters_F fragment = new EventsFilters_F();
			final FragmentManager fm = getSupportFragmentManager();
			fragment.show(fm, "dialog");
		} else {
			final Intent filtersActivity = new Intent(getBaseContext(), EventsFilters_Activity.class);
			filtersActivity.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", getTopLevelIndex());
			startActivity(filtersActivity);
		}
	}

	public void showDaySelectorPopup() {

		// Looks in the same container onCreateActivity used. Nothing happens when the fragment
		// there is tabs or a custom class.
		Fragment daySelectorFragment = null;

		if (useSwipingTopFilters) {
			daySelectorFragment = getSupportFragmentManager().findFragmentById(mUpperTabsResId);
		} else {
			daySelectorFragment = getSupportFragmentManager().findFragmentById(mLowerTabResId);
		}

		if (daySelectorFragment != null && daySelectorFragment instanceof DaySelector_F) {
			((DaySelector_F) daySelectorFragment).showDaySelectorPopup();
		}

	}

	protected void updateListToday() {

		// Pager mode has one list per page, reached by a refresh broadcast. Otherwise the single
		// list in R.id.layout is updated directly.
		if (useSwipingTopFilters) {
			sendBroadcast(new Intent("com.selbero.azimov.fragments.Events_ListToday_F.INTENT_ACTION_REFRESH"));
		} else {
			final Fragment layout_today = getSupportFragmentManager().findFragmentById(R.id.layout);
			if (layout_today != null && layout_today instanceof Events_ListToday_F) {
				((Events_ListToday_F) layout_today).updateListToday();
			}
		}

	}

	@Override
	public void onTopFilterChanged() {
		updateListToday();
	}

	@Override
	public void onDaySelectorChanged() {
		updateListToday();
	}

	private void launchEventsList() {
		Intent intent;
		// Opens the category list when event categories exist, and the flat event list otherwise.
		if (EventCategory.isEmpty()) {
			intent = new Intent(getBaseContext(), EventList_Activity.class);
		} else {
			intent = new Intent(getBaseContext(), EventCategoryList_Activity.class);
		}
		startActivity(intent);
	}

	@Override
	public void onTabsChanged(final int tab_id) {
		// tab_id must be between 1 and the number of available dates: tab 1 selects timestamp
		// index 0.
		DaySelectorUtil.setSelectedDay(getApplicationContext(), DaySelectorUtil.getAvailableDatesTimestamp()[tab_id - 1]);
		updateListToday();
	}

	@Override
	public void onEventSelected(final long eventSerial) {

		if (useSwipingTopFilters) {

			final ViewPager pager = (ViewPager) findViewById(R.id.pager);
			// The visible page's fragment is found by the tag TabsPager_F.makeFragmentName builds
			// from the pager id and the current item.
			final String currentFragmentTag = TabsPager_F.makeFragmentName(pager.getId(), pager.getCurrentItem());
			final Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);

			if (currentFragment != null && currentFragment instanceof Events_ListToday_F) {
				final Events_ListToday_F events_listToday_f = (Events_ListToday_F) currentFragment;
				events_listToday_f.highlightSelectedEvent();
			}

		} else {

			final Fragment layout = getSupportFragmentManager().findFragmentById(R.id.layout);

			if (layout != null && layout instanceof Events_ListToday_F) {
				final Events_ListToday_F events_listToday_f = (Events_ListToday_F) layout;
				events_listToday_f.highlightSelectedEvent();
			}

		}

		final View eventDetails_layout = findViewById(R.id.layoutright);
		// The dual pane counts only when the right pane exists and is visible, which is the
		// landscape case set up in onCreateActivity.
		final boolean mDualPane = getResources().getBoolean(R.bool.dualPane) && eventDetails_layout != null && eventDetails_layout.getVisibility() == View.VISIBLE;

		if (mDualPane) {

			final Fragment layoutright = getSupportFragmentManager().findFragmentById(R.id.layoutright);
			EventDetails_F eventDetails_f = null;
			if (layoutright != null && layoutright instanceof EventDetails_F) {
				eventDetails_f = (EventDetails_F) layoutright;
			}

			// When the right pane already shows this serial as an EventDetails_F, no new fragment
			// is loaded.
			if (eventDetails_f == null || eventDetails_f.getSerial() != eventSerial) {

				final Fragment mContentFragment = Event_Activity.getContentFragmentStatic();
				final Bundle bundle = new Bundle();

				if (mEventScreenEnabled) {
					bundle.putInt("com.selbero.azimov.model.Event.KEY_SERIAL", (int) eventSerial);
				} else {
					// For example, an event whose event_type_serial() is 0 falls back to
					// KEY_SERIAL for the event itself. Serials are narrowed to int for the bundle.
					final Event e = new Event((int) eventSerial);
					final int eventTypeSerial = e.event_type_serial();
					if (eventTypeSerial != 0) {
						bundle.putInt("com.selbero.azimov.model.Index.KEY_SERIAL", eventTypeSerial);
					} else {
						bundle.putInt("com.selbero.azimov.model.Event.KEY_SERIAL", (int) eventSerial);
					}
				}

				mContentFragment.setArguments(bundle);

				final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.layoutright, mContentFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();

			}

		} else {

			// In a single pane the choice of detail screen follows mEventScreenEnabled, as in the
			// dual-pane arguments.
			if (mEventScreenEnabled) {
				Event.launchDetailsActivity(this, eventSerial);
			} else {
				Index.launchDetailsActivityFromEventSerial(this, eventSerial);
			}

		}

	}

	/**
	 * Venue, index and category selections are accepted but do nothing on this screen.
	 */
	@Override
	public void onVenueSelected(long serial) {
	}

	@Override
	public void onIndexSelected(long serial) {
	}

	@Override
	public void onEventCategorySelected(long serial) {
	}

	@Override
	public void onEventTypeCategorySelected(long serial) {
	}

	/**
	 * Request code 2 returns a picked date as year, month and day extras, each 0 when absent. The
	 * month is a Calendar.MONTH value, so 0 is January. Only the date fields are replaced, and the
	 * time of day stays from getInstance. The day-change broadcast is also received here and
	 * refreshes the list and the day selector.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {

            Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");

        } else {

        	if (requestCode == 2) {

	            // When the result is OK, data is read without a null check.
	            final int year = data.getIntExtra("year", 0);
	            final int month = data.getIntExtra("month", 0);
	            final int day = data.getIntExtra("day", 0);
	
	            final Calendar cal = Calendar.getInstance();
	            cal.set(Calendar.YEAR, year);
	            cal.set(Calendar.MONTH, month);
	            cal.set(Calendar.DATE, day);
	            cal.setTimeZone(DateUtil.getFestivalTimeZone());
	
	            final long datePicked = cal.getTimeInMillis();
	
	            DaySelectorUtil.setSelectedDay(getApplicationContext(), datePicked);
	
	            sendBroadcast(new Intent(INTENT_ACTION_URI_DAYCHANGED));

        	}
        }

	}
	
	private BroadcastReceiver mReceiverDataChange = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			invalidateOptionsMenu();
			updateListToday();
		}

	};

	private BroadcastReceiver mReceiverDayChange = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			updateListToday();
			// Uses the same container choice as showDaySelectorPopup; tabs and custom selectors
			// are not updated.
			final Fragment daySelector = getSupportFragmentManager().findFragmentById(useSwipingTopFilters ? mUpperTabsResId : mLowerTabResId);
			if (daySelector instanceof DaySelector_F) {
				((DaySelector_F) daySelector).updateDaySelector();
			}
		}

	};

	@Override
	protected void onDestroy() {
		// An IllegalArgumentException from unregistering a receiver that isn't registered is
		// ignored, so super.onDestroy still runs.
		try { unregisterReceiver(mReceiverTopFilterChange); } catch(final IllegalArgumentException e) {}
		try { unregisterReceiver(mReceiverDataChange); } catch(final IllegalArgumentException e) {}
		try { unregisterReceiver(mReceiverDayChange); } catch(final IllegalArgumentException e) {}
		super.onDestroy();
	}
	
	/**
	 * A top filter pager whose pages are each a new Events_ListToday_F. It rebuilds the host's
	 * menu on every tab change, so the filter icon follows the page. onAttach must run before
	 * onTabChanged, because mActivity is set only there. A non-Events_ListToday_Activity host
	 * throws a ClassCastException with an explanatory message.
	 */
	static public class TopFiltersPager_F extends AbsTopFiltersPager_F {

		@Override
		protected Fragment getNewFragment() {
			return new Events_ListToday_F();
		}

		@Override
		protected void onTabChanged(final int position) {
			super.onTabChanged(position);
			mActivity.invalidateOptionsMenu();
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
	        try {
	            mActivity = (Events_ListToday_Activity) activity;
	        } catch (final ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must extends " + Events_ListToday_Activity.class.getSimpleName());
	        }
		}
		
		private Events_ListToday_Activity mActivity;

	}

	public static void launchActivity(final Context context) {
		final Intent intent = new Intent(context, Events_ListToday_Activity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and clears the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

}
