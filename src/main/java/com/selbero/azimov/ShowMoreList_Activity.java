/*
 * Shows a full-screen list in one of two modes, chosen from the launching Intent. One mode shows a
 * fixed set of LineBarItems sent as parcels; the other shows the rows of an SQL query through a
 * ShowMoreCursorAdapter subclass created by reflection. In cursor mode, createAdapter starts
 * loader 0, and onCreateLoader builds a SqlCursorLoader from the Intent's query and arguments
 * against the shared Database connection. The loader callbacks then swap each result into the
 * adapter. Taps reported through the index and venue listener interfaces open the matching details
 * or venue screen.
 */
package com.selbero.azimov;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbero.azimov.adapter.LineBarAdapter;
import com.selbero.azimov.adapter.ShowMoreCursorAdapter;
import com.selbero.azimov.interfaces.OnIndexSelectedListener;
import com.selbero.azimov.interfaces.OnVenueSelectedListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.SqlCursorLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage:
 *
 * 1. Simple list
 *
 * launch: launchArrayList(Context context, List<LineBarItem> items)
 *
 *
 * 2. adapter/cursor based list
 *
 * launch: launchCursorList(Context context, String sql, String[]
 * selectionArgs, Class<? extends ShowMoreCursorAdapter> adapterClass)
 *
 */
public class ShowMoreList_Activity extends Azimov_Activity implements
        LoaderManager.LoaderCallbacks<Cursor>, OnIndexSelectedListener, OnVenueSelectedListener {

    private static final String LOG_TAG = ShowMoreList_Activity.class
            .getSimpleName();

    private static final String EXTRA_ITEMS = "items";

    private static final String EXTRA_SQL = "mSql";
    private static final String EXTRA_SELECTION_ARGS = "selectionArgs";
    private static final String EXTRA_ADAPTER_CLASS = "adapterClass";

    /**
     * The adapter class of the latest launchCursorList. The Intent also carries it, and
     * createAdapter reads it from there.
     */
    private static Class<? extends ShowMoreCursorAdapter> sAdapterClass;

    /**
     * The list is turned into an array and put as a Parcelable array, so each item travels
     * parceled. An empty list still selects item mode and shows no rows.
     */
    public static void launchArrayList(Context context, List<LineBarAdapter.LineBarItem> items) {
        Intent intent = new Intent(context, ShowMoreList_Activity.class);
        intent.putExtra(EXTRA_ITEMS, (Parcelable[]) items.toArray(new LineBarAdapter.LineBarItem[0]));
        context.startActivity(intent);
    }

    /**
     * The query and its arguments are kept only in the Intent and are read again by onCreateLoader
     * each time a loader is built.
     */
    public static void launchCursorList(Context context, String mSql,
            String[] selectionArgs,
            Class<? extends ShowMoreCursorAdapter> adapterClass) {
        Intent intent = new Intent(context, ShowMoreList_Activity.class);
        intent.putExtra(EXTRA_SQL, mSql);
        intent.putExtra(EXTRA_SELECTION_ARGS, selectionArgs);
        intent.putExtra(EXTRA_ADAPTER_CLASS, adapterClass);
        sAdapterClass = adapterClass;
        context.startActivity(intent);
    }

    private ListView mListView;

    private ListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.Theme_AzimovTheme_Light);
        setContentView(R.layout.show_more_list);
        mListView = (ListView) findViewById(android.R.id.list);
        // A cache color hint of 0 makes the list draw its rows over the background while
        // scrolling, instead of over a solid fill.
        mListView.setCacheColorHint(0);

        mAdapter = createAdapter();

        mListView.setAdapter(mAdapter);
    }

    /**
     * The items extra takes precedence. Cursor mode needs the adapter class extra with a public constructor
     * taking a Context. If there is no items extra and no class, or the adapter cannot be built,
     * IllegalStateException is thrown.
     */
    private ListAdapter createAdapter() {
        ListAdapter adapter = null;

        Parcelable[] items = getIntent().getParcelableArrayExtra(EXTRA_ITEMS);
        if (items != null) {
            adapter = new LineBarAdapter();
            ArrayList<LineBarAdapter.LineBarItem> itemList = new ArrayList<LineBarAdapter.LineBarItem>();
            // Each parcel is cast back to LineBarItem and added to a fresh list that is handed to
            // the adapter.
            for (Parcelable i : items) {
                itemList.add((LineBarAdapter.LineBarItem) i);
            }
            ((LineBarAdapter) adapter).setItems(itemList);
        } else {
            @SuppressWarnings("unchecked")
            Class<? extends ShowMoreCursorAdapter> adapterClass = (Class<? extends ShowMoreCursorAdapter>) getIntent()
                    .getSerializableExtra(EXTRA_ADAPTER_CLASS);
            if (adapterClass != null) {

                try {
                    // Each reflective failure is only logged here; the null check below is what
                    // makes it fatal.
                    Constructor<? extends ShowMoreCursorAdapter> ctor = adapterClass
                            .getConstructor(Context.class);
                    adapter = ctor.newInstance(this);
                    ((ShowMoreCursorAdapter) adapter).setExpanded(true);
                } catch (NoSuchMethodException e) {
                    Log.e(LOG_TAG, "failed to create adapter", e);
                } catch (InvocationTargetException e) {
                    Log.e(LOG_TAG, "failed to create adapter", e);
                } catch (InstantiationException e) {
                    Log.e(LOG_TAG, "failed to create adapter", e);
                } catch (IllegalAccessException e) {
                    Log.e(LOG_TAG, "failed to create adapter", e);
                }

                if(adapter == null) {
                    throw new IllegalStateException("adapter=null");
                }

                // The loader is started only in cursor mode, so the loader callbacks, which cast
                // mAdapter to CursorAdapter, never run in item mode.
                getSupportLoaderManager().initLoader(0, null, this);
            } else {
                throw new IllegalStateException(
                        "wrong intent argument: itmes=null, sAdapterClasss=null");
            }
        }

        return adapter;
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored; the query is always read back from the Intent.
        String mSql = getIntent().getStringExtra(EXTRA_SQL);
        String[] selectionArgs = getIntent().getStringArrayExtra(
                EXTRA_SELECTION_ARGS);

        return new SqlCursorLoader(this, Database.getDB().getSQLiteDatabase(),
                mSql, selectionArgs);
    }

    /**
     * Each new cursor replaces the adapter's current one through swapCursor, which hands back the
     * old cursor without closing it.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        ((CursorAdapter) mAdapter).swapCursor(data);
    }

    /**
     * Swapping in null drops the adapter's reference to the cursor the loader is releasing.
     */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        ((CursorAdapter) mAdapter).swapCursor(null);
    }

    /**
     * A row of a search section's full list opens its page, as from Search_Activity.
     */
    @Override
    public void onIndexSelected(long serial) {
        Index.launchDetailsActivityFromEventTypeSerial(this, serial);
    }

    @Override
    public void onVenueSelected(long serial) {
        Intent intent = new Intent(this, Venue_Activity.class);
        // The serial is narrowed to int under "serial", as in Search_Activity, so values beyond
        // the int range wrap.
        intent.putExtra("serial", (int) serial);
        startActivity(intent);
    }

}
