/*
 * Supplies a banner whose link and picture come from the URLs given to the constructor; picture()
 * loads the image from the picture URL through ImageUtil, passing the caller's listener.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;

public class MultiEventBanner implements IBanner {

	private Context mContext;
	
	private String mPictureUrl;
	private String mOnClickUrl;
	
	
	public MultiEventBanner(Context context, String picture_url, String onClick_url) {
		mContext = context;
		mPictureUrl = picture_url;
		mOnClickUrl = onClick_url;
	}
	
	@Override
	public String url_link() {
		return mOnClickUrl;
	}

	@Override
	public Bitmap picture(FileCache.Listener listener) {
    	// A null or empty picture URL falls back to the bundled header drawable, so a banner with
    	// no image URL still returns a bitmap.
    	return TextUtils.isEmpty(mPictureUrl) ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.multievent_header) : ImageUtil.getBitmapFromUrl(mPictureUrl, listener);
	}

	@Override
	public String getTypeName() {
		return "multi-event banner";
	}

}
