/*
 * Abstract list fragment that shows a catalog of events, keeps it in a local cache and refreshes
 * it from a URL. initDataset sets up the row click listener, has the subclass fill a MergeAdapter,
 * shows the loading state and calls loadCatalog. It uses the URL from the EXTRA_URL argument or,
 * failing that, from getUrl. loadCatalog reads the cache and, when online and the cached record
 * has expired, downloads on a worker thread. A successful response goes to refreshCache, is
 * timestamped and is then reloaded from cache on the UI thread. mLoadState is the shared status
 * that updateStatusIndicator renders. The two cursor adapters tag each row with its model object,
 * so the click listener can report the selected Pid to the host activity.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.MultiEventCategory;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.services.StringRequest;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ViewUtil;

public abstract class AbsMultiEventPicker_F extends
		AzimovList_F {

	public static final String EXTRA_URL = "EXTRA_URL";

	public static final String TAG = "MultiEventPicker";

	/**
	 * Drives updateStatusIndicator. Within this class, FAILED is the only value assigned besides
	 * the initial LOADING.
	 */
	protected State mLoadState = State.LOADING;

	/**
	 * Bound in onCreateView; updateStatusIndicator looks the same views up again from getView()
	 * instead of using these fields.
	 */
	protected TextView emptyText;
	protected Button button;

	protected View emptyLayout;

	protected View.OnClickListener onPidClickListener;

	/**
	 * The host activity as captured in onAttach, or null when it does not implement the interface;
	 * row clicks are then ignored.
	 */
	protected OnPidSelectedListener mOnPidSelectedListener;

	public interface OnPidSelectedListener {

		public void onPidSelected(Pid pid);

	}

	public interface OnCategorySelectedListener {
		public void onCategorySelected(int position);
	}

	/**
	 * Binds one Pid per cursor row into a list row, with an optional section header above the
	 * first row and an optional long-click listener.
	 */
	protected static class PidCursorAdapter extends ResourceCursorAdapter {

		private View.OnClickListener mOnClickListener;
		private String mHeaderTitle;

		private View.OnLongClickListener mOnLongClickListener;

		public PidCursorAdapter(Context context, int layout,
				Cursor c, View.OnClickListener listener) {
			super(context, layout, c);
			this.mOnClickListener = listener;
		}

		public PidCursorAdapter(Context context, int layout,
				String headerTitle, Cursor c, View.OnClickListener listener) {
			this(context, layout, c, listener);
			mHeaderTitle = headerTitle;
		}

		public PidCursorAdapter(Context context, int layout,
				String headerTitle, Cursor c, View.OnClickListener listener,
				View.OnLongClickListener longListener) {
			this(context, layout, c, listener);
			mHeaderTitle = headerTitle;
			mOnLongClickListener = longListener;
		}

		@Override
		public void bindView(View v, Context context, Cursor cursor) {

			// quick ref
			final TextView titleView = (TextView) v
					.findViewById(R.id.title);
			final TextView subtitleView = (TextView) v
					.findViewById(R.id.subtitle);

			// get the item
			final Pid p = new Pid(cursor);

			if (p != null) {

				// store tag
				v.setTag(p);

				// add on click to this item
				v.setOnClickListener(mOnClickListener);
				// Only the constructor that takes a long-click listener supplies one; otherwise
				// rows get no long-click handling here.
				if (mOnLongClickListener != null)
					v.setOnLongClickListener(mOnLongClickListener);

				// Inactive events (active == 0) get the "coming soon" prefix. A null title leaves
				// just the prefix, or an empty string for an active event.
				String title = "";
				if (p.getActive() == 0)
					title += context
							.getString(R.string.multievent_coming_soon)
							+ " - ";
				if (p.getTitle() != null)
					title += p.getTitle();

				titleView.setText(title);

				// The subtitle is the formatted date range, with " - <city>" appended when a city
				// is set.
				String subTitle = formatDateRange(p.getStart_date(),
						p.getEnd_date());

				if (p.getCity() != null) {
					subTitle += " - " + p.getCity();
				}
				subtitleView.setText(subTitle);

				// update image
				String imageUl = p.getThumbImage();
				final ImageView thumb = (ImageView) v
						.findViewById(R.id.thumbnail);
				thumb.setVisibility(View.VISIBLE);

				ImageUtil.populateImageView(context, thumb,
						imageUl, R.drawable.placeholder_generic);
			}

			// update the header layout
			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.header_layout);
			if (layout != null) {
				// Rows are recycled, so old header views are cleared on every bind. The header is
				// added only for cursor position 0 with a non-empty title, so it appears once
				// above the whole section.
				layout.removeAllViews();

				if (cursor.getPosition() == 0
						&& !TextUtils.isEmpty(mHeaderTitle)) {

					// mContext here is the CursorAdapter's own context field, not the fragment's.
					layout.addView(ViewUtil.makeListHeaderItem(mContext,
							mHeaderTitle),
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.setVisibility(View.VISIBLE);

				} else {
					layout.setVisibility(View.GONE);
				}
			}

			// Both branches set the background, so a recycled row never keeps the highlight of a
			// featured event it showed before.
			if (CachePidTable.getInstance(context).isFeatured(p.getId())) {
				v.findViewById(R.id.content_layout).setBackgroundResource(
						R.color.event_row_highlight);
			} else {
				v.findViewById(R.id.content_layout).setBackgroundResource(
						R.drawable.list_item_bg);
			}

		}

		/**
		 * Both dates must use "yyyy-MM-dd HH:mm:ss". The year, then the month name, then the day
		 * are compared so that repeated parts are dropped.
		 */
		private String formatDateRange(String startDate, String endDate) {

			String startMonth = DateUtil.convertFormat(startDate,
					"yyyy-MM-dd HH:mm:ss", "MMM");
			String startDay = DateUtil.convertFormat(startDate,
					"yyyy-MM-dd HH:mm:ss", "dd");
			String startYear = DateUtil.convertFormat(startDate,
					"yyyy-MM-dd HH:mm:ss", "yyyy");

			String endMonth = DateUtil.convertFormat(endDate,
					"yyyy-MM-dd HH:mm:ss", "MMM");
			String endDay = DateUtil.convertFormat(endDate,
					"yyyy-MM-dd HH:mm:ss", "dd");
			String endYear = DateUtil.convertFormat(endDate,
					"yyyy-MM-dd HH:mm:ss", "yyyy");

			String dateRange;

			// Examples within one year Y: Mar 05 to Mar 07 gives "Mar 05 - 07 , Y", Mar 05 to Apr
			// 02 gives "Mar 05 - Apr 02 , Y", and a single day gives "Mar 05 , Y". Different years
			// Y1 and Y2 give "Dec 30 , Y1 - Jan 02 , Y2".
			if (startYear.equals(endYear)) {

				dateRange = startMonth + " " + startDay + " - " + endMonth
						+ " " + endDay + " , " + endYear;

				if (startMonth.equals(endMonth)) {
					dateRange = startMonth + " " + startDay + " - " + endDay
							+ " , " + endYear;

					if (startDay.equals(endDay)) {
						dateRange = startMonth + " " + startDay + " , "
								+ endYear;
					}
				}

			} else {
				dateRange = startMonth + " " + startDay + " , "
						+ startYear + " - " + endMonth + " " + endDay
						+ " , " + endYear;
			}

			return dateRange;
		}
	}

	/**
	 * Binds rows the same way as PidCursorAdapter, but for MultiEventCategory rows: tagged model,
	 * click listener, thumbnail, title from toString() and the first-row header.
	 */
	protected static class CategoryCursorAdapter extends
			ResourceCursorAdapter {

		private View.OnClickListener mOnClickListener;
		private String mHeaderTitle;

		public CategoryCursorAdapter(Context context, int layout,
				Cursor c, View.OnClickListener listener) {
			super(context, layout, c);
			this.mOnClickListener = listener;
		}

		public CategoryCursorAdapter(Context context, int layout,
				String headerTitle, Cursor c, View.OnClickListener listener) {
			this(context, layout, c, listener);
			mHeaderTitle = headerTitle;
		}

		@Override
		public void bindView(View v, Context context, Cursor cursor) {
			// get the item
			MultiEventCategory category = new MultiEventCategory(cursor);

			// store tag
			v.setTag(category);

			// add on click to this item
			v.setOnClickListener(mOnClickListener);

			// update image
			String imageUrl = category.getThumbImage();
			final ImageView thumb = (ImageView) v
					.findViewById(R.id.thumbnail);
			thumb.setVisibility(View.VISIBLE);
			ImageUtil.populateImageView(context, thumb, imageUrl,
					R.drawable.placeholder_generic);

			// quick ref
			final TextView titleView = (TextView) v
					.findViewById(R.id.title);

			// update texts
			titleView.setText(category.toString());

			// update the header layout
			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.header_layout);
			if (layout != null) {
				layout.removeAllViews();

				if (cursor.getPosition() == 0
						&& !TextUtils.isEmpty(mHeaderTitle)) {
					layout.addView(ViewUtil.makeListHeaderItem(mContext,
							mHeaderTitle),
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.setVisibility(View.VISIBLE);

				} else {
					layout.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Status shown by updateStatusIndicator; each value maps to one text and button setup.
	 */
	enum State {
		LOADING, AUTH_REQUIRED, FAILED, EMPTY, LOC_WAIT, SUCCESS
	}

	private MergeAdapter mMergeAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.multieventpicker,
				container, false);

		button = (Button) v.findViewById(R.id.extra_button);
		emptyLayout = v.findViewById(R.id.empty_layout);
		emptyText = (TextView) v.findViewById(R.id.empty_text);

		return v;
	}

	@Override
	protected void initDataset() {
		// define the on click listener
		init();

		// configure the adapters
		setupAdapters(getActivity());

		// update status UI
		updateStatusIndicator();

		// load the catalog
		String url = null;
		// A non-empty EXTRA_URL argument wins. Otherwise getUrl() is used, which returns null
		// unless overridden, and loadCatalog then reads the cache only.
		Bundle arguments = getArguments();
		if (arguments != null)
			url = arguments.getString(EXTRA_URL);

		if (TextUtils.isEmpty(url)) {
			url = getUrl();
		}

		loadCatalog(getActivity().getApplicationContext(), url);
	}

	/**
	 * Clicks read the Pid from the row tag set in PidCursorAdapter.bindView. Rows without a Pid
	 * tag, or a missing host listener, cause nothing to happen.
	 */
	protected void init() {
		this.onPidClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mOnPidSelectedListener != null) {
					Pid p = (Pid) view.getTag();

					if (p != null) {
						mOnPidSelectedListener.onPidSelected(p);
					}
				}
			}
		};
	}

	/**
	 * No URL reads the cache. Offline without a cached record sets FAILED, and offline with a
	 * record reads the cache. Online, any cached record is shown first, and a download starts only
	 * when the record has expired, so a fresh cache causes no request.
	 */
	protected void loadCatalog(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			// nothing supplied -> load default (cached) catalog (from local cache)
			loadCatalogFromCache(context);
		} else if (!NetworkUtil.isInternetConnected(context)) {
			// no internet connection
			if (!CacheRecordTable.getInstance(context).hasRecord(url)) {
				// no record was ever set
				mLoadState = State.FAILED;
				updateStatusIndicator();
			} else {
				// a record exists -> load it from local cache
				loadCatalogFromCache(context);
			}
		} else {
			// internet connection is available; show the cached record if there is one
			if (CacheRecordTable.getInstance(context).hasRecord(url)) {
				loadCatalogFromCache(context);
			}

			// check for update
			if (CacheRecordTable.getInstance(context).isExpired(url)) {
				downloadCatalog(url);
			}
		}
	}

	abstract void loadCatalogFromCache(Context context);

	protected void setupAdapters(Context context) {
		// A new MergeAdapter is built on each call; subclasses add their section adapters to it
		// before it becomes the list adapter.
		mMergeAdapter = new com.commonsware.cwac.merge.MergeAdapter();
		customizeAdapters(context, mMergeAdapter);
		this.setListAdapter(mMergeAdapter);
	}

	abstract void customizeAdapters(Context context, MergeAdapter adapter);

	protected String getUrl() {
		return null;
	}

	protected void downloadCatalog(String url) {

		if (!TextUtils.isEmpty(url)) {

			// The request runs on a plain new thread, and UI work in its callbacks is posted with
			// runOnUiThread.
			Thread t = new Thread(new StringRequest(url, new StringRequest.OnStringRequestListener() {

				@Override
				public void onSuccess(String response, String url) {
					// save records
					Context c = Model.CONTEXT;
					// Uses the static Model.CONTEXT instead of the fragment's activity, so the
					// cache and timestamp are updated even when the fragment has lost its
					// activity. Only the reload is skipped in that case.
					if (c != null) {

						// update cache
						refreshCache(c, response);

						// update timestamp
						CacheRecordTable.getInstance(c).updateTimeStamp(url);

						// on the UI thread - load the new dataset
						if (!isDetached()) {
							final Activity activity = getActivity();
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										loadCatalogFromCache(activity.getApplicationContext());
									}
								});
							}
						}
					}
				}

				@Override
				public void onError(String message) {
					if (!isDetached()) {
						Activity activity = getActivity();
						if (activity != null) {
							// on the UI thread
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// Only a state that is still LOADING becomes FAILED; a state
									// already set after reading the cache is not overwritten by a
									// failed refresh.
									if (mLoadState == State.LOADING) {
										mLoadState = State.FAILED;
										updateStatusIndicator();
									}
								}
							});
						}
					}
				}
			}));

			t.start();
		}
	}

	abstract void refreshCache(Context context, String response);

	protected void updateStatusIndicator() {
		// quick ref

		if (getView() == null)
			return;

		Button button = (Button) getView().findViewById(
				R.id.extra_button);
		View emptyLayout = getView().findViewById(R.id.empty_layout);
		TextView emptyText = (TextView) getView().findViewById(
				R.id.empty_text);

		// getString throws IllegalStateException while the fragment is not attached to an
		// activity. That case is caught and only printed, and the views stay as they were.
		try {
			switch (mLoadState) {
			case LOADING:
				emptyLayout.setVisibility(View.VISIBLE);
				button.setVisibility(View.INVISIBLE);
				emptyText.setText(getString(R.string.loading) + "...");
				break;

			// This is the only state that shows the button. It is labelled with the upper-cased
			// login string and opens AttendeeAuthentication_Activity.
			case AUTH_REQUIRED:
				emptyLayout.setVisibility(View.VISIBLE);

				// show the button
				button.setVisibility(View.VISIBLE);
				button.setText(getString(R.string.login).toUpperCase());
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent i = new Intent(getActivity(),
								AttendeeAuthentication_Activity.class);
						startActivity(i);
					}
				});
				emptyText
						.setText(getString(R.string.multievent_picker_authentication_required));
				break;

			case FAILED:
				emptyLayout.setVisibility(View.VISIBLE);
				button.setVisibility(View.INVISIBLE);
				emptyText
						.setText(getString(R.string.multievent_picker_update_error_msg));
				break;

			case EMPTY:

				emptyLayout.setVisibility(View.VISIBLE);
				button.setVisibility(View.INVISIBLE);
				emptyText
						.setText(getString(R.string.multievent_picker_empty_msg));
				break;

			case LOC_WAIT:

				emptyLayout.setVisibility(View.VISIBLE);
				button.setVisibility(View.INVISIBLE);
				emptyText
						.setText(getString(R.string.multievent_picker_location_wait));
				break;

			// SUCCESS hides the whole empty layout, so the list itself is visible.
			case SUCCESS:
				emptyLayout.setVisibility(View.GONE);
				button.setVisibility(View.INVISIBLE);
				break;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Checks whether the container activity has implemented
		// the callback interface. If not, the listener stays null
		try {
			// A host that does not implement the interface only causes a logged error; row clicks
			// then do nothing because the click listener checks for null.
			mOnPidSelectedListener = (OnPidSelectedListener) activity;
		} catch (ClassCastException e) {
			Logger.e(TAG,
					"Hosting activity needs to implement OnPidSelectedListener");
			mOnPidSelectedListener = null;
		}
	}

}
