/*
 * Builds the main picker screen as one merge adapter of sections: a banner holder, featured
 * events, categories and, when configured, an all-events section shown either as a single button
 * row or as a cursor-backed list. customizeAdapters creates every adapter and view once with no
 * data, and loadCatalogFromCache later swaps in cursors from the cache tables and sets the load
 * state. The banner is drawn first from the cached feed string; if the device is online and the
 * cache record for the feed URL has expired, the feed is fetched on a background thread. On
 * success that thread saves the string, stamps the record and redraws the banner on the UI thread.
 * Category clicks are passed to the hosting activity only if it implements
 * OnCategorySelectedListener, which is captured in onAttach.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.MultiEventPickerCategory_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Cache;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.MultiEventBanner;
import com.selbero.azimov.model.MultiEventCatalogUtil;
import com.selbero.azimov.model.MultiEventCategory;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.baseDb.CachePidCategoryTable;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.services.StringRequest;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AdGallery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Screen for MultiEvent Picker
 */
public class MultiEventPickerMain_F extends AbsMultiEventPicker_F {

	/**
	 * Multiplied by 60 in loadBanners before it reaches updateTimeStamp, so with 1 the value
	 * passed is 60.
	 */
	private static final int REFRESH_INTEVAL_H = 1;

	/**
	 * mAllButton represents the Row to see all events
	 */
	private View mAllButton;

	/**
	 * Cursor Adapters
	 */
	protected PidCursorAdapter mFeaturedCursorAdapter;
	/**
	 * Stays null unless the all-events section is shown as a list rather than a button;
	 * loadCatalogFromCache relies on that null to know it must close the all-events cursor itself.
	 */
	protected PidCursorAdapter mAllCursorAdapter;
	protected CategoryCursorAdapter mCategoryCursorAdapter;

	/**
	 * {@link OnCategorySelectedListener} interface
	 */
	protected OnCategorySelectedListener mOnCategorySelectedListener;

	/**
	 * onCategoryClickListener to handle views
	 */
	protected View.OnClickListener onCategoryClickListener;

