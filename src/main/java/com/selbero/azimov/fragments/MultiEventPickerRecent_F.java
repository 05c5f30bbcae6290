/*
 * Shows recently accessed events from the cache table as one untitled cursor section, and lets a
 * long press remove an entry after a confirmation dialog. Each removal reloads the list from the
 * cache: a fresh cursor is swapped in, the old one is closed, and the load state is set to EMPTY
 * or SUCCESS. Nothing is downloaded, since refreshCache ignores its content.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.baseDb.CachePidTable;

/**
 * MultiEventPickerRecent displays the recent PIDs that were accessed
 */
public class MultiEventPickerRecent_F extends AbsMultiEventPicker_F {
	/**
	 * Cursor Adapters
	 */
	protected PidCursorAdapter mRecentPidCursorAdapter;

	@Override
	void customizeAdapters(final Context context, MergeAdapter mergeAdapter) {
		// No header text and no initial cursor; loadCatalogFromCache supplies the rows.
		mRecentPidCursorAdapter = new PidCursorAdapter(context,
				R.layout.row_2lines, null, null, onPidClickListener,
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						new AlertDialog.Builder(context)
								.setMessage(getString(R.string.multievent_picker_recent_remove_confirm))
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The tag is read when OK is tapped, not when the
												// row is pressed; rows without a Pid tag are left
												// unchanged.
												final Pid pid = (Pid) v.getTag();
												if (pid != null) {
													CachePidTable
															.getInstance(
																	context)
															.removePidAccessTime(
																	pid.getId());
													loadCatalogFromCache(context);
												}
											}
										})
								.setNegativeButton(R.string.cancel, null).show();
						// Returning true consumes the long press.
						return true;
					}
				});
		mergeAdapter.addAdapter(mRecentPidCursorAdapter);
	}

	@Override
	void loadCatalogFromCache(Context context) {
		if (!isDetached()) {
			final Cursor cachedPids = CachePidTable.getInstance(context)
					.getRecentPids();
			final Cursor oldCursor = mRecentPidCursorAdapter.swapCursor(cachedPids);
			// The replaced cursor is closed here because swapCursor hands it back open; it is
			// skipped when it is the same object as the new one.
			if (oldCursor != null && oldCursor != cachedPids) {
				oldCursor.close();
			}
			if (cachedPids.getCount() <= 0) {
				// Catalog empty: all zeros?
				mLoadState = State.EMPTY;
				updateStatusIndicator();
			} else {
				// Success!
				mLoadState = State.SUCCESS;
				updateStatusIndicator();
			}
		}
	}

	/**
	 * Empty because the recent list comes only from local access times in the cache table.
	 */
	@Override
	void refreshCache(Context context, String content) {
		// Do nothing
	}
}
