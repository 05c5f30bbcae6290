/*
 * Shows the user's favorites as a tabbed pager whose tabs come from the CONFIG_favorites_tabs
 * setting, plus a share-my-schedule tab when sharing is enabled. onCreate builds the tab labels,
 * adds the optional favorite sync bar and a FavoritesTabsPager_F, and registers a login receiver
 * that onDestroy unregisters. The pager calls getTabs for each position, both to create that tab's
 * fragment and, on tab change, to set the bottom bar in layout_split_actionbar to the favorite
 * bar, the export-notes bar or nothing. Sync code reaches the progress dialog through
 * Favorites.progressDialogSync, which is set when DIALOG_SYNC is created.
 */
package com.selbero.azimov;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selbero.azimov.fragments.ExportAllNotes_F;
import com.selbero.azimov.fragments.Favorites_IndexesList_F;
import com.selbero.azimov.fragments.Favorites_NotesList_F;
import com.selbero.azimov.fragments.Favorites_VenuesList_F;
import com.selbero.azimov.fragments.FriendsList_F;
import com.selbero.azimov.fragments.TabsPager_F;
import com.selbero.azimov.interfaces.OnFavoriteBarChangedListener;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.favorites.NoteFavorites;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.Util;

/**
 * Favorites activity to mix fav events, index, venues & notes.
 */

