package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.view.AdGallery;

import java.util.ArrayList;

/**
 * A single list row holding an {@link AdGallery} that cycles the given banners. The row is made
 * once and kept, so the rotation is not restarted each time the list redraws.
 */
public class AdGalleryAdapter extends BaseAdapter {

	private final AdGallery mAdGallery;

	/**
	 * @param timeInterval time each banner is shown, in milliseconds
	 */
	public AdGalleryAdapter(Context context, ArrayList<IBanner> ads, int timeInterval) {
		mAdGallery = new AdGallery(context, ads, timeInterval);
		mAdGallery.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return mAdGallery;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mAdGallery;
	}
}
