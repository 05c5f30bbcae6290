package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.view.IndexAdapter;

/**
 * Display a list of event category. The view is filtered to display a given category and its children events.
 */
public class EventType_ListABC_F extends AzimovList_F {
	
	/**
	 * Stays -1 when the arguments carry no "event_category_serial".
	 */
	private int event_category_serial=-1;
	
	/**
	 * @return The event category serial being presented by this view
	 */
	public int getSerial() {
		return event_category_serial;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// read before super, which runs initDataset
		if ((getArguments() != null) && getArguments().containsKey("event_category_serial")){
			event_category_serial = getArguments().getInt("event_category_serial");
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initDataset() {
		int topfilter_serial = -1;
		// The top filter applies only when the config flag is on; otherwise -1 is passed.
		if (Settings.getBoolean("CONFIG_enable_index_tab_top_filter", false)){
			topfilter_serial = TopFilter.getSelected(getActivity());
		}
		mCursor = Index.event_types(event_category_serial,topfilter_serial);
		CursorAdapter adapter = new IndexAdapter(
			getActivity(),
			mCursor,
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object o = view.getTag ();
					// Clicks on views whose tag is not an Index are ignored.
					if ((o != null) && (o instanceof Index)){
						Index index = (Index) o;
						Index.launchDetailsActivityFromEventTypeSerial(getActivity(),index.serial());
					}
				}
			},mGAPageUri);
		setListAdapter(adapter);
		// The activity manages the cursor's lifecycle only when the fragment is attached.
		if (getActivity() != null){
			getActivity().startManagingCursor(mCursor);
		}
	}
}
