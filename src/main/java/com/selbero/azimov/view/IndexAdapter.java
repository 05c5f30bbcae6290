/*
 * Binds index rows from a cursor. Each row shows a thumbnail, a name, a category header on the
 * first row only, and a summary of the index's events. newView inflates the row and attaches the
 * shared click listener. bindView fills the row, tags it with its Index and the analytics page
 * URI, and sets up the favourite button.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtil;

public class IndexAdapter extends RowAdapter {
  private static final String TAG = "IndexAdapter";

  private final View.OnClickListener item_click_listener_;
  private boolean mShowEndDate;
  private FragmentActivity mActivity;
  private String mGAPageUri;

  public IndexAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener item_click_listener, String GAPageUri) {
    super(activity, cursor);
    item_click_listener_ = item_click_listener;
    mActivity = activity;
    // Read once at construction, so changing the setting later does not affect an existing
    // adapter.
    mShowEndDate = Settings.getBoolean("CONFIG_start_stop_time_display", false);
    mGAPageUri = GAPageUri;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    View view = null;

    try {
      LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(R.layout.index_row, parent, false);

      // click on anything will navigate into the selected index
      view.setOnClickListener(item_click_listener_);

      // a simple loading screen
      TextView name = (TextView) view.findViewById(R.id.name);
      // Placeholder text that stays until bindView sets the real name.
      name.setText("Loading...");
    } catch (Throwable e) {
      // Any failure while inflating is logged, and null is returned instead of a view.
      Logger.e("IndexAdapter.newView()", e.toString());
      view = null;
    }

    return view;
  }

  @Override
  public void bindView(View view, Context ctx, Cursor cursor) {
    // Column 0 holds the index serial. The Index built from it becomes the view's plain tag.
    Index        index      = new Index(cursor.getInt(0));
    ImageView    thumbnail  = (ImageView) view.findViewById(R.id.thumbnail);
    TextView     name       = (TextView) view.findViewById(R.id.name);
    TextView     shows      = (TextView) view.findViewById(R.id.shows);
    TextView event_type_header = (TextView) view.findViewById(R.id.event_type_header);

    /* add the row object to the row view */
    view.setTag(index);

    thumbnail.setVisibility(ImageView.VISIBLE);

    ImageUtil.populateImageView(ctx, thumbnail, index.picture_url(), R.drawable.placeholder_generic_index);
    // cursor may not have event_category_id and event_category_name
    if (cursor.isFirst() && cursor.getColumnCount() > 1) {
      // The header appears only on the first row and only when the cursor has a second column.
      // That column is read as the event category serial, and the name is indented by four spaces.
      event_type_header.setVisibility(View.VISIBLE);
      int event_category_serial = cursor.getInt(1);
      EventCategory ec = new EventCategory(event_category_serial);
      event_type_header.setText("    " + ec.name());
    } else {
      // dont show header if not first_row
      event_type_header.setVisibility(View.GONE);
    }
    name.setText(index.name());

    int nbEvents = index.eventCount();
    if (nbEvents == 0) {
      // With zero events the summary line is hidden.
      shows.setVisibility(View.GONE);
    } else if (nbEvents >= 1) {
      // The first event's start time is formatted as date and time in the festival time zone.
      String date = index.eventTimeStartFirst();

      String show_text = DateUtil.getCustomDatetimeFormat(mContext, DateUtil.getFestivalTimeZone()).format(DateUtil.datetime_from_iso(date));
      // With the end-time setting on, only the time of the first event's end is appended, giving
      // "start - end".
      if (mShowEndDate) {
        String date_end = index.eventTimeStopFirst();
        show_text = show_text + " - " + DateUtil.getCustomTimeFormat(mContext, DateUtil.getFestivalTimeZone()).format(DateUtil.datetime_from_iso(date_end));
      }

      // Several events add the count in front. For 3 events the text becomes the fmt_x_events
      // string for 3, then ", first: " and the first event's time.
      if (nbEvents > 1) show_text = ctx.getString(R.string.fmt_x_events, nbEvents) + ", first: " + show_text;

      shows.setText(show_text);
      shows.setVisibility(View.VISIBLE);
    }

    /* Set GA page name to open on click */
    view.setTag(R.id.tag_GA_page_uri, mGAPageUri);

    // The favourite button state is set up by ViewUtil from the row's Index and the activity.
    ViewUtil.configureFavButton(view, index, mActivity);
  }
}
