/*
 * Shows gallery thumbnails for a copy of the given RSS items. Each getView reuses or inflates a
 * thumbnail cell and takes the item's thumbnail_url tag, or else a URL built from its id. It then
 * gives the image and progress views to a new ViewHolderListener, which holds the result of
 * ImageUtil.getBitmapFromUrl and displays it.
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

public class GalleryPreviewImageAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<RSSItem> mItems;
	private LayoutInflater mInflater;

	public GalleryPreviewImageAdapter(Activity activity, List<RSSItem> items) {
		super();
		// The list is copied, so later changes to the caller's list do not reach this adapter; a
		// null list throws here.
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
			view = mInflater.inflate(R.layout.gallery_preview_thumb, parent, false);
		} else {
			view = convertView;
		}

		RSSItem item = (RSSItem) getItem(position);
		ImageView img = (ImageView) view.findViewById(R.id.thumbImage);
		ImageView progress = (ImageView) view.findViewById(R.id.progress);

		String thumbUrl = item.getCustomTag("thumbnail_url");

		// default gallery thumb URL
		if (thumbUrl == null)
			thumbUrl = GalleryImage_Activity.buildGalleryImageUrl(mActivity, item.getCustomTag("id"), false);

		// The holder is passed to getBitmapFromUrl and also stores its return value, so
		// displayImage runs with whatever bitmap that call returned at bind time.
		ViewHolderListener viewHolder = new ViewHolderListener(mActivity);
		viewHolder.imageView = img;
		viewHolder.progressView = progress;
		viewHolder.bitmap = ImageUtil.getBitmapFromUrl(thumbUrl, viewHolder);

		viewHolder.displayImage();

		return view;
	}

}
