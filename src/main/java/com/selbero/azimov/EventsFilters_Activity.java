/*
 * Plugs EventsFilters_F into Filters_Activity through getFragmentLayout, returning a fresh
 * instance on every call.
 */
package com.selbero.azimov;

import android.support.v4.app.Fragment;

import com.selbero.azimov.fragments.EventsFilters_F;

/**
 * Filters the events
 */
public class EventsFilters_Activity extends Filters_Activity {

  public static final String TAG = "EventsFilters_Activity";

  @Override
  protected Fragment getFragmentLayout() {
    return new EventsFilters_F();
  }
}
