/*
 * Binds map region cursor rows to checkable rows: the title and optional subtitle come from
 * columns found through MapRegion.PROJECTION_MAP_REGION_LIST, and a checkmark marks the region
 * whose serial matches the current one. Clicking a row broadcasts a refresh intent that carries
 * that region's serial, then passes the click on to the listener given to the constructor.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.view.RowAdapter;

/**
 * Creates the view for a single map region for select local map screen
 * 
 * 
 */
public class MapRegionAdapter extends RowAdapter {

	private final View.OnClickListener mOnItemClickListener;

	public MapRegionAdapter(Context context, Cursor c,
			View.OnClickListener onItemClickListener) {
		super(context, c);
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.row_1or2lines_checkable, parent, false);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		int serial = cursor.getInt(MapRegion.PROJECTION_MAP_REGION_LIST.index("_id"));
		
		View thumb = view.findViewById(R.id.thumbnail);
		// The layout's thumbnail is never used for regions.
		thumb.setVisibility(View.GONE);
		
		String name = cursor.getString(MapRegion.PROJECTION_MAP_REGION_LIST.index("map_region.name"));
		((TextView) view.findViewById(R.id.title)).setText(name);
		
		String subtitle = cursor.getString(MapRegion.PROJECTION_MAP_REGION_LIST.index("map_region.subtitle"));
		TextView subtitleTV = (TextView) view.findViewById(R.id.subtitle);
		// A null or empty subtitle hides the view, so the row collapses to one line.
		if (!TextUtils.isEmpty(subtitle)) {
			subtitleTV.setText(subtitle);
			subtitleTV.setVisibility(View.VISIBLE);
		} else {
			subtitleTV.setVisibility(View.GONE);
		}

		// The current serial is read again on every bind, so a rebind after the region changes
		// moves the checkmark.
		ImageButton checkmarkImageButton = (ImageButton) view.findViewById(R.id.checkmark);
		// show current map region check mark
		if (serial == MapRegion.getCurrentMapRegionSerial(context)) {
			checkmarkImageButton.setVisibility(View.VISIBLE);
			checkmarkImageButton.setImageResource(R.drawable.checkmark_regular);
		} else {
			checkmarkImageButton.setVisibility(View.GONE);
		}

		// A new listener on every bind captures this row's serial, so a recycled view never sends
		// the region it showed before.
		view.setOnClickListener(getOnItemClickListener(context, serial));
	}

	private View.OnClickListener getOnItemClickListener(final Context context, final int serial) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//send intent to update map
				Intent i = new Intent("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT");
				// The action string and extra key must match what the receiver reads; the
				// broadcast goes out before the forwarded click runs.
				i.putExtra("EXTRA_MAP_REGION_SERIAL", serial);
				context.sendBroadcast(i);

				mOnItemClickListener.onClick(view);
			}
		};
	}

}
