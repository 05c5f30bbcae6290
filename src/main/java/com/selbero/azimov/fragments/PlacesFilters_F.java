/*
 * Shows and saves place filters: top-filter tabs and venue categories, each enabled by its own
 * config flag. The working selections are kept in the Filters_F base. saveFilters compares them
 * with the stored values, writes only what differs, and sends one map refresh broadcast if
 * anything changed. clearFilters resets both selections and always broadcasts.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

public class PlacesFilters_F extends Filters_F {

	@Override
	protected void initDataset() {
		MergeAdapter mergeAdapter = new MergeAdapter();

		// title
		if (isDialog())
			getDialog().setTitle(R.string.placesfilters_title);
		else {
			// Inside a dialog the title goes into the dialog title bar; otherwise it is added as a
			// black list label row.
			View title = ViewUtil.makeListLabelItem(getActivity(), R.string.placesfilters_title, Color.BLACK, 20);
			mergeAdapter.addView(title);
		}

		// top filter tabs
		if (Settings.getBoolean("CONFIG_places_filter_screen_filter_top_filter", true)) {
			initTopFilterTabs(mergeAdapter, false);
		}

		// categories
		if (Settings.getBoolean("CONFIG_places_filter_screen_filter_categories", true)) {
			// Seeding the working categories from the stored selection makes haveCategoriesChanged
			// false until the user edits something.
			setCategories(getCategoriesSelectedFromPreferences());
			initCategories(mergeAdapter, -1);
		}

		View emptyView = ViewUtil.makeEmptyListViewItem(getActivity(), 100);
		mergeAdapter.addView(emptyView);

		// finally add the adapter
		setListAdapter(mergeAdapter);
	}

	@Override
	protected SqlCursorLoader getCategoriesCursorLoader(int categorySerial) {
		// Ignores categorySerial and always builds the venue category query from the current top
		// filter.
		return VenueCategory.venueCategoriesCursorLoader(getActivity(), getTopFilter(), -1, false);
	}

	@Override
	protected String getCategoriesType() {
		return "venue";
	}

	@Override
	protected ArrayList<Integer> getCategoriesSelectedFromPreferences() {
		return VenueCategory.getSelected(getActivity());
	}

	@Override
	protected boolean haveCategoriesChanged(Context context) {
		// Compares the comma-joined lists, so order counts: a working list [1,2] against a stored
		// list [2,1] is reported as changed.
		return !ArrayUtil.joinArrayList(getCategories(), ",").equals(ArrayUtil.joinArrayList(VenueCategory.getSelected(context), ","));
	}

	@Override
	public boolean haveFiltersChanged() {
		Context context = getActivity();
		return haveTopFiltersChanged(context) || haveCategoriesChanged(context);
	}

	@Override
	public void saveFilters() {
		Context context = getActivity();

		boolean mapDataChanged = false;

		if (haveTopFiltersChanged(context)) {
			// Stores the new top filter and broadcasts it with this class's simple name as the
			// source.
			TopFilter.select(context, getTopFilter());
			TopFilter.broadcastChange(context, getTopFilter(), getClass().getSimpleName());
			mapDataChanged = true;
		}

		if (haveCategoriesChanged(context)) {
			VenueCategory.setSelected(context, getCategories());
			mapDataChanged = true;
		}

		// Sends a single refresh broadcast even when both the top filter and the categories
		// changed.
		if (mapDataChanged)
			sendDataChangedBroadcast();
	}

	@Override
	public void clearFilters() {
		Context context = getActivity();

		// Uses -1 as "no top filter", the same value isPlacesFilterSet treats as unset.
		TopFilter.select(context, -1);
		TopFilter.broadcastChange(context, -1, getClass().getSimpleName());

		VenueCategory.clearSelection(context);

		sendDataChangedBroadcast();
	}

	public static boolean isPlacesFilterSet(Context context) {
		// && binds tighter than ||. Both config flags default to true here, as in
		// initDataset.
		return Settings.getBoolean("CONFIG_places_filter_screen_filter_top_filter", true) && (TopFilter.getSelected(context) != -1)
				|| Settings.getBoolean("CONFIG_places_filter_screen_filter_categories", true) && VenueCategory.getSelected(context).size() > 0;
	}

	@Override
	public void sendDataChangedBroadcast() {
		getActivity().sendBroadcast(new Intent("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT"));
	}

}
