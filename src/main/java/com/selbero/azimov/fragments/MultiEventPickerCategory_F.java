/*
 * Shows one category of cached events in a single list headed by the category name. init reads the
 * category id and sort column from the fragment arguments, customizeAdapters adds an adapter with
 * no cursor yet, and loadCatalogFromCache fills it from the cache table and sets the load state.
 * The download and refresh overrides are empty, so this list is filled only from the cache.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.baseDb.CachePidCategoryTable;
import com.selbero.azimov.model.baseDb.CachePidTable;

/**
 * The body fragment for a category of events.
 * extend this class if you don't want to have sorting by Distance.
 */
public class MultiEventPickerCategory_F extends AbsMultiEventPicker_F {

    public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    public static final String EXTRA_SORT = "EXTRA_SORT";

    protected PidCursorAdapter mCategoryPidCursorAdapter;
    /**
     * The values -1 and an empty sort remain when the arguments carry no category or no sort.
     */
    protected int mCategoryId = -1;
    protected String mSort = "";

    @Override
    protected void init() {
        super.init();
        // getArguments must not be null here.
        Bundle args = getArguments();
        if (args.containsKey(EXTRA_CATEGORY)) {
            mCategoryId = args.getInt(EXTRA_CATEGORY);
        }
        if (args.containsKey(EXTRA_SORT)) {
            CachePidTable.SORT sort = (CachePidTable.SORT) args.getSerializable(EXTRA_SORT);
            // Stores the column name of the chosen sort, which is passed on to the cache queries.
            mSort = sort.getColomnName();
        }
    }

    @Override
    protected void customizeAdapters(Context context, MergeAdapter adapter) {
        String categoryName = CachePidCategoryTable.getInstance(context).getCategoryNameById(mCategoryId);
        mCategoryPidCursorAdapter = new PidCursorAdapter(context, R.layout.row_2lines, categoryName, null, onPidClickListener);
        adapter.addAdapter(mCategoryPidCursorAdapter);
    }

    @Override
    void loadCatalogFromCache(Context context) {
        if (!isDetached()) {
            Cursor categoryPidCursor = CachePidTable.getInstance(context).getCachedPidsPerCategory(mCategoryId, mSort);
            mCategoryPidCursorAdapter.changeCursor(categoryPidCursor);
            // Zero rows marks the list EMPTY, and any row gives SUCCESS.
            if (categoryPidCursor.getCount() <= 0) {
                mLoadState = State.EMPTY;
                updateStatusIndicator();
            } else {
                mLoadState = State.SUCCESS;
                updateStatusIndicator();
            }
        }
    }


    @Override
    protected void downloadCatalog(String url) {
    }

    @Override
    void refreshCache(Context context, String result) {
    }
}
