/*
 * Supplies the event-category table name, placeholder icon and cursor loader to the category list
 * base class.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.R;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Event category list fragment.
 * 
 */
public class EventCategoryList_F extends AbsCategoryList_F {
  
  @Override
  protected String getTableName() {
    return "event_category";
  }
  
  @Override
  protected int getDefaultIcon() {
    return R.drawable.placeholder_generic_event;
  }
  
  @Override
  protected SqlCursorLoader getCursorLoader(int sourse, int selectedCategory, String tags, boolean allVenuesHasTags) {
    // Forwards all filters unchanged, with the fragment's activity as loader context.
    return EventCategory.eventCategoriesCursorLoader(getActivity(), sourse, selectedCategory, tags, allVenuesHasTags);
  }

}
