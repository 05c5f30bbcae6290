/*
 * Builds the category screen as a single MergeAdapter that stacks optional sections: an attendees
 * row, an "all" row, the category rows and a sponsors section. initDataset picks the sections from
 * the KEY_SERIAL argument. With no serial (-1) it shows the top level plus the extras enabled in
 * settings; with a serial it shows only that category's children. Category rows are queried
 * synchronously while the list is built. Sponsor rows arrive later through a loader, and
 * onLoadFinished swaps that cursor into the adapter that appendSponsors created. getSponsorSerial
 * links both paths by finding the sponsor group's serial from the configured header name.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.AttendeeList_Activity;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.EventTypeCategoryList_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.CategoryAdapter;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.AttendeeSyncApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.IndexWithSubtitlesAdapter;

/**
 * This controller shows the categories and sponsors of a given index.
 * 
 */
public class IndexCategoryList_F extends AbsCategoryList_F {

	/**
	 * Loader id for the sponsor query, used by launchLoader and onCreateLoader; onCreateLoader
	 * builds no loader for any other id.
	 */
	private static final int LOADER_ADAPTER_SPONSOR = 1;

	/**
	 * The adapter for the sponsors
	 */
	private IndexWithSubtitlesAdapter mSponsorAdapter;

	/**
	 * The sponsor header.
	 */
	private View mSponsorHeader;

	@Override
	protected String getTableName() {

		return "event_type_category";
	}

	@Override
	protected int getDefaultIcon() {
		return R.drawable.placeholder_generic_index;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast needs the hosting activity to implement OnCategorySelectedListener, or
		// attaching throws ClassCastException; the "all" row reports its clicks through this
		// listener.
		mOnSelectedListener = (OnCategorySelectedListener) getActivity();

	}

	protected OnCategorySelectedListener getOnCategorySelectedListener() {
		return mOnSelectedListener;
	}

	@Override
	public void initDataset() {
		initGA();

		// We always show the categories
		MergeAdapter adapter = new MergeAdapter();

		// -1 stands for "no category chosen" and selects the top-level layout below; the same
		// value is passed on to appendCategories.
		int categorySerial = -1;

		// Null arguments or a missing key leave the serial at -1, so the fragment falls back to
		// the top-level list.
		if (getArguments() != null
				&& getArguments().containsKey(Category.KEY_SERIAL)) {
			categorySerial = getArguments().getInt(Category.KEY_SERIAL, -1);
		}

		if (categorySerial == -1) {

			// add the attendees header if enabled
			if (Settings.getBoolean("CONFIG_enable_attendees_syncing", false)) {
				appendAttendees(adapter);
			}

			// add the "all" cell if enabled
			if (!Settings.getBoolean("CONFIG_category_list_hide_all_cell",
					false)) {
				appendShowAllOption(adapter);
			}

			// At the top level appendCategories leaves the sponsor group out when sponsors get
			// their own section, so sponsors never appear twice.
			appendCategories(adapter, categorySerial);

			if (shouldShowSponsorsUpfront()) {
				appendSponsors(adapter);
			}

		} else {
			// A subcategory view shows only that category's children: no attendees row, "all" row
			// or sponsors section.
			appendCategories(adapter, categorySerial);
		}

		// The adapter is attached before the loader runs, so the sponsor section starts with only
		// its header and fills in when onLoadFinished swaps in the cursor.
		getListView().setAdapter(adapter);
		setListShown(true);

		// The loader restarts even when appendSponsors was skipped; onLoadFinished then finds
		// mSponsorAdapter null and leaves the list unchanged.
		launchLoader();
	}

	@Override
	protected void initGA() {
		// Produces a page path of the form pid/title/categories, and needs the host to be an
		// Azimov_Activity for the title. mGAPageUri is set here before appendSponsors hands it to
		// the sponsor adapter.
		mGAPageUri = Model.getPid(getActivity()) + "/"
				+ ((Azimov_Activity) getActivity()).getAzimovTitle()
				+ "/categories";
		mGATrackPage = true;
	}

