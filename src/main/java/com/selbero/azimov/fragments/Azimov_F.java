package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.util.AnalyticsUtils;

/**
 *  Azimov Fragment which is the base fragment for the application.
 *  Extends support library V4 Fragment as it is the main fragment.
 *
 */
public abstract class Azimov_F extends Fragment implements AzimovHelper_F.helper {
  /**
   * Bound to the looper of the thread that constructs the fragment, so progress updates run on
   * that thread.
   */
  private Handler mHandler = new Handler();
  /**
   * GA page URI (to allow page tracking)
   */
  protected String mGAPageUri;
  
  /**
   * A page view is sent only when this is true and mGAPageUri is non-empty.
   */
  protected boolean mGATrackPage = false;
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // initDataset runs before tracking, so it may set mGAPageUri for this page view.
    super.onActivityCreated(savedInstanceState);
    // init data set
    initDataset(savedInstanceState);
    // init analytics
    if (!TextUtils.isEmpty(mGAPageUri) && mGATrackPage) {
      AnalyticsUtils.getInstance(getActivity()).trackPageView(mGAPageUri);
    }
    
  }
  
  /**
   * Init dataset (called within onActivityCreated)
   */
  protected void initDataset(Bundle savedInstanceState) {
    
  }
  
  /**
   * Helper to send GA event (that follow current track page)
   * @param action
   * @param label
   * @param value
   */
  protected void GATrackEvent(String action, String label, int value) {
    if (!TextUtils.isEmpty(mGAPageUri)) {
      AnalyticsUtils.getInstance(getActivity()).trackEvent(mGAPageUri, action, label, value);
    }
  }
  
  /**
   * Init GA if needs to 
   */
  protected void initGA() {
    
  }
  
  // set once the fragment has been paused
  protected boolean hasPaused = false;
  @Override
  public void onPause() {
    super.onPause();
    // This flag is never reset in this class, so it stays true after a later resume.
    hasPaused = true;
  }
  
  @Override
  public void showActivityIndicator() {
    showActivityIndicators(1);
  }

  @Override
  public void showActivityIndicators(int nbIndicators) {
    // Unlike AzimovList_F there is no type check here, so the host activity must be an
    // Azimov_Activity.
    if (getActivity() != null && !getActivity().isFinishing()) {
      ((Azimov_Activity) getActivity()).showActivityIndicators(nbIndicators);  
    }
  }

  @Override
  public void hideActivityIndicator() {
    if (getActivity() != null && !getActivity().isFinishing()) {
      ((Azimov_Activity) getActivity()).hideActivityIndicator();
    }
  }

  @Override
  public void setSupportProgress(long progress,long contentLength) {
    AzimovHelper_F.setSupportProgress(getActivity(), mHandler, progress, contentLength);
  }

  /**
   *  Forwards the options menu invalidation to the parent SherlockFragmentActivity.
   */
  public void invalidateOptionsMenu(){
    // The host activity must be a SherlockFragmentActivity.
    if (getActivity() != null) {
      ((SherlockFragmentActivity) getActivity()).invalidateOptionsMenu();  
    }
  }
  
}
