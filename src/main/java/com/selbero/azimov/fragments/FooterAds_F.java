/*
 * Shows a banner ad in the footer and alternates between shown and hidden phases using tasks on
 * the shared Model.TIMER. onResume hides the banner and, if the config flag is set, calls
 * startAds, which loads an ad and schedules an AdAnimator. Each AdAnimator run shows or hides the
 * banner and schedules the opposite phase. Model.nextBannerTime carries the remaining hidden wait
 * across pauses. The current ad, bitmap, link and serial are static and shared by all instances.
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
import com.selbero.azimov.model.Ad;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.TimerTask;

public class FooterAds_F extends Azimov_F {

	private static final String TAG = "FooterAds_F";
	private ImageView bannerAd;
    private AdAnimator adAnimator;
    /**
     * Time the current hidden wait began; saveNextBannerTimeForLaterUse subtracts it from the
     * current time to get the elapsed wait.
     */
    private long startBannerWait = System.currentTimeMillis();
    private boolean testMode = false;
    
    /**
     * loadNextAd overwrites these only when the new ad has a picture, so otherwise the previous
     * ad's image and link stay in use.
     */
    public static Ad CURRENT_AD;
    public static String URL_LINK;
    public static int AD_SERIAL;
    public static Bitmap CURRENT_AD_BMP;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_footer_ads, container, false);
    }
    
    @Override
    protected void initDataset(Bundle savedInstanceState) {
        initGA();
    	bannerAd = (ImageView)getView().findViewById(R.id.banner_ad);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	hideAd();
    	if(Settings.getBoolean("CONFIG_use_banner_ads", false)) {
    		startAds();
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// If paused while the banner is visible, -1 puts the time out of range so the next
    	// startAds waits a full hide period. If paused while hidden, the remaining wait is saved.
    	if (adAnimator != null) {
    		adAnimator.cancel();
	    	if (bannerAd.getVisibility() == View.VISIBLE) {
	    		Model.nextBannerTime = -1L;
	    	} else {
	    		saveNextBannerTimeForLaterUse();
	    	}    		
    	}

    }

    private void saveNextBannerTimeForLaterUse() {
    	// Example: hide duration 60000 ms, stored time 60000 ms, paused after 20000 ms, which
    	// leaves 40000 ms. When the stored time is out of range, the full duration minus the
    	// elapsed time is stored instead.
    	long elapsedWaitTime = System.currentTimeMillis() - startBannerWait;
    	if (isNextBannerTimeInsideRange()) {
    		Model.nextBannerTime -= elapsedWaitTime;
    	} else {
    		Model.nextBannerTime = Ad.getBannerAdHideDurationMs() - elapsedWaitTime;
    	}
    	if (testMode)
    		Model.nextBannerTime = 10000 - elapsedWaitTime;
    }
    
    public void showAd(){
    	if (CURRENT_AD_BMP != null) {
	    	final Activity a = getActivity();
	    	if(a!=null) {
	    		// Timer tasks call this off the UI thread, so the view changes are posted to it.
	    		a.runOnUiThread(new Runnable() {
			        public void run() {
			        	bannerAd.setVisibility(View.VISIBLE);
			        	bannerAd.setImageBitmap(CURRENT_AD_BMP);
			        	
			        	if (CURRENT_AD != null)
			        		GATrackEvent("Ad Bottom Impression", CURRENT_AD.picture_url(), 0);
			        	
			        	if (!TextUtils.isEmpty(URL_LINK)) {
				        	bannerAd.setOnClickListener(new View.OnClickListener(){
				        		@Override
				        		public void onClick(View v) {
				        			GATrackEvent("Ad Bottom Click", URL_LINK, 0);
				        			Util.browser_intent(a, URL_LINK, getString(R.string.open_in_browser_question));
				        		}
				        	});
			        	} else {
			        		// Clears the click listener when the ad has no link, so a click cannot
			        		// open an earlier ad's link.
			        		bannerAd.setOnClickListener(null);
			        	}
			        }
		    	});
	    	}
    	}
    }
    
    private void hideAd(){
    	Activity a = getActivity();
    	if(a!=null) {
    		a.runOnUiThread(new Runnable() {
		        public void run() { bannerAd.setVisibility(View.GONE); }
	    	});
    	}
    }
    
    public boolean isNextBannerTimeInsideRange() {
    	return !isNextBannerTimeOutsideRange();
    }
    
    public boolean isNextBannerTimeOutsideRange() {
    	// The valid range is 0 to the hide duration inclusive; -1 and larger values count as
    	// outside it.
    	return Model.nextBannerTime < 0 || Model.nextBannerTime > Ad.getBannerAdHideDurationMs();
    }
    
    public void startAds() {
		loadNextAd();
		
    	if (isNextBannerTimeOutsideRange()) {
    		Model.nextBannerTime = Ad.getBannerAdHideDurationMs();
    		if (testMode)
    			Model.nextBannerTime = 10000;
    	}
    	// A TimerTask can be scheduled only once, so a new AdAnimator is created for every
    	// scheduling.
    	adAnimator = new AdAnimator(true);
    	Model.TIMER.schedule(adAnimator, Model.nextBannerTime);    	
    	startBannerWait = System.currentTimeMillis();
    }
    
    /**
     * TimerTask used to show and hide the ads on layout.
     */
    public final class AdAnimator extends TimerTask {
    	private final boolean show_;
    	
    	public AdAnimator(boolean show) {
    		show_ = show;
    	}
    	
		@Override
		public void run() {
	    	int bannerAdDurationMs = Ad.getBannerAdDurationMs();
	    	int bannerAdFrequencyMs = Ad.getBannerAdFrequencyMs();
			// The follow-up task is stored in adAnimator so onPause cancels the pending phase.
			adAnimator = new AdAnimator(!show_);
			if(show_) {
				showAd();
				try {
					Model.TIMER.schedule(adAnimator, bannerAdDurationMs);
				} catch (Exception e) {
					Logger.e(TAG, "TimerTask is canceled");
				}
				// -1 while the ad is visible makes the next range check pick a fresh wait.
				Model.nextBannerTime = -1;
			} else {
				hideAd();
				loadNextAd();
		    	if (isNextBannerTimeOutsideRange()) {
		    		// The hidden wait is the frequency minus the shown duration. For example,
		    		// 30000 ms minus 10000 ms gives 20000 ms before the next show.
		    		Model.nextBannerTime = bannerAdFrequencyMs - bannerAdDurationMs;
		    		if (testMode)
		    			Model.nextBannerTime = 10000;
				}
				try {
					Model.TIMER.schedule(adAnimator, Model.nextBannerTime);
				} catch (Exception e) {
					Logger.e(TAG, "TimerTask is canceled");
				}
				startBannerWait = System.currentTimeMillis();
			}
		}
    }
    
    private static void loadNextAd () {
    	CURRENT_AD = Ad.PROVIDER.next();
    	if (CURRENT_AD != null) {
  	    	Bitmap picture = CURRENT_AD.picture(null);
  	    	if (picture != null) {
  		    	CURRENT_AD_BMP  = picture;
  		    	URL_LINK = CURRENT_AD.url_link();
  		    	AD_SERIAL = CURRENT_AD.serial();    		
  	    	}
    	}

    }
    
    @Override
    protected void initGA() {
          mGAPageUri = Model.getPid(getActivity()) + "/Advertising";
    }
    
}