	@Override
	protected void launchLoader() {
		// restartLoader discards any earlier result, so each initDataset runs the sponsor query
		// again rather than reusing stale rows.
		getLoaderManager().restartLoader(LOADER_ADAPTER_SPONSOR, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SqlCursorLoader ret = null;

		switch (id) {
		case LOADER_ADAPTER_SPONSOR:
			int sponsorSerial = getSponsorSerial();
			// Only a positive serial builds a query; otherwise null is returned and no sponsor
			// rows are loaded.
			if (sponsorSerial > 0) {
				// Lists the indexes under the sponsor group, sorted by the sort_order column.
				SqlQuery sqlQuery = Index.indexesQuery(sponsorSerial, -1,
						"sort_order");
				ret = new SqlCursorLoader(getActivity(), sqlQuery);
			}
			break;
		default:
			break;
		}

		return ret;
	}

	/**
	 * Get the serial number for the sponsors group. 
	 * @return The serial number for the sponsors group
	 */
	private int getSponsorSerial() {
		SqliteDB db = Database.getDB(getActivity());
		// Looks up the category whose name equals the configured sponsor header text, or
		// "Sponsors" when that setting is unset. Renaming the setting therefore changes which
		// category counts as sponsors.
		return db.getInt(
				"event_type_category",
				"serial",
				"name=?",
				new String[] { Settings.getString("SEMANTICS_detail_event_type_header_sponsor", "Sponsors") }, 
				null, null, null, -1);
	}
	
	/**
	 * Returns null because this class loads its sponsor rows itself in onCreateLoader and does not
	 * use the base class's loader.
	 */
	@Override
	protected SqlCursorLoader getCursorLoader(int topFilterSerial, int categorySerial,
			String categoriesSaved, boolean addAllOption) {
		// we handle the loader for the sponsors in this class.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Check number of Subcategories
		if (data.getCount() > 0) {
			// Fill adapters
			if (mSponsorAdapter != null) {
				mSponsorAdapter.swapCursor(data);
			}
		} else {
			// remove existing sponsor adapter
			if (mSponsorHeader != null) {
				((ViewGroup) mSponsorHeader).removeAllViews();
			}
		}

		// Animates the list in only while the fragment is resumed; otherwise it is shown at once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	/**
	 * This method appends the All cell to the MergeAdapter that holds the list.
	 * 
	 * @param adapter
	 */
	protected void appendShowAllOption(final MergeAdapter adapter) {

		// Show all
		View view = ViewUtil.makeListHeaderItem(getActivity(), R.string.all);
		adapter.addView(view);

		// The label counts event types. For example, with R.string.all as "All" and numEventTypes
		// returning 42, the row reads "All (42)".
		String allString = getString(R.string.all) + " ("
				+ Index.numEventTypes() + ")";

		view = getActivity().getLayoutInflater().inflate(R.layout.row_1line,
				null, false);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		thumbnail.setVisibility(View.VISIBLE);
		thumbnail.setImageResource(ViewUtil
				.getPlaceholderRes(getActivity(),
						ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(allString);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mOnSelectedListener != null) {
					// Reports -1 as the selection, the same value this class uses for "no specific
					// category".
					mOnSelectedListener.onCategorySelected(-1, false);
				}
			}
		});
		adapter.addView(view);
	}

