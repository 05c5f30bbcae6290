/*
 * Binds cursor rows to a row layout that shows a venue name, an event date and time, and a
 * favourite toggle. newView inflates the layout and attaches the shared item click listener.
 * bindView then fills the row from the event whose serial is in cursor column 0, loading that
 * event and its venue on every bind. The Event is stored as the tag on both the row and the
 * favourite button, so code that handles a click can read it from the clicked view.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.Logger;

/**
 * Displays the event date and time, and the venue name
 */
public class TimePlaceAdapter extends RowAdapter {
    private static final String TAG = "TimePlaceAdapter";

    /**
     * Every inflated row shares this listener for clicks on the whole row, while the favourite
     * button gets its own listener in bindView.
     */
    private final View.OnClickListener item_click_listener_;
    private Activity mActivity;

    public TimePlaceAdapter(Activity context, final Cursor C, View.OnClickListener item_click_listener) {
        super(context, C);
        this.item_click_listener_ = item_click_listener;
        this.mActivity = context;
    }

    @Override
    public View newView(final Context context, Cursor C, ViewGroup parent) {

        View row = null;
        try {

            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.timeplace_row, parent, false);

            row.setOnClickListener(item_click_listener_);
            TextView venue_name = (TextView) row.findViewById(R.id.venue_name);
            // Placeholder text shown until bindView replaces it with the venue name.
            venue_name.setText("Loading...");


        } catch (final Throwable E) {
            // Any failure during inflation is logged, and null is returned in place of a row.
            Logger.e("TimePlaceAdapter.newView()", E.toString());
            row = null;
        }

        return row;
    }

    @Override
    public void bindView(View row, final Context context, Cursor C) {

        // Column 0 of the cursor must hold the event serial, and each bind builds a fresh Event
        // and Venue from it.
        final Event event = new Event(C.getInt(0));
        Venue venue = new Venue(event.venue_serial());

        row.setTag(event);

        TextView venue_name = (TextView) row.findViewById(R.id.venue_name);
        venue_name.setText(venue.name());

        TextView event_time = (TextView) row.findViewById(R.id.event_date);
        event_time.setText(event.getDateTimeFormatted(context));


        ImageButton favourite = (ImageButton) row.findViewById(R.id.favourite);
        favourite.setTag(event);
        favourite.setImageResource(Favorites.getDrawableResource(event.isFavorite(context)));
        // A new listener is made on each bind and captures this row's Event, so a recycled row
        // toggles the event it now shows rather than one it showed before.
        favourite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                event.invertFavorite(V.getContext());
                // The state is read again after inverting it: turning a favourite on also flickers
                // the favourite indicator and asks for a sync, while turning it off only swaps the
                // icon.
                if (event.isFavorite(context)) {
                    Favorites.flickerFavorite(mActivity);
                    ((ImageButton) V).setImageResource(R.drawable.btn_favorite_on);
                    Favorites.askForSync(context);
                } else {
                    ((ImageButton) V).setImageResource(R.drawable.btn_favorite);
                }
            }
        });
    }
}
