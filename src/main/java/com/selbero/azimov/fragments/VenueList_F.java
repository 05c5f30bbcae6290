/*
 * Lists the top-level venues of one venue category below a header row, using a MergeAdapter of
 * header views followed by a VenueAdapter. updateListAbc rebuilds that adapter and restarts the
 * loader, and onLoadFinished swaps the new cursor in and reveals the list. Tapping a venue calls
 * showPlace. On two-pane layouts showPlace replaces the right-hand pane with an
 * EventType_ListABC_F; otherwise it starts Venue_Activity. The checked position is saved across
 * rotation and restored in onActivityCreated.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.Venue_Activity;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.interfaces.OnTopFilterChangedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * Fragment for venues. Displays list of top level venues.
 */
public final class VenueList_F extends AzimovList_F implements OnTopFilterChangedListener, LoaderManager.LoaderCallbacks<Cursor> {

    /** Constant. */
    private static final String TAG = "VenueList_F";

    /** Loader id for the adapter. */
    private static final int LOADER_ADAPTER = 0;

    private VenueAdapter mAdapter;

    /**
     * -1 means no category or filter was passed; for the category it selects the "all" title.
     */
    private int mVenueCategorySerial = -1;
    private int mTopFilterSerial = -1;

    // Cover everything that should be saved/restore after rotation
    private int mCurCheckPosition = -1;
    /**
     * Tag of the last clicked row, a Venue, used to find that row's list position.
     */
    private Object mCurCheckTag;
    /**
     * True when the layout has a visible right-hand pane; set in onActivityCreated.
     */
    private boolean mDualPane;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds the adapter and starts loading with the current serials before the pane layout is
        // inspected.
        updateListAbc(mVenueCategorySerial, mTopFilterSerial);

        View detailsFrame = getActivity().findViewById(R.id.layoutright);
        // Two-pane mode is detected from the host layout: a layoutright frame that exists and is
        // visible.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

