package com.selbero.azimov.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.view.DaySelector;

/**
 * Day selector fragment
 * 
 */
public class DaySelector_F extends Azimov_F {

  /**
   * Days selector
   */
  public DaySelector dayselector;
  
  public Button filters;
  /**
   * Notified when the selected day changes
   *
   */
  public interface OnDaySelectorChangedListener {
    public void onDaySelectorChanged();
  }
  
  /**
   * Listeners
   */
  private OnDaySelectorChangedListener mListener;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_dayselector, container, false);    
    return v;
  }

  /**
   * Called from onActivityCreated, after onCreateView, so getView() is non-null for the
   * DaySelector.
   */
  @Override
  protected void initDataset(Bundle savedInstanceState) {
    // update the date selector
    updateDaySelector();
  }
  
  /**
   * Apply the properly formatted text to the button / TextView
   * @param text Text to format
   * @return Formatted text
   */
  @Deprecated
  private String formatText(String text) {
    // Off unless the "day_selector_tab_capitalize_text" setting is true. toUpperCase() uses the
    // default locale.
    return Settings.getBoolean("day_selector_tab_capitalize_text", false) ?  text.toUpperCase() : text;
  }
  
  /**
   * Update the date selector
   */
  public void updateDaySelector() {
    // Init date selector
    dayselector = new DaySelector(getActivity(),getView()) {
      @Override
      public void onDayChange() {
        super.onDayChange();
        // mListener is set in onAttach, which always precedes this callback.
        mListener.onDaySelectorChanged();
      }
    };    
  }  
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host activity must implement the listener. The cast failure is rethrown with the
      // activity named in the message.
      mListener = (OnDaySelectorChangedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnDaySelectorChangedListener");
    }
  }
  
  /**
   * Show the day selector
   */
  public void showDaySelectorPopup() {
    // Null until initDataset has run.
    if (dayselector != null) {
      dayselector.show_day_selector();  
    }
  }

}
