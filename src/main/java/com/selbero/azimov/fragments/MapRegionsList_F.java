/*
 * Shows the map regions in a list dialog titled with the maps label. initDataset wraps a
 * MapRegionAdapter, created without a cursor, in a MergeAdapter and starts loader LOADER_ADAPTER.
 * When the loader finishes, its region cursor is swapped into that adapter. Tapping a row
 * dismisses the dialog through the listener given to the adapter.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.MapRegionAdapter;
import com.selbero.azimov.model.MapRegion;

/**
 * A dialog listing the map regions
 *
 */
public class MapRegionsList_F extends AzimovListDialog_F
    implements LoaderManager.LoaderCallbacks<Cursor> {

    /*
     *
     * CONSTS
     *
     */

    /**
     * Loader adapter id
     */
    private static final int LOADER_ADAPTER = 0;

    /*
     *
     * FIELDS
     *
     */

    private MapRegionAdapter mAdapter;

    /*
     * 
     * METHODS
     * 
     */



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass runs first, so the list view exists before its padding is set.
        super.onActivityCreated(savedInstanceState);

        // Better padding for dialog
        getListView().setPadding(10, 10, 10, 10);
    }


    @Override
    protected void initDataset() {

        // Create an adapter
        MergeAdapter adapter = new MergeAdapter();

        // Set the title
        getDialog().setTitle(Settings.getString("SEMANTICS_maps_floorplans_list", R.string.maps));

        // Create the map region adapter
        mAdapter = new MapRegionAdapter(getActivity(), null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter calls this on a row click, so choosing a region closes the dialog.
                getDialog().dismiss();
            }
        });
        // The merge adapter holds only the region adapter.
        adapter.addAdapter(mAdapter);
        setListAdapter(adapter);

        // Launch loader
        getLoaderManager().initLoader(LOADER_ADAPTER, null, this);

    }

    /*
     * 
     * MANAGE LOADER
     * 
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Build the loader
        switch (id) {
            case LOADER_ADAPTER:
                // Any other id returns null.
                return MapRegion.getMapRegionsCursorLoader(getActivity());
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Rows appear only after this swap; until then the adapter has no cursor.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // not implemented

    }

}
