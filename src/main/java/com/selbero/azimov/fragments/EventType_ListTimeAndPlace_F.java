/*
 * Lists the dated events of one index entry, whose serial comes from the "serial" argument, and
 * scrolls the list to the first event still in the future. initDataset wraps the entry's event
 * cursor in a TimePlaceAdapter and hands the cursor to the activity to manage. Clicking a row
 * opens Venue_Activity for that event's venue. The intent passes the event serial as
 * firstEventDate and forwards previousPosition from the host activity's intent, defaulting to 0.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.selbero.azimov.Venue_Activity;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.view.TimePlaceAdapter;

import java.util.Date;

public final class EventType_ListTimeAndPlace_F extends AzimovList_F {

	public static String TAG = "EventType_ListTimeAndPlace_F";
	
	private Index index;
	/**
	 * 0 when the arguments are missing.
	 */
	public int serial;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The serial is read first, as super builds the list (initDataset) from it. With no
		// arguments the NullPointerException is logged and serial stays 0.
		try {
			serial = getArguments().getInt("serial");
		} catch (NullPointerException e) {
			Logger.e(TAG, e.getMessage());
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void initDataset() {
		index = new Index(serial);
		mCursor = index.events();
		CursorAdapter adapter = new TimePlaceAdapter(
					getActivity(), 
					mCursor, 
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// retrieve the event from the tag
							Event event = (Event) view.getTag();
							Intent intent = new Intent(view.getContext(), Venue_Activity.class);
							intent.putExtra("serial", event.venue_serial());
							int previousPosition = 0;
							// The extras come from the host activity's intent, not from this
							// fragment's arguments.
							Bundle extras = getActivity().getIntent().getExtras();
							if (extras != null && extras.containsKey("previousPosition"))
								previousPosition = extras.getInt("previousPosition");
							intent.putExtra("previousPosition",previousPosition);
							intent.putExtra("firstEventDate", event.serial());
							startActivity(intent);
						}
					});
		setListAdapter(adapter);
		
		// The loop starts before the first row, so every row is checked. With three rows where
		// only the second is in the future, it stops at position 1, and that row is selected. If
		// every row is past, moveToNext leaves the cursor at position 3, which equals the count,
		// so nothing is selected.
		if (mCursor.getCount() > 0){

			int position = 0;

			// move to the first event that is still in the future
			while(mCursor.moveToNext()){
				// Column 1 must hold an ISO datetime string.
				Date date = DateUtil.datetime_from_iso(mCursor.getString(1));
				if (date.after(new Date())){
					break;
				}
			}
			if (mCursor.getPosition() != mCursor.getCount()){
				position = mCursor.getPosition();
				setSelection(position);
			}
		}

		if (getActivity() != null){
			getActivity().startManagingCursor(mCursor);
		}
	}
}
