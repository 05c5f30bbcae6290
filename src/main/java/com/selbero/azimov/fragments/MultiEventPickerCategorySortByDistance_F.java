/*
 * Shows a category's cached events sorted by distance in the single adapter that the base class
 * creates, without using mSort. A null cursor from the cache query is reported as LOC_WAIT, which
 * keeps it apart from an empty result, reported as EMPTY.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.baseDb.CachePidTable;

/**
 * The body fragment for a category of events.
 * extend this class if you want to have sorting by Distance.
 */
public class MultiEventPickerCategorySortByDistance_F extends MultiEventPickerCategory_F {

    @Override
    void loadCatalogFromCache(Context context) {
        if (!isDetached()) {
            Cursor categoryPidCursor = CachePidTable.getInstance(context).getCachedPidsPerCategorySortByDistance(getActivity(), mCategoryId);
            mCategoryPidCursorAdapter.changeCursor(categoryPidCursor);
            // The adapter receives the cursor, which may be null, before the state is chosen.
            if (categoryPidCursor == null) {
                mLoadState = State.LOC_WAIT;
                updateStatusIndicator();
            } else if (categoryPidCursor != null && categoryPidCursor.getCount() <= 0) {
                mLoadState = State.EMPTY;
                updateStatusIndicator();
            } else {
                mLoadState = State.SUCCESS;
                updateStatusIndicator();
            }
        }
    }
}
