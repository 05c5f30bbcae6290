/*
 * Shows a category's cached events in two sections, upcoming first and previous second, each under
 * its own header within the merged list. Both adapters start without a cursor;
 * loadCatalogFromCache queries both sections from the cache table and reports EMPTY only when
 * neither section has a row.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.baseDb.CachePidTable;

/**
 * The body fragment for a category of events.
 * extend this class if you don't want to have sorting by Distance.
 */
public class MultiEventPickerCategorySortByDate_F extends MultiEventPickerCategory_F {

    protected PidCursorAdapter mPidAdapterUpcoming;
    protected PidCursorAdapter mPidAdapterPrevious;

    /**
     * Adding upcoming before previous puts that section first in the merged list, and
     * loadCatalogFromCache supplies the cursors later.
     */
    @Override
    protected void customizeAdapters(Context context, MergeAdapter adapter) {
        mPidAdapterUpcoming = new PidCursorAdapter(context,
                R.layout.row_2lines, getString(R.string.multievent_picker_upcoming_events), null, onPidClickListener);
        mPidAdapterPrevious = new PidCursorAdapter(context,
                R.layout.row_2lines, getString(R.string.multievent_picker_previous_events), null, onPidClickListener);
        adapter.addAdapter(mPidAdapterUpcoming);
        adapter.addAdapter(mPidAdapterPrevious);
    }

    @Override
    void loadCatalogFromCache(Context context) {
        if (!isDetached()) {
            Cursor PidCursorUpcoming = CachePidTable.getInstance(context).getCachedPidsPerCategoryUpcoming(mCategoryId, mSort);
            mPidAdapterUpcoming.changeCursor(PidCursorUpcoming);
            Cursor pidCursorPrevious = CachePidTable.getInstance(context).getCachedPidsPerCategoryPrevious(mCategoryId, mSort);
            mPidAdapterPrevious.changeCursor(pidCursorPrevious);
            // For example, 0 upcoming and 4 previous events still count as SUCCESS.
            if (mPidAdapterUpcoming.getCount() <= 0 && mPidAdapterPrevious.getCount() <= 0) {
                mLoadState = State.EMPTY;
                updateStatusIndicator();
            } else {
                mLoadState = State.SUCCESS;
                updateStatusIndicator();
            }
        }
    }
}
