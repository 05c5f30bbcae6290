/*
 * Lists events sorted by name, optionally limited to one category from the fragment arguments.
 * initDataset reads the category, adds a header and sets the analytics URI, then binds an event
 * cursor through an EventAdapter. Item clicks send the event serial to the hosting activity, which
 * must implement OnEventSelectedListener.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.Azimov_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.EventAdapter;

/**
 * Event list fragment.
 * 
 */
public class EventList_F extends AzimovList_F {

  /**
   * -1 means no category, so every event is listed.
   */
  protected int mEventCategorySerial = -1;
  
  /**
   * Listeners
   */
  private OnEventSelectedListener mOnEventSelectedListener;

  @Override
  public void onAttach(Activity activity) {
    // The cast throws ClassCastException if the activity lacks the listener interface.
    super.onAttach(activity);
    // set the lists events
    mOnEventSelectedListener = (OnEventSelectedListener) getActivity();
  }

  @Override
  public void initDataset() {
    Bundle b = getArguments();
    if (b != null && b.containsKey(Category.KEY_SERIAL)) {
      mEventCategorySerial = b.getInt(Category.KEY_SERIAL);
    }
    // init header
    initHeader();
    // generate cursor
    String cats = mEventCategorySerial !=-1 ? String.valueOf(mEventCategorySerial) : null;
    // A category serial of 12 becomes the filter "12", and -1 passes null. initHeader has already
    // set mGAPageUri, which the adapter receives.
    mCursor = Event.eventsCursor(null, null, -1, cats, null, -1.0, "event.name", false);
    // create the event adapter
    EventAdapter adapter = EventAdapter.newInstance(getActivity(), mCursor, mOnItemClickListener, mGAPageUri);
    adapter.setUseDateTimeFormat(true);
    // assign it
    getListView().setAdapter(adapter);
    // set empty
    setEmptyText(getString(R.string.no_events));
    setListShown(true);
  }
  
  /**
   * Runs before the adapter is set, because older ListView versions reject headers added after
   * setAdapter.
   */
  protected void initHeader() {
    String name = mEventCategorySerial != -1 ? EventCategory.getName(mEventCategorySerial) : getString(R.string.all);
    analytics(name);
    if (Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false)) {
      // get parent category name
      String parentName = null;
      // A parent serial of 0 leaves parentName null, giving a header with no second line.
      int parentSerial = EventCategory.getParentSerial(mEventCategorySerial);
      if (parentSerial != 0) {
        parentName = EventCategory.getName(parentSerial);
      }
      getListView().addHeaderView(ViewUtil.makeListHeaderItem2Lines(getActivity(), name, parentName));
    } else {
      getListView().addHeaderView(ViewUtil.makeListHeaderItem(getActivity(), name));
    }
  }
  
  protected void analytics(String name) {
    // config GA
    mGAPageUri = Model.getPid(getActivity()) + "/" + ((Azimov_Activity) getActivity()).getAzimovTitle();
    if (mEventCategorySerial != -1) {
      mGAPageUri += "/category/" + name;
    }
  }
  
  /**
   * Click listener to item views
   */
  private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // check listener
      if (mOnEventSelectedListener != null) {
        // get serial
        int eventSerial = EventAdapter.getEventSerialFromViewTag(view);
        // open detail view
        mOnEventSelectedListener.onEventSelected(eventSerial);
      }
    }
  };

}