        if (savedInstanceState != null) {
            // Restore last state for checked position.
            mCurCheckPosition = savedInstanceState.getInt("position", 0);
            // A missing saved position falls back to 0; the row is marked checked only in
            // single-pane mode.
            getListView().setSelection(mCurCheckPosition);
            if (!mDualPane) {
                getListView().setItemChecked(mCurCheckPosition, true);
            }
        }
    }

    @Override
    public void initDataset() {
        // Arguments override the -1 defaults; absent keys leave them unchanged.
        if (getArguments() != null) {
            if (getArguments().containsKey(Category.KEY_SERIAL)) {
                mVenueCategorySerial = getArguments().getInt(Category.KEY_SERIAL);
            }

            if (getArguments().containsKey("com.selbero.azimov.model.TopFilter.KEY_SERIAL")) {
                mTopFilterSerial = getArguments().getInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL");
            }
        }

        initGA();

        if (mDualPane) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Only runs once the cursor holds rows; a restored position is kept, otherwise the
            // first venue is chosen, e.g. one header and 20 venues give 21 - 20 = 1.
            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCurCheckPosition == -1) {
                    // Skip the header rows that the merge adapter places before the venues.
                    mCurCheckPosition = getListAdapter().getCount() - mAdapter.getCount();
                }
                // Rows from the venue adapter come back as cursors positioned on that row, and
                // column 0 is taken as the serial passed to showPlace.
                mCursor = (Cursor) getListView().getItemAtPosition(mCurCheckPosition);
                int event_category_serial = mCursor.getInt(0);
                showPlace(event_category_serial);
            }
        }
    }

    @Override
    protected void initGA() {
        // The page path is the pid and a slash, then either the activity title plus "/category/"
        // and the category name, or the fixed "Venue List" label.
        mGAPageUri = Model.getPid(getActivity()) + "/";
        if (mVenueCategorySerial != -1) {
            mGAPageUri += ((Azimov_Activity) getActivity()).getAzimovTitle() + "/category/" + VenueCategory.getName(mVenueCategorySerial);
        } else {
            mGAPageUri += "Venue List";
        }
        mGATrackPage = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onActivityCreated reads back.
        outState.putInt("position", mCurCheckPosition);
    }

    /**
     * Helper function to display the place with the given serial.
     *
     * @param place_serial The place serial.
     */
    void showPlace(int place_serial) {
        if (mDualPane) {
            // We can display everything in-place with fragments.
            // Have the list highlight this item and show the data.
            getListView().setItemChecked(mCurCheckPosition, true);

            EventType_ListABC_F listeventtypes_f = (EventType_ListABC_F) getFragmentManager()
                    .findFragmentById(R.id.layoutright);
            // Replaces the right-hand fragment only when none is there or it shows another serial,
            // so selecting the same venue again does not rebuild it.
            if (listeventtypes_f == null || listeventtypes_f.getSerial() != place_serial) {
                // Make new fragment to show this selection.
                listeventtypes_f = new EventType_ListABC_F();
                // Execute a transaction, replacing any existing
                // fragment
                // with this one inside the frame.
                Bundle args = new Bundle();
                args.putInt("event_category_serial", place_serial);
                listeventtypes_f.setArguments(args);

                FragmentTransaction fragmenttransaction = getFragmentManager().beginTransaction();
                fragmenttransaction.replace(R.id.layoutright, listeventtypes_f);
                fragmenttransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmenttransaction.commit();
            }
        } else {
            // Otherwise we need to launch a new activity to display
            // the selected venue.
            Intent intent = new Intent(getActivity(), Venue_Activity.class);
            intent.putExtra("serial", place_serial);
            startActivity(intent);
        }
    }

    /**
     * Update list with every layer of information
     *
     * @param venueCategorySerial The serial of the category for which to show the venues.
     */
    public void updateListAbc(int venueCategorySerial, int topFilterSerial) {

        MergeAdapter ma = new MergeAdapter();

        String title = null;

        // A serial of -1 shows the "all" title; any other serial shows the category name.
        if (venueCategorySerial == -1) {
            title = getString(R.string.all);
        } else {
            title = VenueCategory.getName(venueCategorySerial);
        }

        if (title != null) {
            // With the config flag on, the header shows the parent category's name as a second
            // line; a parent serial of 0 leaves the subtitle null.
            boolean show_sub_list_header = Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false);
            if (show_sub_list_header) {
                int parentVenueCatSerial = VenueCategory.getParentSerial(venueCategorySerial);
                String subtitle = null;
                if (parentVenueCatSerial != 0) {
                    subtitle = VenueCategory.getName(parentVenueCatSerial);
                }
                ma.addView(ViewUtil.makeListHeaderItem2Lines(getActivity(), title, subtitle));
            } else {
                ma.addView(ViewUtil.makeListHeaderItem(getActivity(), title));
            }
        }

        // Starts without a cursor; onLoadFinished swaps one in.
        mAdapter = new VenueAdapter(getActivity(),
                null, // use Loader
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurCheckTag = v.getTag();
                        // The tag, a Venue, serves both to locate the row's position for the check
                        // mark and to supply the serial to show.
                        mCurCheckPosition = getListView().getPositionForView(getListView().findViewWithTag(mCurCheckTag));
                        Venue venue = (Venue) v.getTag();
                        showPlace(venue.serial());
                    }
                },
                null,  // click on header
                mGAPageUri);

        ma.addAdapter(mAdapter);

        setListAdapter(ma);

        // Hides the list until the loader delivers; onLoadFinished shows it again.
        setListShown(false);

        launchLoader();
    }

    /**
     * Loader launcher helper.
     */
    private void launchLoader() {
        // restartLoader drops any running load, so the query uses the current category serial.
        getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public void onTopFilterChanged(int filterSerial) {
        mTopFilterSerial = filterSerial;
        // Rebuilds the whole adapter, header included, and reloads.
        updateListAbc(mVenueCategorySerial, mTopFilterSerial);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loader, Bundle loaderArgs) {
        SqlCursorLoader sqlcursorloader = null;
        // Only LOADER_ADAPTER is handled; any other id returns null.
        switch (loader) {
            case LOADER_ADAPTER:
                sqlcursorloader = Venue.getTopLevelVenuesCursorLoader(getActivity(), mVenueCategorySerial);
                break;
        }
        return sqlcursorloader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The new cursor replaces the old one in the venue part of the merged adapter.
        mAdapter.swapCursor(cursor);

        // The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Do nothing on reset.
    }
}
