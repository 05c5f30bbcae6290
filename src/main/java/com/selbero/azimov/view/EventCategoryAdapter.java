/*
 * Builds list rows for event categories from a cursor by overriding newView and bindView of
 * RowAdapter. newView inflates a one-line row with placeholder text and attaches the click
 * listener given to the constructor. bindView reads a serial from column 0 of the current cursor
 * row. A serial of -1 marks a plain row whose label comes straight from column 1. Any other serial
 * loads an EventCategory whose picture, name and event-type count are shown, and the row's tag
 * holds either -1 or that EventCategory.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Logger;

public class EventCategoryAdapter extends RowAdapter {

    private static final String TAG = "EventCategoryAdapter";

    /**
     * Every row created by newView gets this same listener.
     */
    private final View.OnClickListener item_click_listener_;

    public EventCategoryAdapter(Context context, Cursor c,
            View.OnClickListener item_click_listener) {
        super(context, c);

        item_click_listener_ = item_click_listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        try {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View v = inflater.inflate(R.layout.row_1line, parent, false);
            v.setOnClickListener(item_click_listener_);

            final TextView textview = (TextView) v.findViewById(R.id.title);
            textview.setText("Loading...");

            return v;
        } catch (Throwable e) {
            Logger.e("EventCategoryAdapter.newView()", e.toString());
        }

        return null;
    }

    @Override
    public void bindView(View view, Context ctx, Cursor c) {
        final ImageView thumbnail = (ImageView) view
                .findViewById(R.id.thumbnail);
        // Made visible on each bind, whichever branch below runs.
        thumbnail.setVisibility(View.VISIBLE);
        final TextView event_category_name = (TextView) view
                .findViewById(R.id.title);

        int serial = c.getInt(0);

        // -1 is a sentinel serial: no EventCategory is loaded, and the text in column 1 is shown
        // as it is.
        if (serial == -1) {
            view.setTag(-1);

            thumbnail.setImageResource(R.drawable.placeholder_generic);
            event_category_name.setText(c.getString(1));
        }

        else {

            final EventCategory event_category = new EventCategory(serial);
            final int nb_event_types = event_category.event_categories_types();

            view.setTag(event_category);

            // populate image view
            ImageUtil.populateImageView(ctx, thumbnail,
                    event_category.picture_url(),
                    R.drawable.placeholder_generic);

            // Example: a category named "Music" with 3 event types shows "Music (3)".
            event_category_name.setText(event_category.name() + " ("
                    + nb_event_types + ")");
        }
    }

}