	/**
	 * This method appends the categories to the MergeAdapter that holds the
	 * list.
	 * 
	 * @param adapter
	 */
	protected void appendCategories(final MergeAdapter adapter,
			final int eventTypeCategorySerial) {

		// Sponsors are excluded only at the top level and only when they have their own section;
		// subcategory lists always use the full query.
		if (shouldShowSponsorsUpfront() && eventTypeCategorySerial == -1) {
			mCursor = getCategoriesExceptSponsorsCursor();
		} else {
			mCursor = getCategoriesCursor(eventTypeCategorySerial);
		}

		// check if we have entries. if not, do not show header
		if (mCursor != null && mCursor.getCount() > 0) {

			// get default header1 and header2 values based on current state
			String defaultHeader1 = null;
			String defaultHeader2 = null;

			// At the top level the header comes from a setting. Inside a category the header is
			// that category's name, with the parent's name as a second header when subcategory
			// headers are enabled.
			if (eventTypeCategorySerial == -1) {
				defaultHeader1 = Settings
						.getString("SEMANTICS_detail_event_type_header_categories");
			} else {
				defaultHeader1 = IndexCategory
						.getName(eventTypeCategorySerial);

				if (Settings.getBoolean(
						"CONFIG_enable_subcategory_list_headers", false)) {
					defaultHeader2 = IndexCategory
							.getParentName(eventTypeCategorySerial);
				}
			}

			// Categories Adapter
			CategoryAdapter catAdapter = new CategoryAdapter(getActivity(),
					mCursor, mOnClickListener, "event_type_category");

			catAdapter.setDefaultHeader1(defaultHeader1);
			catAdapter.setDefaultHeader2(defaultHeader2);
			adapter.addAdapter(catAdapter);
		}

	}

	protected SQLiteCursor getCategoriesExceptSponsorsCursor() {
		return Index.allCategoriesExceptSponsors();
	}

	protected SQLiteCursor getCategoriesCursor(
			final int eventTypeCategorySerial) {
		return Index.allCategories(eventTypeCategorySerial);
	}

	/**
	 * This method appends the attendees section header and cell to the
	 * MergeAdapter that holds the list.
	 * 
	 * @param adapter
	 */
	protected void appendAttendees(final MergeAdapter adapter) {
		// Add enable header
		View header = ViewUtil.makeListHeaderItem(getActivity(),
				R.string.attendees);
		adapter.addView(header);
		View view = getActivity().getLayoutInflater().inflate(R.layout.row_1line,
				null, false);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		thumbnail.setVisibility(View.VISIBLE);
		thumbnail.setImageResource(R.drawable.placeholder_generic_index);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.view_attendees);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Activity activity = getActivity();
				if (activity != null) {
					// A click routes in priority order: when logged out it shows dialog 0, when a
					// sync is due it shows dialog 1 and starts one, and otherwise it opens the
					// attendee list.
					boolean needToLoggin = !AttendeeSyncApi.getInstance()
							.isLoggedIn(activity);
					boolean needToSync = AttendeeSyncApi.getInstance()
							.needToSync(activity);

					if (needToLoggin) {
						activity.showDialog(0);
					} else if (needToSync) {
						activity.showDialog(1);
						// The host activity is passed as the sync callback, so this row needs an
						// EventTypeCategoryList_Activity host, or the cast throws.
						AttendeeSyncApi.getInstance().startSync(
								activity,
								(EventTypeCategoryList_Activity) activity);
					} else {
						Intent i = new Intent(activity,
								AttendeeList_Activity.class);
						startActivity(i);
					}

				}
			}
		});
		adapter.addView(view);
	}

	protected void appendSponsors(final MergeAdapter adapter) {
		int sponsorSerial = getSponsorSerial();
		// The section is added when a serial is found. The cursor starts null and is filled in
		// onLoadFinished.
		if (sponsorSerial >= 0) { 
			String sponsor = Settings.getString("SEMANTICS_detail_event_type_header_sponsor", "Sponsors");

			mSponsorHeader = ViewUtil.makeListHeaderItem(getActivity(), sponsor);
			adapter.addView(mSponsorHeader);

			mSponsorAdapter = new IndexWithSubtitlesAdapter(getActivity(), null, mOnSponsorItemClickListener, null, mGAPageUri);
			adapter.addAdapter(mSponsorAdapter);
		}
	}

	protected View.OnClickListener mOnSponsorItemClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The row's tag must hold an Integer index serial set by the sponsor adapter; a null
			// tag would throw while unboxing.
			final int indexSerial = (Integer) v.getTag();

			// open the details of the selected sponsor
			Index.launchDetailsActivityFromEventTypeSerial(getActivity(),
					indexSerial);
		}
	};
	
	protected boolean shouldShowSponsorsUpfront() {
		
		// Sponsors get their own section unless the setting is explicitly false.
		return Settings.getBoolean("CONFIG_show_sponsors_upfront", true);
	}
}
