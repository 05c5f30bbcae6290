/*
 * Shows one ad image and opens a configured link when it is tapped. The image is either passed to
 * the constructor or fetched on each resume by getInterstitialBitmap. That method tries a remote
 * image sized to the screen first, then a bitmap held in settings. onPause clears and recycles the
 * bitmap, so the next onResume fetches it again. Impressions and click-throughs are reported
 * through GATrackEvent.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

/**
 * This controller shows the interstitial ad.
 * 
 */
public class Interstitial_F extends Azimov_F {

	private ImageView interstitial;

	/**
	 * The bitmap to use for the interstitial
	 */
	private Bitmap mBitmap;

	private static final String TAG = "Interstitial_F";

	/**
	 * Constructor.
	 */
	public Interstitial_F() {

	}

	/**
	 * Constructor.
	 * 
	 * @param bmp
	 *            The optional bitmap to use
	 */
	public Interstitial_F(Bitmap bmp) {
		// A supplied bitmap serves only the first resume, because onPause recycles it and nulls
		// the field. A fragment recreated by the system uses the no-argument constructor and
		// fetches the image instead.
		mBitmap = bmp;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_interstitial, container,
				false);
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		initGA();
		interstitial = (ImageView) getView().findViewById(
				R.id.interstitial_image);

	}

	/**
	 * Get the interstitial bitmap.
	 * 
	 * @param activity
	 *            The calling activity
	 * @return The bitmap. null if none configured.
	 */
	public static Bitmap getInterstitialBitmap(final Activity activity) {
		Bitmap bitmap = null;

		// A null or finishing activity yields null without reading settings.
		if (activity != null && !activity.isFinishing()) {

			String info_interstitial_picture_url = Settings.getString(
					"info_interstitial_picture_url", null);

			// A null or empty URL skips the remote fetch and goes straight to the settings bitmap.
			if (!TextUtils.isEmpty(info_interstitial_picture_url)) {

				bitmap = ImageUtil
						.getBitmapFromUrl(
								ImageUtil.getOptimizedBitmapUrl(
										info_interstitial_picture_url,
										ImageUtil.getScreenSize(activity)),
								null);
			}

			// The settings bitmap is the fallback when the remote fetch returned nothing. Any
			// Throwable is logged and leaves the result null.
			if (bitmap == null) {
				try {
					bitmap = Settings.getBitmap("info_interstitial_picture");
				} catch (Throwable t) {
					Logger.e("Interstitial_F.getInterstitialBitmap()", t);
				}
			}

		}

		return bitmap;
	}

	private void displayInterstitial() {

		// Fetches again when no bitmap is held, which is the case after every onPause.
		if (mBitmap == null) {
			mBitmap = getInterstitialBitmap(getActivity());
		}

		if (mBitmap != null) {
			GATrackEvent("Ad Impression", "", 0);
			interstitial.setImageBitmap(mBitmap);
			interstitial.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// prefer the video link, fall back to the picture link
					String link = Settings
							.getString("INFO_interstitial_picture_video");

					// The video link wins when it is set; the picture link is used only when it is
					// empty.
					if (TextUtils.isEmpty(link)) {
						link = Settings
								.getString("INFO_interstitial_picture_link");
					}
					GATrackEvent("Ad Click Through", link, 0);
					// A click with no link is still tracked but opens nothing.
					if (!TextUtils.isEmpty(link)) {
						Util.browser_intent(getActivity(), link,
								getActivity().getString(
										R.string.open_in_browser_question));
					}
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		displayInterstitial();
	}

	@Override
	public void onPause() {
		super.onPause();

		// recycle the bitmap
		interstitial.setImageBitmap(null);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	protected void initGA() {
		mGAPageUri = Model.getPid(getActivity()) + "/Interstitial";
	}
}
