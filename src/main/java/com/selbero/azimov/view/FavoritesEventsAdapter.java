/*
 * Shows favorite events as rows on top of EventAdapter, with setUseDateTimeFormat(true) set in the
 * constructor. newInstance lets Settings choose the concrete adapter class through the key
 * CONFIG_favorites_events_adapter_class, which defaults to this class. It finds that class's
 * four-argument constructor by reflection and calls it. If any exception is thrown along the way,
 * the stack trace is printed and a plain FavoritesEventsAdapter is built directly, so a usable
 * adapter is still returned. newView inflates favorite_event_row, caches its views in a ViewHolder
 * and attaches mItemClickListener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewWalker;

import java.lang.reflect.Constructor;

public class FavoritesEventsAdapter extends EventAdapter {
    private static final String TAG = "FavoritesEventsAdapter";

    public static FavoritesEventsAdapter newInstance(
            FragmentActivity activity, Cursor cursor,
            View.OnClickListener itemClickListener, String GAPageUri) {
        FavoritesEventsAdapter adapter = null;
        try {
            Class<?> eventAdapterClass = Util
                    .getClassFromString(Settings
                            .getString(
                                    "CONFIG_favorites_events_adapter_class",
                                    "com.selbero.azimov.view.FavoritesEventsAdapter"));
            Constructor<?> eventAdapterConstructor = eventAdapterClass
                    .getConstructor(new Class[] { FragmentActivity.class,
                            Cursor.class, View.OnClickListener.class,
                            String.class });
            // The configured class must be a FavoritesEventsAdapter or a subclass of it, and it
            // needs a public constructor taking exactly (FragmentActivity, Cursor,
            // View.OnClickListener, String). Otherwise getConstructor or the cast throws and the
            // fallback below is used.
            adapter = (FavoritesEventsAdapter) eventAdapterConstructor
                    .newInstance(activity, cursor, itemClickListener,
                            GAPageUri);
        } catch (Exception e) {
            e.printStackTrace();
            adapter = new FavoritesEventsAdapter(activity, cursor,
                    itemClickListener, GAPageUri);
        }

        return adapter;
    }

    public FavoritesEventsAdapter(FragmentActivity activity, Cursor c,
            View.OnClickListener itemClickListener, String GAPageUri) {
        super(activity, c, itemClickListener, GAPageUri);

        setUseDateTimeFormat(true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.favorite_event_row, parent,
                false);

        // view holder
        final ViewHolder holder = new ViewHolder();
        // Each view the walker visits is put into the holder under its own id.
        new ViewWalker().walk(v, new ViewWalker.ViewVisitor() {

            @Override
            public void visit(View view) {
                holder.put(view.getId(), view);
            }
        });
        // The holder is stored under a keyed tag, which leaves the view's plain tag free for other
        // use.
        v.setTag(R.id.tag_view_holder_id, holder);

        // handler
        v.setOnClickListener(mItemClickListener);

        return v;
    }

}