	/**
	 * Set up Adapters and the custom views
	 */
	@Override
	void customizeAdapters(final Context context, MergeAdapter mergeAdapter) {
		// Runs before any addAdapter call so the banner holder is the first section of the merge
		// adapter, above the featured list.
		customizeBanner(context, mergeAdapter);
		onCategoryClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnCategorySelectedListener != null) {
					// Rows with no tag are ignored, and only the category id is passed on.
					final MultiEventCategory cat = (MultiEventCategory) v
							.getTag();
					if (cat != null) {
						mOnCategorySelectedListener.onCategorySelected(cat
								.getId());
					}
				}
			}
		};

		// Adapters start with a null cursor and are filled later by loadCatalogFromCache; the
		// order of addAdapter calls fixes the section order: featured, categories, then all
		// events.
		mFeaturedCursorAdapter = new PidCursorAdapter(context,
				R.layout.row_2lines, getString(R.string.multievent_catalog_header_featured),
				null, onPidClickListener);
		mergeAdapter.addAdapter(mFeaturedCursorAdapter);
		mCategoryCursorAdapter = new CategoryCursorAdapter(context,
				R.layout.row_1line, getString(R.string.multievent_catalog_header_categories),
				null, onCategoryClickListener);
		mergeAdapter.addAdapter(mCategoryCursorAdapter);
		// Are we showing the ALL row?
		final Resources res = getResources();
		if (res.getBoolean(R.bool.CONFIG_multievent_main_show_all)) {
			if (res.getBoolean(R.bool.CONFIG_multievent_main_use_all_button)) {
				// The button reuses the one-line row layout, with a list header added into its
				// header_layout above the title.
				mAllButton = LayoutInflater.from(context).inflate(
						R.layout.row_1line, null);
				((TextView) mAllButton.findViewById(R.id.title))
						.setText(R.string.multievent_picker_main_view_all_events_button_text);
				final LinearLayout ll = ((LinearLayout) mAllButton
						.findViewById(R.id.header_layout));
				ll.addView(ViewUtil.makeListHeaderItem(context, getString(R.string.multievent_picker_main_view_all_events_header)),
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				mAllButton.findViewById(R.id.thumbnail).setVisibility(
						View.VISIBLE);
				mergeAdapter.addView(mAllButton);
				// Hidden until loadCatalogFromCache finds at least one cached event, so an empty
				// catalog shows no button.
				mAllButton.setVisibility(View.GONE);
				mAllButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Open the picker category
						final Bundle args = new Bundle();
						// The sort names are passed in the order date, distance, name.
						args.putInt("EXTRA_CATEGORY",
								-1); // Show all Events
						args.putStringArray(
								"KEY_ARRAY_NAMES",
								new String[] {
										CachePidTable.SORT.DATE.getDisplayName(),
										CachePidTable.SORT.DISTANCE
												.getDisplayName(),
										CachePidTable.SORT.NAME
												.getDisplayName() });
						final Intent intent = new Intent(getActivity(),
								MultiEventPickerCategory_Activity.class);
						intent.putExtras(args);
						startActivity(intent);
					}
				});
			} else {
				// In list mode the all-events cursor is shown in full under the same header text
				// the button mode uses.
				mAllCursorAdapter = new PidCursorAdapter(
						context, R.layout.row_2lines,
						getString(R.string.multievent_picker_main_view_all_events_header), null,
						onPidClickListener);
				mergeAdapter.addAdapter(mAllCursorAdapter);
			}
		}
	}

	/**
	 * Customize the Banner
	 */
	protected void customizeBanner(final Context context,
			MergeAdapter mergeAdapter) {
		// The holder stays in the merge adapter for the fragment's life; addBannerToHolder empties
		// and refills it, so a network render replaces the cached one in place.
		final RelativeLayout bannerRoot = new RelativeLayout(getActivity());
		mergeAdapter.addView(bannerRoot);

		final String bannerFeedUrl = XomoAPI.buildMultiEventBannerUrl(context,
				getResources().getString(R.string.cid));

		// The key is the MD5 of the feed URL, the same key loadBanners uses when it saves a fresh
		// response, so the two paths share one cache entry.
		final String cachedString = Cache.getString(context,
				MathUtil.md5(bannerFeedUrl), false);
		// Render the cached banner
		final ArrayList<IBanner> banners = parseBanners(context, cachedString);
		// With no cached string, parseBanners returns an empty list and interval and duration are
		// 0, so the holder is left empty.
		addBannerToHolder(
				context,
				bannerRoot,
				banners, getBannerInterval(cachedString),
				getBannerDuration(cachedString));

		if (NetworkUtil.isInternetConnected(context)) {
			// When offline or not yet expired, only the cached banner is shown.
			if (CacheRecordTable.getInstance(context).isExpired(bannerFeedUrl)) {
				loadBanners(context, bannerRoot);
			}
		}

	}

	@Override
	void loadCatalogFromCache(Context context) {
		if (!isDetached()) {
			final Cursor cachedPids = CachePidTable.getInstance(context)
					.getCachedPidsAllCategories(0);
			final Cursor cachedFeaturedPids = CachePidTable.getInstance(context)
					.getCachedPidsAllCategories(1);
			final Cursor cachedCategories = CachePidCategoryTable.getInstance(
					context).getCachedCategories();
			if (getResources()
					.getBoolean(R.bool.CONFIG_multievent_main_show_all)) {
				if (!getResources().getBoolean(
						R.bool.CONFIG_multievent_main_use_all_button)) {
					// In button mode the all-events cursor is only counted to set the button's
					// visibility.
					mAllCursorAdapter.swapCursor(cachedPids);
				} else {
					if (cachedPids.getCount() <= 0) {
						mAllButton.setVisibility(View.GONE);
					} else {
						mAllButton.setVisibility(View.VISIBLE);
					}
				}
			}
			mFeaturedCursorAdapter.swapCursor(cachedFeaturedPids);
			mCategoryCursorAdapter.swapCursor(cachedCategories);

			// Success.
			if (cachedFeaturedPids.getCount() <= 0
					&& cachedCategories.getCount() <= 0
					&& cachedPids.getCount() <= 0) {
				// Catalog empty: all zeros?
				mLoadState = State.EMPTY;
				// EMPTY only when all three cursors have no rows; in button mode the all-events
				// cursor still counts even though it is never displayed.
				updateStatusIndicator();
			} else {
				// Success!
				mLoadState = State.SUCCESS;
				updateStatusIndicator();
			}
			// Null means no adapter owns cachedPids, either because the all-events section is off
			// or because it is a button, so the cursor is closed here after being counted.
			if (mAllCursorAdapter == null) {
				// No adapter took the all-events cursor; it was only counted.
				cachedPids.close();
			}
		}
	}

	@Override
	void refreshCache(Context context, String content) {
		// Save Categories to the cache
		MultiEventCatalogUtil.refreshCategoryListCache(context, content);
		// Save PIDs to the cache
		MultiEventCatalogUtil.refreshPidListCache(context, content);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// We are going to look at the activity
		try {
			// If the activity does not implement the interface the listener is null and category
			// clicks do nothing, because onClick checks for null.
			mOnCategorySelectedListener = (OnCategorySelectedListener) activity;
		} catch (ClassCastException e) {
			Logger.e("MultiEventPicker",
					"Hosting activity needs to implement mOnCategorySelectedListener");
			mOnCategorySelectedListener = null;
		}
	}

	/** Load and Parse the list of Banners for the Multi-Event Banners **/
	private void loadBanners(final Context context,
			final RelativeLayout holder) {
		// The URL is built the same way as in customizeBanner, and onSuccess receives it back to
		// use as the cache key and the timestamp record.
		new Thread(new StringRequest(XomoAPI.buildMultiEventBannerUrl(context,
				getResources().getString(R.string.cid)),
				new StringRequest.OnStringRequestListener() {

					@Override
					public void onError(String error) {
						if (!isDetached()) {
							final Activity activity = getActivity();
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
									}
								});
							}
						}
					}

					@Override
					public void onSuccess(final String result,
							final String url) {
						// Save the result in the cache
						Cache.saveString(context, result,
								MathUtil.md5(url), false);
						// Update the interval and time for this
						// record.
						CacheRecordTable
								.getInstance(context)
								.updateTimeStamp(
										url, REFRESH_INTEVAL_H
												* 60);
						// The cache and timestamp are saved even if the fragment has been
						// detached; only the redraw depends on the fragment still being attached.
						if (!isDetached()) {
							final Activity activity = getActivity();
							if (activity != null) {
								// Parse all the banners we can find
								final ArrayList<IBanner> banners = parseBanners(
										activity, result);
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										addBannerToHolder(
												context,
												holder,
												banners,
												getBannerInterval(result),
												getBannerDuration(result));
									}
								});
							}
						}
					}
				}

		)).start();
	}

	/**
	 * Parse the JSON for Banners
	 */
	private ArrayList<IBanner> parseBanners(final Context context,
			final String result) {
		final ArrayList<IBanner> banners = new ArrayList<IBanner>();
		// A null or empty string gives an empty list, which leaves the holder empty.
		if (!TextUtils.isEmpty(result)) {
			JSONObject JSONBanners;
			try {
				JSONBanners = new JSONObject(result);
				final JSONArray banner_array = JSONBanners
						.getJSONArray("banners");
				for (int i = 0; i < banner_array.length(); i++) {
					final IBanner mBanner = new MultiEventBanner(
							context,
							banner_array.getJSONObject(i).getString(
									"img_url"),
							banner_array.getJSONObject(i).getString(
									"action_link"));
					banners.add(mBanner);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return banners;
	}

	/*** Get the Interval time for sliding ***/
	private long getBannerInterval(String result) {
		long interval = 0;
		if (!TextUtils.isEmpty(result)) {
			JSONObject JSONBanners;
			try {
				JSONBanners = (new JSONObject(result))
						.getJSONObject("settings");
				// duration_sec becomes the interval between slides, so 5 gives 5000 ms; a missing
				// settings object or field leaves 0.
				interval = JSONBanners
						.getInt("duration_sec") * 1000L;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return interval;
	}

	/*** Get the duration for sliding a banner ***/
	private long getBannerDuration(String result) {
		long duration = 0;
		if (!TextUtils.isEmpty(result)) {
			JSONObject JSONBanners;
			try {
				JSONBanners = (new JSONObject(result))
						.getJSONObject("settings");
				// animation_sec becomes the slide animation length, so 2 gives 2000 ms; on a JSON
				// error the value stays 0.
				duration = JSONBanners
						.getInt("animation_sec") * 1000L;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return duration;
	}

	/**
	 * Add the Banners to the holder
	 */
	private void addBannerToHolder(Context context, RelativeLayout holder,
			ArrayList<IBanner> banners, long intervalInMs, long durationInMs) {
		holder.removeAllViews();
		// Because removeAllViews has already run, an empty list clears any previous banner rather
		// than keeping it.
		if (banners.size() > 0) {
			final AdGallery adGallery = new AdGallery(
					context,
					banners, intervalInMs, durationInMs);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.addView(adGallery, params);
		}
	}

}
