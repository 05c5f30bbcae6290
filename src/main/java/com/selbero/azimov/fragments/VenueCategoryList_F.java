/*
 * Supplies the venue-specific parts of the shared category list: the venue_category table, a
 * placeholder icon, the selection listener taken from the host activity, and a loader of venue
 * categories.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.util.SqlCursorLoader;

public class VenueCategoryList_F extends AbsCategoryList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    protected String getTableName() {
        return "venue_category";
    }

    @Override
    protected int getDefaultIcon() {
        return R.drawable.placeholder_generic_venue;
    }

    // ================================================
    // LIFECYCLE
    // ================================================

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnCategorySelectedListener; otherwise this cast throws
        // ClassCastException on attach.
        mOnSelectedListener = (OnCategorySelectedListener) activity;
    }

    // ================================================
    // UTILITY METHOD
    // ================================================

    @Override
    protected SqlCursorLoader getCursorLoader(int topFilterSerial, int categorySerial, String categoriesSaved, boolean addAllOption) {
        // The saved-categories string is not passed on; only the filter, category serial and
        // all-option flag reach the loader.
        return VenueCategory.venueCategoriesCursorLoader(getActivity(), topFilterSerial, categorySerial, addAllOption);
    }

  
}
