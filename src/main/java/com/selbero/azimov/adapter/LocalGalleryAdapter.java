package com.selbero.azimov.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gallery adapter over images packaged in the app's assets, given by their asset paths (for
 * example "gallery/a.jpg"). Each image fills the gallery.
 */
public class LocalGalleryAdapter extends BaseAdapter {

	private static final String TAG = "LocalGalleryAdapter";

	private final Context mContext;
	private final String[] mItems;

	/**
	 * @param items asset paths; null gives an empty gallery
	 */
	public LocalGalleryAdapter(Context context, String[] items) {
		mContext = context;
		mItems = (items != null) ? items : new String[0];
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public String getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageBitmap(loadBitmap(mItems[position]));
		return imageView;
	}

	/**
	 * @return the decoded image, null if it can't be read
	 */
	private Bitmap loadBitmap(String assetPath) {
		InputStream in = null;
		try {
			in = mContext.getAssets().open(assetPath);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Logger.e(TAG, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
