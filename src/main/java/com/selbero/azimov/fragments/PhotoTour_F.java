package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Gallery;

import com.selbero.azimov.R;

/**
 * Slideshow of the app's packaged photos (assets/gallery, shown as in {@link LocalGallery_F}): the
 * next photo comes every SLIDE_INTERVAL_MS while the screen is shown, after the last one the
 * first comes again. The user can still swipe through them.
 */
public class PhotoTour_F extends LocalGallery_F {

	private static final long SLIDE_INTERVAL_MS = 5000;

	private final Handler mHandler = new Handler();
	private Gallery mGallery;

	private final Runnable mNextSlide = new Runnable() {
		@Override
		public void run() {
			int count = mGallery.getCount();
			if (count > 1) {
				int next = (mGallery.getSelectedItemPosition() + 1) % count;
				mGallery.setSelection(next, true);
			}
			mHandler.postDelayed(this, SLIDE_INTERVAL_MS);
		}
	};

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		super.initDataset(savedInstanceState);
		mGallery = (Gallery) getView().findViewById(R.id.gallery);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mGallery != null) {
			mHandler.postDelayed(mNextSlide, SLIDE_INTERVAL_MS);
		}
	}

	@Override
	public void onPause() {
		mHandler.removeCallbacks(mNextSlide);
		super.onPause();
	}
}
