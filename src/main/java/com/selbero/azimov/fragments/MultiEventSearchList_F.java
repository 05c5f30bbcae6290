/*
 * Searches the locally cached Pid table and opens a details screen for the tapped result.
 * Search-text events from the Otto bus go to the base class, which restarts loader 0 with the
 * query. createLoader builds the SQL cursor loader for that query, and onLoadFinished swaps the
 * cursor into a PidCursorAdapter that initMergeAdapter added to the merged list.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.PidDetails_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Fragment that shows search for multi event option.
 */
public class MultiEventSearchList_F extends AbsSearchList_F {
	private static final int LOADER=0;

    @Override
    @Subscribe
    public void onSearchTextAvailable(SearchTextAvailable event) {
        onSearchTextAvailableAbs(event);
    }

    private AbsMultiEventPicker_F.PidCursorAdapter mPidCursorAdapter;

    @Override
	protected void initMergeAdapter(MergeAdapter mergeAdapter) {
        // Starts with a null cursor, so the list shows no rows until onLoadFinished supplies one.
        mPidCursorAdapter = new AbsMultiEventPicker_F.PidCursorAdapter(
                getActivity(),
                R.layout.row_2lines,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if(tag != null && tag instanceof Pid){
                            Pid p = (Pid)tag;
                            Bundle args = new Bundle();
                            // The Pid is passed whole as a Serializable, under the key the details
                            // screen reads.
                            args.putSerializable("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", p);
                            Intent intent = new Intent(getActivity(), PidDetails_Activity.class);
                            intent.putExtras(args);
                            startActivity(intent);

                        }
                    }
                });
		mergeAdapter.addAdapter(mPidCursorAdapter);
	}

	@Override
	protected int getMinSearchChars() {
		return 0;
	}

	@Override
	protected void restartLoaders(Bundle args) {
		// restartLoader, unlike initLoader, discards the previous query's loader, so every new
		// search text produces fresh results.
		getLoaderManager().restartLoader(LOADER, args, this);
	}

	@Override
	protected SqlCursorLoader createLoader(int id, String query) {
		return  CachePidTable.getInstance(getActivity()).pidCursorLoader(getActivity(), query);
	}

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // Replaces the previous search cursor with the new results.
        mPidCursorAdapter.swapCursor(data);
    }

    @Override
    public void initGA() {
        mGAPageUri = "Multi-Event Picker/Search";
        mGATrackPage = true;
    }
}
