/*
 * Top filter selector built on Tabs_F, with two modes chosen by the
 * CONFIG_enable_schedule_topfilter_selector_rollover setting. With it off, the inherited tab bar
 * is used, and tab ids map to filter serials, with tab 1 standing for serial -1 (no filter). With
 * it on, one button opens a dialog of filter names. In either mode the choice is stored in Prefs
 * under the TopFilter PREF_NAME key and broadcast. A receiver registered in initDataset and
 * unregistered in onDestroyView brings the tabs or button title in line with each broadcast. The
 * hosting activity must implement OnTopFilterChangedListener.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.TopFilter;

public class TopFilter_F extends Tabs_F {

	public static interface OnTopFilterChangedListener{
		void onTopFilterChanged();
	}
	
	private OnTopFilterChangedListener mListener;
	
	private TextView mFilterTitle;
	
	public Button topFilter_line;
	public TopFilter topFilter;
	
	/**
	 * Used for both registering and unregistering, so an override must return the same instance
	 * each time.
	 */
	protected BroadcastReceiver getReceiver(){
		return mReceiver;
	}
	
	protected String getReceiverIntentAction(){
		return "com.selbero.azimov.model.TopFilter.INTENT_URL";
	}
	
	@Override
	protected void initDataset(Bundle savedInstanceState) {
		super.initDataset(savedInstanceState);
		IntentFilter filter = new IntentFilter(getReceiverIntentAction());
		// Registered after the tabs or button are built, since onReceive updates them.
		getActivity().registerReceiver(getReceiver(), filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same setting decides initLayout's mode, so the inflated layout always matches the
        // views it looks up.
        if (!Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", Boolean.valueOf(false))) {
            return super.onCreateView(inflater, container, savedInstanceState);   
        }else {
            return inflater.inflate(R.layout.fragment_top_filters_button, container, false);
        }
	}
	
	@Override
	public void onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught so the view can still be destroyed.
        try  {
		    getActivity().unregisterReceiver(getReceiver());
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
		super.onDestroyView();
	}
	
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// update current tab or fragment here
            if (!Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false)) {
                // Tab mode maps the broadcast serial to a tab, e.g. serial 2 gives tab 3; the
                // overridden updateButtonsState also stores the serial again.
                int serial = intent.getExtras().getInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL");
                int tabId = getTabIdFromSerial(serial);
                updateButtonsState(tabId);
            } else {
                // Button mode reads the stored serial rather than the intent extras, with -1 when
                // none is stored.
                int serial = Prefs.getInstance(getActivity()).get("com.selbero.azimov.model.TopFilter.PREF_NAME", -1);
                updateTopFilterButton(serial);
                // updateLayout ignores the serial and only notifies the activity.
                updateLayout(serial);
            }
		}
	};
	
	@Override protected void initLayout() {
        if (!Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false)) {
            super.initLayout();
        }
        else {
            initTopFilterButton();
        }
	}

    private void initTopFilterButton() {
        mFilterTitle = (TextView)getView().findViewById(R.id.topfilters_title);
        topFilter_line = (Button)getView().findViewById(R.id.filter);

        topFilter_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.topfilters_title);

                final String[] topFilterNamesOrdered = TopFilter.getTopFilterNamesOrdered(getActivity(), true); // true for all the taxonomies

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        int topFilterSerial;
                        // Item 0 stands for no filter (serial -1); other items are looked up by
                        // their displayed name.
                        if (item == 0) {
                            topFilterSerial = -1;
                        } else {
                            String topFilterName = topFilterNamesOrdered[item];
                            topFilterSerial = TopFilter.getTopFilterSerialByName(getActivity(), topFilterName);
                        }

                        // Stores the selection, then broadcasts it; the receiver above then
                        // updates the title and the activity.
                        TopFilter.select(getActivity(), topFilterSerial);
                        TopFilter.broadcastChange(getActivity(), topFilterSerial);
                    }};
                builder.setItems(topFilterNamesOrdered, listener);

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Shows the stored selection at start, with -1 meaning no filter.
        updateTopFilterButton(Prefs.getInstance(getActivity()).get("com.selbero.azimov.model.TopFilter.PREF_NAME", -1));
    }

    private void updateTopFilterButton(int serial) {
        if ( serial == -1 ) {
            mFilterTitle.setText(getString(R.string.topfilter_all));
        } else {
            mFilterTitle.setText(TopFilter.getTopFilterNameBySerial(getActivity().getApplicationContext(), serial));
        }
    }

    private String formatText(String text) {
        return Settings.getBoolean("top_filter_tab_capitalize_text", Boolean.valueOf(false)) ? text.toUpperCase() : text;
    }

	@Override protected void initTabs(Bundle args) {
		// Only without arguments does it build its own bundle; arguments given by the caller are
		// passed on unchanged.
		if(args==null){//no args passed
			topFilter = new TopFilter(Prefs.getInstance(getActivity()).get("com.selbero.azimov.model.TopFilter.PREF_NAME",-1));       //getting the top_filter_serial
            args = new Bundle();
            args.putStringArray(KEY_NAMES_ARRAY, TopFilter.getTopFilterNames(getActivity(), true));
            int serial = Prefs.getInstance(getActivity()).get("com.selbero.azimov.model.TopFilter.PREF_NAME", -1);
            // The stored serial picks the default tab, e.g. serial 3 selects tab 4 and -1 selects
            // tab 1.
            int tabId = TopFilter_F.getTabIdFromSerial(serial);
            args.putInt(KEY_DEFAULT, tabId);
		}
		
		super.initTabs(args);
	}
	
	
	@Override protected void triggerListeners(int tabId) {
		super.triggerListeners(tabId);
		Activity a = getActivity();
		// Broadcasts the serial for the clicked tab together with the hosting activity's simple
		// class name.
		TopFilter.broadcastChange(a, getSerialFromTabId(tabId),a.getClass().getSimpleName());
	}
	
	/**
	 * Each state change, including the initial one from initTabs and those from broadcasts, also
	 * persists the selection.
	 */
	@Override protected void updateButtonsState(int tabId){
		super.updateButtonsState(tabId);
		updateTopFilterPreferences(tabId);
	}

	protected void updateTopFilterPreferences(int tabId) {
        // With the rollover setting on, the value is stored as given; otherwise it is converted
        // from a tab id, e.g. 1 becomes -1 and 4 becomes 3.
        int serial = tabId;
        if (!Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false)) {
            serial = getSerialFromTabId(tabId);
        }
		Prefs.getInstance(getActivity()).put("com.selbero.azimov.model.TopFilter.PREF_NAME", serial); // save the last selected top filter
	}

	public static int getTabIdFromSerial(int serial) {
		// Maps -1 to tab 1 and any other serial s to tab s + 1, e.g. 3 gives 4.
		return serial == -1 ? 1 : serial + 1;
		// top filter serial: starts at 0 whereas tab is starting at 1
		// tab is adding a first button: "ALL" displayed when no top filter set
	}
	
	public static int getSerialFromTabId(int tabId) {
		// Inverse for tab ids above 1: tab 5 gives serial 4, and tab 1 gives -1.
		return tabId == 1 ? -1 : tabId - 1;
	}
	
	public static int getSerialFromPosition(int pos){
		// Positions and serials are equal except 0, which maps to -1; e.g. position 3 gives serial
		// 3.
		return pos == 0 ? -1 : pos;
		// "ALL" taxonomy is at position 0
	}
	
	
	public static int getPositionFromSerial(int serial){
		return serial == -1 ? 0 : serial;
		// "ALL" taxonomy is at position 0
	}

	@Override
	protected void linkListener(Activity activity) {
		try {
			// Replaces the base class link, so Tabs_F's own listener stays unset and updateLayout
			// is overridden below to use this one.
			mListener = (OnTopFilterChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTopFilterChangedListener");
		}
	}
	
	/**
	 * Event listener that is fired when 
	 * the tab is changed : <b>selected top filter has been updated !</b>
	 * @param serial := serial
	 */
	@Override protected void updateLayout(int serial){
		// The argument is not used; the activity reads the new selection itself.
		mListener.onTopFilterChanged();
	}
}
