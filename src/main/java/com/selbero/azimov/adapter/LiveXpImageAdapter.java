/*
 * Shows thumbnails for a copy of the given RSS items, loading for each item the gallery image URL
 * built from its id through a new ViewHolderListener on every bind. randomizeItems shuffles the
 * copied list in place, which changes the order that later getItem and getView calls see.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selbero.azimov.GalleryImage_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.ViewHolderListener;
import com.selbero.azimov.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.raltanix.rss.RSSItem;

public class LiveXpImageAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<RSSItem> mItems;
	private LayoutInflater mInflater;

	public LiveXpImageAdapter(Activity activity, List<RSSItem> items) {
		super();
		mItems = new ArrayList<RSSItem>(items);
		mActivity = activity;
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (mItems == null) ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.livexp_image_thumb, parent, false);
		} else {
			view = convertView;
		}

		RSSItem item = (RSSItem) getItem(position);
		ImageView img = (ImageView) view.findViewById(R.id.thumbImage);
		ImageView progress = (ImageView) view.findViewById(R.id.progress);

		ViewHolderListener viewHolder = new ViewHolderListener(mActivity);
		viewHolder.imageView = img;
		viewHolder.progressView = progress;
		viewHolder.bitmap = ImageUtil.getBitmapFromUrl(GalleryImage_Activity.buildGalleryImageUrl(mActivity,
				item.getCustomTag("id"), false), viewHolder);

		viewHolder.displayImage();

		return view;
	}

	public void randomizeItems() {
		int numItems = this.getCount();

		for (int i = 0; i < numItems; i++) {
			// Picks an index from i to numItems - 1. With 5 items and i = 2, Math.random() * 3
			// lies in [0, 3) and truncates to 0–2, and adding 2 gives 2–4, which makes this a
			// Fisher–Yates shuffle.
			int randomReplacementInd = (int) (Math.random() * (numItems - i)) + i;

			// Save copy of elements
			RSSItem item1 = (RSSItem) getItem(i);
			RSSItem item2 = (RSSItem) getItem(randomReplacementInd);

			// Swaps position i with the chosen index; when the two are equal, nothing changes. No
			// notifyDataSetChanged is sent, so visible rows show the new order only after the
			// caller notifies.
			mItems.set(i, item2);
			mItems.set(randomReplacementInd, item1);
		}
	}
}
