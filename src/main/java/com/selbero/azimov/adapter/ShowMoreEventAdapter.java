/*
 * Event list adapter that, while collapsed, shows the first three cursor rows and then a "show
 * more" row which expands the list in place when clicked. getCount reports three plus one while
 * isShowMoreVisible holds, and getView puts the extra row at position three, passing the other
 * positions to EventAdapter. newInstance picks the concrete adapter class by name from Settings
 * through reflection, so a configured subclass can replace this one. Rows from newView carry their
 * layout id so recycled show_more views are not rebound as event rows.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.EventAdapter;

import java.lang.reflect.Constructor;

/**
 * Shows n rows and a "show more" option at the bottom to show more rows, until the adapter is not
 * collapsed, the "show more" item is shown in the adapter.
 */
public class ShowMoreEventAdapter extends EventAdapter {

  private boolean mExpanded;
  /**
   * Value tagged on each event row; getView compares a recycled view's tag against it before
   * reuse.
   */
  private final int mLayoutResId = R.layout.event_row;
  private int mMaxCountWhenCollapsed = 3;

  public ShowMoreEventAdapter(FragmentActivity activity, Cursor cursor,
      View.OnClickListener clickListener, String GAPageUri) {
    super(activity, cursor, clickListener, GAPageUri);
  }

  public static ShowMoreEventAdapter newInstance(FragmentActivity activity, Cursor cursor,
      View.OnClickListener clickListener, String GAPageUri) {
    ShowMoreEventAdapter adapter = null;
    try {
      // The named class must be a ShowMoreEventAdapter with a public constructor taking
      // FragmentActivity, Cursor, OnClickListener and String, in that order.
      Class<?> eventAdapterClass = Util.getClassFromString(Settings.getString(
          "CONFIG_show_more_events_adapter_class", "com.selbero.azimov.view.ShowMoreEventAdapter"));
      Constructor<?> eventAdapterConstructor = eventAdapterClass.getConstructor(FragmentActivity.class,
          Cursor.class, View.OnClickListener.class, String.class);
      adapter = (ShowMoreEventAdapter) eventAdapterConstructor
          .newInstance(activity, cursor, clickListener, GAPageUri);
    } catch (Exception e) {
      e.printStackTrace();
      adapter = new ShowMoreEventAdapter(activity, cursor, clickListener, GAPageUri);
    }
    return adapter;
  }

  public void setExpanded(boolean expanded) {
    mExpanded = expanded;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View result;
    if (isShowMoreVisible() && position == mMaxCountWhenCollapsed) {
      Context c = parent.getContext();
      LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      result = inflater.inflate(R.layout.show_more, parent, false);

      TextView title = (TextView) result.findViewById(R.id.title);
      title.setText(c.getString(R.string.show_more_items, (getCursor().getCount() - mMaxCountWhenCollapsed)));

      result.setOnClickListener(new View.OnClickListener() {

        public void onClick(View view) {
          // Expansion is always in place here: with 8 events the list grows from 4 rows to 8.
          mExpanded = true;

          notifyDataSetChanged();
        }
      });
    } else {

      // A recycled show_more row lacks the layout tag, so it is discarded and EventAdapter
      // inflates a new event row.
      convertView = (convertView != null && !Integer.valueOf(mLayoutResId).equals(convertView.getTag(R.id.tag_layout_id))) ? null
          : convertView;

      result = super.getView(position, convertView, parent);
    }

    return result;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    View view = super.newView(context, cursor, parent);
    view.setTag(R.id.tag_layout_id, Integer.valueOf(mLayoutResId));

    return view;
  }

  @Override
  public int getCount() {
    return isShowMoreVisible() ? mMaxCountWhenCollapsed + 1 : super.getCount();
  }

  private boolean isShowMoreVisible() {
    Cursor cursor = getCursor();
    // With a cap of 3, exactly 3 cursor rows show no show-more row; 4 rows show 3 events plus a
    // show-more row titled with 1.
    return !mExpanded && cursor != null && mMaxCountWhenCollapsed < cursor.getCount();
  }
}
