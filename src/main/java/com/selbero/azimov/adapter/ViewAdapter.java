package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.view.RowAdapter;

/**
 * A row adapter which can show an entire View in the list
 * 
 * 
 */
public class ViewAdapter extends RowAdapter {

  private View mLayoutView;

  /**
   * Set the layout view
   */
  public void setLayoutView(View layoutView) {
    mLayoutView = layoutView;

    // Make sure we have a cursor
    swapCursor(Database.getDB().query("SELECT 1 AS _id WHERE 1"));
  }

  /**
   * Constructor
   */
  public ViewAdapter(Context context) {
    // WHERE 0 yields an empty cursor, so nothing shows until setLayoutView is called.
    super(context, Database.getDB()
        .query("SELECT 1 AS _id WHERE 0"));
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // The same view instance is returned every time.
    return mLayoutView;
  }

  /**
   * The view is shown as given; nothing is read from the cursor.
   */
  @Override
  public void bindView(View view, Context context, Cursor cursor) {

  }

}
