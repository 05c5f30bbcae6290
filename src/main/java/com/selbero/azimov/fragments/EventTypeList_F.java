/*
 * Shows the index entries of one category, optionally narrowed by a top filter, as a list filled
 * in the background through the support LoaderManager. onCreate reads both serials from the
 * fragment arguments. initDataset resolves the category name, builds the analytics page URI and
 * the list header, attaches an adapter with no cursor, hides the list and starts the loader.
 * onCreateLoader queries with the two serials, and onLoadFinished swaps the cursor in and reveals
 * the list. A row click hands the row's serial to the host activity, and a top filter change
 * restarts the loader.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.HasSerial;
import com.selbero.azimov.interfaces.OnIndexSelectedListener;
import com.selbero.azimov.interfaces.OnTopFilterChangedListener;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.IndexWithSubtitlesAdapter;

/**
 * Display a list of event types with optional details
 *
 */
public class EventTypeList_F extends AzimovList_F implements OnTopFilterChangedListener, LoaderManager.LoaderCallbacks<Cursor>, HasSerial {

	/**
	 * Id of the single loader; onCreateLoader returns null for any other id.
	 */
	protected final static int LOADER_ADAPTER = 0;

	protected OnIndexSelectedListener mOnEventTypeSelectedListener;
	/**
	 * Stays -1 when the arguments carry no category serial, and is then passed as is to the name
	 * lookups and the query.
	 */
	protected int mEventTypeCategorySerial = -1;

	/**
	 * Stays -1 until set by the arguments, setSerial or onTopFilterChanged, and goes unchanged
	 * into the query.
	 */
	protected int mTopFilter = -1;
	protected String categoryName;

	private IndexWithSubtitlesAdapter mAdapter;

	public EventTypeList_F() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnIndexSelectedListener, or the cast below throws
		// ClassCastException.
		super.onAttach(activity);
		// retrieve the selection listener
		mOnEventTypeSelectedListener = (OnIndexSelectedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(IndexCategory.KEY_SERIAL)) {
				mEventTypeCategorySerial = bundle.getInt(IndexCategory.KEY_SERIAL);
			}
			// The key is a literal string, so callers must put the top filter serial under exactly
			// this text.
			if (bundle.containsKey("com.selbero.azimov.model.TopFilter.KEY_SERIAL")) {
				mTopFilter = bundle.getInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.selbero.azimov.fragments.AzimovList_F#initDataset()
	 */
	@Override
	public void initDataset() {
		// get the category name from the category serial
		initCategoryName();

		// init analytics
		initGA();

		// add header
		initHeader();

		// initialize the adapter without a cursor; the loader supplies it
		mAdapter = new IndexWithSubtitlesAdapter(getActivity(), null, mOnItemClickListener, null, mGAPageUri);
		getListView().setAdapter(mAdapter);

		// Shows the progress state until onLoadFinished has a cursor to display.
		setListShown(false);
		// restartLoader discards any earlier loader with the same id, so each call runs a fresh
		// query with the current serials.
		launchLoader();
	}

	protected void initHeader() {
		if (Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false)) {
			// A parent serial of 0 means no parent, and the header's second line then gets null.
			int parentSerial = IndexCategory.getParentSerial(mEventTypeCategorySerial);
			String parentName = null;
			if (parentSerial != 0) {
				parentName = IndexCategory.getName(parentSerial);
			}
			getListView().addHeaderView(ViewUtil.makeListHeaderItem2Lines(getActivity(), categoryName, parentName));
		} else {
			getListView().addHeaderView(ViewUtil.makeListHeaderItem(getActivity(), categoryName));
		}
	}

	private void initCategoryName() {
		categoryName = IndexCategory.getName(mEventTypeCategorySerial);
		// A null or empty name falls back to the localized "all" string, which initGA compares
		// against to leave out the category suffix.
		if (categoryName == null || categoryName.length() == 0) {
			categoryName = getString(R.string.all);
		}
	}

	@Override
	protected void initGA() {
		// With pid "p1", title "Events" and category "Jazz", the URI becomes
		// "p1/Events/category/Jazz". The host activity must be an Azimov_Activity.
		mGAPageUri = Model.getPid(getActivity()) + "/" + ((Azimov_Activity) getActivity()).getAzimovTitle();
		if (!categoryName.equals(getString(R.string.all))) {
			mGAPageUri += "/category/" + categoryName;
		}
		mGATrackPage = true;
	}

	private void launchLoader() {
		getLoaderManager().restartLoader(LOADER_ADAPTER, null, this);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// initialize the cursor loader
		SqlCursorLoader loader = null;
		switch (id) {
			case LOADER_ADAPTER:
				// Rows are ordered by sort_order, then by name_last and then by name, both
				// compared case-insensitively.
				loader = Index.indexesCursorLoader(getActivity(), mEventTypeCategorySerial, mTopFilter, "sort_order", "name_last COLLATE NOCASE", "name COLLATE NOCASE");
				break;
		}
		return loader;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);

		// The list should now be shown.
		if (isResumed()) {
			// The list animates in only while the fragment is resumed; otherwise it appears
			// without animation.
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	protected View.OnClickListener mOnItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mOnEventTypeSelectedListener != null) {
				// The row view's tag must hold an Integer serial; a null tag throws
				// NullPointerException on unboxing.
				int indexSerial = (Integer) view.getTag();
				mOnEventTypeSelectedListener.onIndexSelected(indexSerial);
			}
		}
	};
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selbero.azimov.interfaces.OnTopFilterChangedListener#onTopFilterChanged(int)
	 */
	@Override
	public void setSerial(long serial) {
		// TopFilterDetails_Activity: list the index entries of this top filter
		mTopFilter = (int) serial;
	}

	/**
	 * Unlike setSerial, which only stores the value for the next load, this restarts the loader
	 * right away so the visible list follows the new filter.
	 */
	@Override
	public void onTopFilterChanged(int serial) {
		// update the filter serial
		mTopFilter = serial;

		// reload the list; its adapter and header stay
		launchLoader();
	}

}
