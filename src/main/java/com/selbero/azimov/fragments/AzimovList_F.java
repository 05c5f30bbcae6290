package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockListFragment;
import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.RowAdapter;

/**
 * onActivityCreated runs initListView, then initDataset, then page tracking. A subclass can set
 * mGAPageUri inside initDataset and still have it tracked.
 */
public abstract class AzimovList_F extends SherlockListFragment implements AzimovHelper_F.helper {
 
  /**
   * Cursor dataset (could be empty if using array adapter)
   */
  protected Cursor mCursor = null;
  
  /**
   * UI handler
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
  public void onActivityCreated(Bundle arg0) {
    super.onActivityCreated(arg0);
    // init list
    initListView();
    // init data set
    initDataset();
    // track the page view
    if (!TextUtils.isEmpty(mGAPageUri) && mGATrackPage) {
      AnalyticsUtils.getInstance(getActivity()).trackPageView(mGAPageUri);
    }
  }
  
  /**
   * Init GA if needs to
   */
  protected void initGA() {
  }
  
  /**
   * Helper to send GA event (that follow current track page)
   * @param action
   * @param label
   * @param value
   */
  protected void GATrackEvent(String action, String label, int value) {
    // Events need only a non-empty mGAPageUri. They are sent whether or not mGATrackPage is set.
    if (!TextUtils.isEmpty(mGAPageUri)) {
      AnalyticsUtils.getInstance(getActivity()).trackEvent(mGAPageUri, action, label, value);
    }
  }
  
  /**
   * Init list view
   */
  protected void initListView() {
    ViewUtil.applyListStyle(getListView(), getActivity().getApplicationContext());
  }

  /**
   * Init dataset
   */
  protected abstract void initDataset();
  
  @Override
  public void showActivityIndicator() {
    showActivityIndicators(1);
  }

  @Override
  public void showActivityIndicators(int nbIndicators) {
    // getActivity() is null while detached. Activities that are not Azimov_Activity are silently
    // ignored.
    if (getActivity() != null && !getActivity().isFinishing()) {
      FragmentActivity activity = getActivity();
      if (activity instanceof Azimov_Activity){
        ((Azimov_Activity) activity).showActivityIndicators(nbIndicators);  
      } 
    }
  }

  @Override
  public void hideActivityIndicator() {
    if (getActivity() != null && !getActivity().isFinishing()) {
      FragmentActivity activity = getActivity();
      if (activity instanceof Azimov_Activity){
        ((Azimov_Activity) activity).hideActivityIndicator();
      } 
    }
  }
  
  @Override
  public void setSupportProgress(long progress,long contentLength) {
    // getActivity() may be null here. The helper checks for that inside the posted runnable.
    AzimovHelper_F.setSupportProgress(getActivity(), mHandler, progress, contentLength);
  }
  
  @Override
    public void onDestroyView() {
      super.onDestroyView();
      // check if we're showing a merge adapter
      ListAdapter adapter = getListAdapter();
      // Only a MergeAdapter is searched, and only its first RowAdapter piece is cleared before the
      // adapter is detached.
      if (adapter instanceof MergeAdapter) {
        MergeAdapter merge = (MergeAdapter)adapter;
        // loop for our custom row adapter
        for (int i=0; i<merge.getCount(); i++) {
          ListAdapter piece = merge.getAdapter(i);
          if (piece instanceof RowAdapter) {
            // release image views
            ((RowAdapter)piece).clearImageViews();
            break;
          }
        }
      }
      // clear dataset
      setListAdapter(null);
    }

}
