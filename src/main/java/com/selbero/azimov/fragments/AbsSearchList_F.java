/*
 * A base list fragment for search screens: it receives search text, throws out repeats and
 * too-short input, and restarts the subclass's cursor loaders with the text in a Bundle. Text
 * arrives as bus events while the fragment is resumed, and also from Search_Bar_F.mText when the
 * dataset is first set up. Subclasses fill a MergeAdapter, supply the loaders and set the minimum
 * length. Each accepted search also sends a delayed analytics event, which is cancelled and
 * rescheduled on every new search. The activity indicator is shown when a loader is created and
 * hidden when one finishes or resets.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsSearchList_F extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key that searchText writes and onCreateLoader reads, so the text reaches
     * createLoader.
     */
    protected static final String LOADER_ARG_TEXT = "com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT";
    /**
     * Seconds to wait before tracking a search; it is multiplied by 1000, so 2 becomes 2000 ms for
     * Timer.schedule.
     */
    private int GA_DELAY_SEC = 2;
    /**
     * Last text handed to searchText, kept so repeated identical text does not restart the
     * loaders.
     */
    private String mSearchText = null;
    /**
     * Holds the pending analytics timer; it is replaced on each accepted search and cancelled in
     * onDestroy.
     */
    private Timer mTimer;

    public static class SearchTextAvailable {

        public String mText;

        public SearchTextAvailable(String text) {
            mText = text;
        }
    }

    public abstract void onSearchTextAvailable(final SearchTextAvailable stA);

    /**
     * Text equal to the stored mSearchText is ignored. Any new text is stored even if it is too
     * short, in which case searchText restarts the loaders with null.
     */
    protected void onSearchTextAvailableAbs(final SearchTextAvailable stA) {
        final String text = stA.mText;
        if (!text.equals(mSearchText)) {
            // new search text - store it
            mSearchText = text;
            // search text - async
            searchText(text);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // hide the soft keyboard as soon as the list is scrolled
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll state change, including the return to idle, so any scroll
                // gesture closes the keyboard.
                imm.hideSoftInputFromWindow(AbsSearchList_F.this.getView().getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bus events reach this fragment only between onResume and onPause.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a pending tracking task from firing after the fragment is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initDataset() {
        initGA();

        MergeAdapter mergeAdapter = new MergeAdapter();

        // The subclass adds its sections before the adapter is attached to the list.
        initMergeAdapter(mergeAdapter);

        getListView().setAdapter(mergeAdapter);

        setListShown(true);
        hideActivityIndicator();

        // init default search text (if any)

        if (!Search_Bar_F.mText.equals(mSearchText)) {
            // new search text - store it
            mSearchText = Search_Bar_F.mText;
            // search text - async
            searchText(Search_Bar_F.mText);
        }
    }

    protected abstract int getMinSearchChars();

    protected abstract void initMergeAdapter(MergeAdapter mergeAdapter);

    public void searchText(String text) {

        // Below the minimum the text becomes null, so the loaders restart with a null argument and
        // no tracking event is scheduled.
        if (text.length() < getMinSearchChars()) {
            // invalid string
            text = null;
        } else {
            final String searchText = text;

            // clear any current tasks
            if (mTimer != null) {
                // Cancelling the previous timer means a fast series of searches is tracked only
                // once. For example, "abc" then "abcd" within 2 s sends an event for "abcd" only.
                mTimer.cancel();
                mTimer.purge();
            }

            // delay issue execution
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the UI thread.
                    GATrackEvent("Search", searchText, 0);

                }
            }, GA_DELAY_SEC * 1000);
        }

        final Bundle args = new Bundle();
        args.putString(LOADER_ARG_TEXT, text);
        restartLoaders(args);
    }
    
    protected abstract void restartLoaders(Bundle args);

    protected View getHeader(int count, String headerType) {

        String header = getHeaderTitle(count, headerType);

        return ViewUtil.makeListHeaderItem(getActivity(), header);
    }

    protected String getHeaderTitle(int count, String headerType) {
        // The plural form of x_results is chosen by count, and count also fills the format
        // argument; the title is that text, then search_in, then headerType, all in upper case.
        final String x_results_of = getResources().getQuantityString(R.plurals.x_results, count,
                count);
        final String in = getString(R.string.search_in);

        final String header = x_results_of + in + headerType;
        return header.toUpperCase();
    }

    protected void updateHeaderTitle(int count, View headerView, String headerType) {

        // The header view must contain an R.id.header_title TextView, as the views from getHeader
        // are expected to.
        TextView headerTitle = ((TextView) headerView.findViewById(R.id.header_title));

        headerTitle.setText(getHeaderTitle(count, headerType));
    }

    // sub classes must implement
    protected abstract SqlCursorLoader createLoader(int loader, String text);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Shown for each loader created and hidden by onLoadFinished or onLoaderReset.
        showActivityIndicator();

        final String searchText = args.getString(LOADER_ARG_TEXT);

        return createLoader(id, searchText);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        hideActivityIndicator();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        hideActivityIndicator();
    }
}
