/*
 * Lists notes rows from a cursor whose columns include _id, type, serial, rating and
 * event_type_category, where type is "event" or "event_type". bindView tags the row with the note
 * id. It then decides whether to show a section header by peeking at the previous cursor row.
 * Title and subtitle come from an Event or an Index loaded by serial. A RatingBar is shown
 * depending on two Settings flags.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.Logger;

public class FavoritesNotesAdapter extends RowAdapter {

    private static final String TAG = "FavoritesNotesAdapter";

    /**
     * Attached to every row inflated by newView.
     */
    private View.OnClickListener mItem_click_listener;

    public FavoritesNotesAdapter(Context context, Cursor c,
            View.OnClickListener item_click_listener) {
        super(context, c);

        mItem_click_listener = item_click_listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        try {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View v = inflater.inflate(R.layout.notes_row, parent, false);
            v.setOnClickListener(mItem_click_listener);

            final TextView textview = (TextView) v.findViewById(R.id.title);
            textview.setText("Loading...");

            return v;
        } catch (Throwable e) {
            Logger.e("FavoritesNotesAdapter.newView()", e.toString());
        }

        return null;
    }

    @Override
    public void bindView(View view, Context ctx, Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a named
        // column.
        int note_id = c.getInt(c.getColumnIndexOrThrow("_id"));
        view.setTag(note_id);

        // data
        final String type = c.getString(c.getColumnIndexOrThrow("type"));
        final int serial = c.getInt(c.getColumnIndexOrThrow("serial"));
        final float rating = c.getFloat(c.getColumnIndexOrThrow("rating"));
        final String cat = c.getString(c
                .getColumnIndexOrThrow("event_type_category"));

        // headers
        final TextView notes_header = (TextView) view
                .findViewById(R.id.notes_header);
        // The header is hidden first, so a reused row that showed a header keeps it only if this
        // row needs one too.
        notes_header.setVisibility(View.GONE);

        boolean add_hdr = false;
        // The first row always starts a section.
        if (c.isFirst()) {
            add_hdr = true;

        } else {
            // This moves the cursor to the previous row. The moveToNext below brings it back, so
            // the cursor is left on the row bindView was given.
            c.moveToPrevious();

            // A header starts wherever type changes from the previous row.
            if (!c.getString(c.getColumnIndexOrThrow("type")).equals(type)) {
                add_hdr = true;
            }

            // Between two consecutive event_type rows, a change of category also starts a header.
            // Example: with rows event, event, event_type/Food, event_type/Food, event_type/Bars,
            // headers appear on rows 1, 3 and 5.
            if (type.equals("event_type")) {
                if (c.getString(c.getColumnIndexOrThrow("type"))
                        .equals("event_type")) {
                    if (!cat.equals(c.getString(c
                            .getColumnIndexOrThrow("event_type_category")))) {
                        add_hdr = true;
                    }

                }
            }

            c.moveToNext();

        }

        if (add_hdr) {
            notes_header.setVisibility(View.VISIBLE);

            // Event sections get a header text from Settings, falling back to R.string.schedule.
            // Event_type sections use the category name as the header.
            if (type.equals("event")) {
                notes_header.setText(Settings.getString(
                        "SEMANTICS_search_event_header_M", R.string.schedule));
            }

            else if (type.equals("event_type")) {
                notes_header.setText(cat);
            }

        }

        final TextView title = (TextView) view.findViewById(R.id.title);
        final TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

        if (type.equals("event")) {
            final Event event = new Event(serial);

            title.setText(event.name());
            subtitle.setText(event.getDateTimeFormatted(ctx));
        }

        else if (type.equals("event_type")) {
            final Index index = new Index(serial);

            title.setText(index.name());
            subtitle.setText(index.getSubtitle());
        }

        // With both defaults (disable flag true, enable flag false), this branch is skipped.
        // Setting the disable flag to false, or the enable flag to true, makes the rating show.
        if (!Settings.getBoolean("CONFIG_disable_notes_star_rating", true)
                || Settings.getBoolean("CONFIG_enable_notes_favorites_rating",
                                       false)) {
            // rating
            final RatingBar ratingBar = (RatingBar) view
                    .findViewById(R.id.notesRatingBar);
            ratingBar.setVisibility(View.VISIBLE);
            // Shows the rating value read from the cursor row.
            ratingBar.setRating(rating);
        }
    }
}