public class Favorites_Activity extends Azimov_Activity implements
		OnFavoriteBarChangedListener {

	public static final String PREF_SYNCTOWEB_FIRSTTIME = "SYNCTOWEB_firsttime";
	public static final String PREF_REMINDER = "REMINDER";
	/**
	 * Tab key that getTabs appends when schedule sharing is enabled; it is matched
	 * case-insensitively to pick its label and FriendsList_F.
	 */
	public static final String TAB_SHARE_MY_SCHEDULE = "share_my_schedule";

	// progress var
	private int mProgress = 0;
	private int mProgressMax = 0;
	public static final int DIALOG_SYNC = 1;

	/**
	 * Tab labels, index-aligned with getTabs. The field is static, so labels loaded by one
	 * instance are seen by every later instance of the activity.
	 */
	private static String[] mTabNames;

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// init model
		if (!requiresInit && getTabs() != null) {

			// restore already saved dynamic tab names
			mTabNames = Settings.getArray("CONFIG_favorites_tabs_name", ",");

			// Labels saved under CONFIG_favorites_tabs_name take priority, and only when none are
			// stored are they derived per tab type below. A type that matches none of the branches
			// leaves a null label at its index.
			if (mTabNames == null) {
				// build the dynamic tab names here for
				// first initialization
				mTabNames = new String[getTabs().length];

				for (int i = 0; i < getTabs().length; i++) {
					if (getTabs()[i].equalsIgnoreCase(Favorites.TYPES.EVENT.toString())) {
						mTabNames[i] = Settings.getString(
								"SEMANTICS_search_event_header_M",
								getString(R.string.WhatsOn));
					} else if (getTabs()[i]
							.equalsIgnoreCase(Favorites.TYPES.INDEX.toString())) {
						mTabNames[i] = Settings.getString(
								"SEMANTICS_search_index_header_M",
								getString(R.string.WhosHere));
					} else if (getTabs()[i]
							.equalsIgnoreCase(Favorites.TYPES.VENUE.toString())) {
						mTabNames[i] = Settings.getString(
								"SEMANTICS_search_venue_header_M",
								getString(R.string.places));
					} else if (getTabs()[i].equalsIgnoreCase(Favorites.TYPES.NOTE
							.toString())) {
						mTabNames[i] = getString(R.string.notes);
					} else if (getTabs()[i]
							.equalsIgnoreCase(TAB_SHARE_MY_SCHEDULE)) {
						mTabNames[i] = getString(R.string.share_my_sched_tab);
					}
				}
			}

			setContentView(R.layout.fragments_activity);

			// add customized list frags
			if (savedState == null) {

				FragmentTransaction ft = getFragmentTransaction();

				// Active splitview adder
				if (Settings.getBoolean("CONFIG_enable_favorite_syncing", false)
						&& Settings.getBoolean("CONFIG_show_favorite_sync_bar",
								true)) {
					Fragment frag = getFavoriteBar_F();
					if (frag != null) {
						ft.add(R.id.layout_split_actionbar, frag);
					}
				}

				TabsPager_F tabsPager_F = new FavoritesTabsPager_F();
				Bundle args = new Bundle();
				// The pager reads its labels from this argument, so their order must match
				// getTabs, which getCustomFragmentInstance indexes by the same position.
				args.putStringArray("KEY_ARRAY_NAMES", mTabNames);
				tabsPager_F.setArguments(args);
				ft.add(R.id.layout, tabsPager_F);
				ft.commit();
			}

			// hide footer if dual pane
			if (getResources().getBoolean(R.bool.dualPane)) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					findViewById(R.id.layout_footer_tabbar).setVisibility(
							View.GONE);
				}
			}

			// listen for login broadcasts
			registerReceiver(mReceiverLogin, new IntentFilter(
					"com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN"));

			// track page view
			AnalyticsUtils.getInstance(this).trackPageView(
					Model.getPid(this) + "/" + getAzimovTitle());
		}
	}

	/**
	 * @return configured tab types
	 */
	private static String[] getTabs() {
		// Settings are re-read on every call. With sharing enabled, the configured list is copied
		// into an array one longer and TAB_SHARE_MY_SCHEDULE fills the last slot, so two
		// configured tabs give three, with the share tab at index 2. Otherwise the configured
		// array is returned as is.
		String[] tabs = Settings.getArray("CONFIG_favorites_tabs", ",");
		String[] tabsResult = null;
		if (Settings.getBoolean("CONFIG_enable_share_my_schedule", false)) {
			tabsResult = new String[tabs.length + 1];
			for (int i = 0; i < tabs.length; i++) {
				tabsResult[i] = tabs[i];
			}
			tabsResult[tabs.length] = TAB_SHARE_MY_SCHEDULE;
		} else {
			tabsResult = tabs;
		}
		return tabsResult;
	}

	/**
	 * @return custom favorite bar
	 */
	private static Fragment getFavoriteBar_F() {
		// Builds the bar by reflection from the class named in favorite_bar_classname, so that
		// class needs an accessible no-argument constructor. Returns null when the name does not
		// resolve to a class or when instantiation throws; the exception is only printed.
		Class<?> classname = Util.getClassFromString(Settings
				.getString("favorite_bar_classname"));
		if (classname != null) {
			Fragment fragment = null;
			try {
				fragment = (Fragment) classname.newInstance();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return fragment;
		}
		return null;
	}

	/**
	 * @return custom favorite events list
	 */
	private static Fragment getFavoritesEventsList_F() {
		// Uses the same reflective pattern as getFavoriteBar_F with favorite_eventlist_classname,
		// returning null when the class is missing or cannot be instantiated.
		Class<?> classname = Util.getClassFromString(Settings
				.getString("favorite_eventlist_classname"));
		if (classname != null) {
			Fragment fragment = null;
			try {
				fragment = (Fragment) classname.newInstance();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return fragment;
		}
		return null;
	}

	/**
	 * @see com.selbero.azimov.interfaces.OnFavoriteBarChangedListener#onFavoriteBarChanged()
	 */
	@Override
	public void onFavoriteBarChanged() {
		// A change in the favorite bar refreshes every page through the pager adapter.
		notifyDataSetChanged();
	}

	/**
	 * Static so the framework can re-create it from its class name; it calls the activity's static
	 * helpers directly and reaches the activity instance only through getActivity().
	 */
	public static class FavoritesTabsPager_F extends TabsPager_F {

		@Override
		protected Fragment getCustomFragmentInstance(int position) {
			Fragment fragment = null;
			// Maps a page position to its list fragment by the tab type at that index. Event tabs
			// and any unrecognized type both get the reflectively configured events list.
			if (getTabs()[position].equalsIgnoreCase(Favorites.TYPES.EVENT.toString())) {
				fragment = getFavoritesEventsList_F();
			} else if (getTabs()[position].equalsIgnoreCase(Favorites.TYPES.VENUE
					.toString())) {
				fragment = new Favorites_VenuesList_F();
			} else if (getTabs()[position].equalsIgnoreCase(Favorites.TYPES.INDEX
					.toString())) {
				fragment = new Favorites_IndexesList_F();
			} else if (getTabs()[position].equalsIgnoreCase(Favorites.TYPES.NOTE
					.toString())) {
				fragment = new Favorites_NotesList_F();
			} else if (getTabs()[position]
					.equalsIgnoreCase(TAB_SHARE_MY_SCHEDULE)) {
				fragment = new FriendsList_F();
			} else {
				// default one
				fragment = getFavoritesEventsList_F();
			}
			return fragment;
		}

		@Override
		protected void onTabChanged(final int position) {
			// add a static bottombar to the page depending from the tab
			// selected
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Each tab change rebuilds the bottom bar. The event tab gets the favorite bar under
			// the same two settings as onCreate. The notes tab gets the export-all bar only if
			// global export is enabled (default true) and notes exist. Any other case removes
			// whatever visible fragment sits in the bar slot.
			if (getTabs()[position].equalsIgnoreCase(Favorites.TYPES.EVENT.toString())) {
				// Active splitview adder
				if (Settings.getBoolean("CONFIG_enable_favorite_syncing", false)
						&& Settings.getBoolean("CONFIG_show_favorite_sync_bar",
								true)) {
					Fragment frag = getFavoriteBar_F();
					if (frag != null) {
						ft.replace(R.id.layout_split_actionbar,
								frag).setTransition(
								FragmentTransaction.TRANSIT_NONE);
					}
				}
			} else if (getTabs()[position].equalsIgnoreCase(Favorites.TYPES.NOTE
					.toString())
					&& Settings.getBoolean("CONFIG_enable_export_note_global",
							true) && NoteFavorites.hasNotes(getActivity())) {
				ft.replace(R.id.layout_split_actionbar,
						new ExportAllNotes_F()).setTransition(
						FragmentTransaction.TRANSIT_NONE);
			} else {
				// remove footer
				Fragment fragment = fragmentManager
						.findFragmentById(R.id.layout_split_actionbar);
				if (fragment != null && fragment.isVisible()) {
					ft.remove(fragment).setTransition(
							FragmentTransaction.TRANSIT_NONE);
				}
			}
			ft.commit();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_SYNC yields a dialog; any other id returns null.
		ProgressDialog progress = null;
		switch (id) {
		case DIALOG_SYNC:
			// Returning false from onSearchRequested keeps the search key from acting while the
			// dialog is showing.
			progress = new ProgressDialog(Favorites_Activity.this) {
				@Override
				public boolean onSearchRequested() {
					return false;
				}
			};
			progress.setTitle(R.string.syncing);
			// The dialog cannot be cancelled, so it stays until the sync code dismisses it;
			// storing it in Favorites.progressDialogSync is how that code reaches it to update
			// progress.
			progress.setCancelable(false);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			Favorites.progressDialogSync = progress;
			break;
		default:
			progress = null;
		}
		return progress;
	}

	public void notifyDataSetChanged() {
		// The pager view belongs to the tabs fragment, so it or its adapter may not exist yet; if
		// either is missing, this does nothing.
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		if (pager != null) {
			PagerAdapter pagerAdapter = pager.getAdapter();
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering throws IllegalArgumentException when the receiver was never registered, as
		// when onCreate skipped set-up. That case is caught so super.onDestroy still runs.
		try {
			unregisterReceiver(mReceiverLogin);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// receiver for login broadcasts
	private BroadcastReceiver mReceiverLogin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

}
