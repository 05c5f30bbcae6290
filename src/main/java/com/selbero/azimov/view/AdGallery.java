/*
 * Rotates a list of IBanner pictures inside a ViewFlipper, with one child ImageView per banner.
 * loadNextBanner moves the index forward with wrap-around. The first time each index is reached it
 * fetches that banner's picture, either at once or through a FileCache callback, then
 * slideToNextBanner animates to it. After each banner is shown, scheduleNextBannerLoad arms a
 * fresh Timer whose task posts MSG_LOADNEXTBANNER back through mHandler, closing the loop. Once
 * every banner has a child view, later rounds only slide and reschedule; taps open the banner's
 * link, and detaching cancels the timer.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdGallery extends ViewFlipper {
	// to update image on main thread
	private static final int MSG_UPDATEIMAGE = 1;
	// delay handling next banner load
	private static final int MSG_LOADNEXTBANNER = 2;
	private static AdGallery mInstance;
	protected ArrayList<IBanner> mBanners;
	/**
	 * Delay in milliseconds between a banner being shown and the next load, passed to
	 * Timer.schedule.
	 */
	protected long mTimeInterval;
	/**
	 * Slide length in milliseconds; it is read each time an animation is built, so a value set by
	 * the four-argument constructor still applies even though the chained constructor has already
	 * started loading.
	 */
	private long animationDuration = 500;
	/** Previous and current banner indices **/
	protected int mPrevAdIndex = -1, mCurrentAdIndex = -1;
	/** Scheduler **/
	protected Timer mTimer;
	/** Used to sync with main thread **/
	protected Handler mHandler = new Handler() {
		// Both messages can come from other threads (the timer thread or the picture callback), so
		// view changes are made here; MSG_UPDATEIMAGE arms the next load only after the picture is
		// shown, so the interval counts from display.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATEIMAGE:
				ImageView iv = getCurrentBannerImageView();
				iv.setImageBitmap((Bitmap) msg.obj);
				slideToNextBanner();
				// wait the interval before loading the next banner
				scheduleNextBannerLoad();
				break;
			case MSG_LOADNEXTBANNER:
				loadNextBanner();
				break;
			}
		}
	};
	/*
	 * On Banner click listener
	 */
	private View.OnClickListener mOnBannerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the banner index set in getCurrentBannerImageView, so child i maps to
			// mBanners entry i.
			int ad_index = (Integer) view.getTag();
			String link = mBanners.get(ad_index).url_link();
			// A banner with a null or empty link does nothing when tapped: no event and no browser
			// prompt.
			if (!TextUtils.isEmpty(link)) {
				AnalyticsUtils
						.getInstance(getContext())
						.trackEvent(
								Model.getPid(getContext()) + "/Advertising",
								mBanners.get(ad_index).getTypeName() + " Click",
								link, 0);
				Util.browser_intent(getContext(), link, getContext().getString(R.string.open_in_browser_question),
						false);
			}
		}
	};

	public AdGallery(Context context, ArrayList<IBanner> ads,
			long timeInterval) {
		super(context);
		mBanners = ads;
		mTimeInterval = timeInterval;
		// With an empty list nothing is loaded here; the first banner appears without a slide
		// because mPrevAdIndex is still -1.
		if (ads.size() > 0)
			loadNextBanner();
	}

	public AdGallery(Context context, ArrayList<IBanner> ads,
			long timeInterval, long animation_duration) {
		this(context, ads, timeInterval);
		this.animationDuration = animation_duration;
	}

	/**
	 * Prepare a scheduled task for loading a new banner load
	 */
	protected void scheduleNextBannerLoad() {
		// Keeps at most one pending load: the earlier timer is cancelled and replaced, since a
		// cancelled Timer cannot schedule again.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's own thread, so it only posts a message and the load
				// happens in handleMessage.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_LOADNEXTBANNER;
				mHandler.sendMessage(msg);
			}
		}, mTimeInterval);
	}

	/**
	 * Loads the next banner
	 */
	protected void loadNextBanner() {
		// With 3 banners the index goes -1 to 0 at construction, then 1, 2, and wraps to 0; prev
		// keeps the old value so slideToNextBanner can tell a forward step from a wrap.
		mPrevAdIndex = mCurrentAdIndex;
		mCurrentAdIndex++;
		if (mCurrentAdIndex >= mBanners.size()) {
			mCurrentAdIndex = 0;
		}

		// all banners have already been loaded
		if (getChildCount() == mBanners.size()) {
			scheduleNextBannerLoad();
			slideToNextBanner();
		} else { // need to load banner
			final IBanner banner = mBanners.get(mCurrentAdIndex);
			// If the picture is not ready, the listener later reads it again and posts
			// MSG_UPDATEIMAGE, which does the same set, slide and schedule steps as the branch
			// below; if that second read gives null, nothing is posted.
			Bitmap bitmap = banner.picture(new FileCache.Listener() {
				@Override
				public void resourceLoaded(String uri, File fileDownloaded,
						String errorMsg, boolean newThread) {
					Bitmap loadedBitmap = banner.picture(null);
					if (loadedBitmap != null) {
						// post this message to the main thread queue.
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_UPDATEIMAGE;
						msg.obj = loadedBitmap;
						mHandler.sendMessage(msg);
					}
				}
			});
			if (bitmap != null) {
				// set the bitmap in ImageView
				ImageView imageView = getCurrentBannerImageView();
				imageView.setImageBitmap(bitmap);
				slideToNextBanner();
				scheduleNextBannerLoad();
			}
		}
	}

	protected void slideToNextBanner() {
		// No slide happens for the very first banner (prev -1) or when the index did not change,
		// as with a single banner, and no impression is tracked then.
		if (mPrevAdIndex != -1 && mPrevAdIndex != mCurrentAdIndex) {
			// prev below current is a forward step that enters from the right. Otherwise the index
			// wrapped, e.g. from 2 to 0 with three banners, so the flipper jumps back to child 0
			// entering from the left.
			if (mPrevAdIndex < mCurrentAdIndex) {
				if (Settings.getBoolean(
						"CONFIG_whatson_banner_sliding", true)) {
					setInAnimation(inFromRightAnimation());
					setOutAnimation(outToLeftAnimation());
				}
				showNext();
			} else {
				if (Settings.getBoolean(
						"CONFIG_whatson_banner_sliding", true)) {
					setInAnimation(inFromLeftAnimation());
					setOutAnimation(outToRightAnimation());
				}
				setDisplayedChild(0);
			}
			IBanner banner = mBanners.get(mCurrentAdIndex);
			// Impressions are counted only while this view and its ancestors are visible.
			if(isShown()) {
				AnalyticsUtils
				.getInstance(getContext())
				.trackEvent(
						Model.getPid(getContext()) + "/Advertising",
						banner.getTypeName() + " Impression"
						,
						banner.url_link(), 0);
			}
		}
	}

	/**
	 * Load/add current ImageView to AdGallery
	 */
	protected ImageView getCurrentBannerImageView() {
		ImageView imageView;
		// The index equals getChildCount() when it has no view yet, because children are created
		// strictly in index order.
		if (mCurrentAdIndex >= getChildCount()) {
			// add new
			imageView = new ImageView(getContext());
			imageView.setBackgroundResource(R.color.ad_banner_background);
			imageView.setAdjustViewBounds(true);
			imageView.setOnClickListener(mOnBannerClickListener);
			imageView.setTag(Integer.valueOf(mCurrentAdIndex));
			addView(imageView);
		} else {
			imageView = (ImageView) getChildAt(mCurrentAdIndex);
		}

		return imageView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The rotation is armed on attach only when there are at least two banners.
		if (mBanners.size() >= 2) {
			scheduleNextBannerLoad();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling stops further MSG_LOADNEXTBANNER posts; messages already queued in mHandler
		// can still be handled.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// If the superclass detach throws, the exception is swallowed and flipping is stopped
		// instead.
		try {
			super.onDetachedFromWindow();
		} catch (Exception e) {
			stopFlipping();
		}
	}

	/**
	 * Moves from one parent width to the right (+1.0) to the resting place, speeding up as it
	 * goes; the other three builders mirror this with -1.0 or +1.0 as the start or end offset.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(animationDuration);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(animationDuration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(animationDuration);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(animationDuration);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
}
