/*
 * Turns buttons already in the layout, with ids named tab_1, tab_2 and so on, into a tab bar
 * driven by the fragment arguments. initDataset calls initLayout, which passes the arguments to
 * initTabs. initTabs shows one button per name, sets each background and disables the default tab.
 * A click runs updateButtonsState, then updateLayout, which notifies the attached activity, then
 * triggerListeners. Tab ids are 1-based throughout.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnTabsChangedListener;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

public class Tabs_F extends Azimov_F {

	private OnTabsChangedListener mListener;
	
	public static final String KEY_NAMES_ARRAY = "KEY_NAMES_ARRAY";
	public static final String KEY_BG_ARRAY = "KEY_BG_ARRAY";
	public static final String KEY_DEFAULT = "KEY_DEFAULT";
	
	/**
	 * 1-based id of the selected tab; updated only when there are two or more tabs.
	 */
	protected int mSelectedTab = 0;
	protected int mNbTabs;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabs, container, false);
	}

	@Override
	protected void initDataset(Bundle args) {		
		initLayout();
	}

	/** Override this to change the default layout */
	protected void initLayout() {
		initTabs(getArguments());
	}

	protected void initTabs(Bundle args) {
		// Without names every button keeps the state the layout gives it.
		if (!(args != null && args.containsKey(KEY_NAMES_ARRAY))) {
			Logger.e("Tabs_F", "No array for tab names");
			return;
		}
		String[] names = args.getStringArray(KEY_NAMES_ARRAY);
		int[] bgs = null;
		if (args != null && args.containsKey(KEY_BG_ARRAY)) {
			bgs = args.getIntArray(KEY_BG_ARRAY);
		}
		// Tab 1 is the default, and a non-positive KEY_DEFAULT is ignored: 0 keeps tab 1, 3
		// selects tab_3.
		int nbDefaultTab = 1;
		if (args.containsKey(KEY_DEFAULT) && args.getInt(KEY_DEFAULT) > 0) {
			nbDefaultTab = args.getInt(KEY_DEFAULT);
		}
		mNbTabs = names.length;
		if (mNbTabs < 1)
			return;
		for (int i = 1; i <= mNbTabs; i++) {
			// Final copy so the click listener captures this tab's id.
			final int tabId = i;
			String tabName = names[i - 1];
			// Resolved by resource name, so the layout must define tab_1 through tab_N; tab id i
			// shows names[i - 1].
			Button tab = (Button)getView().findViewById(Util.getResourceId(getActivity(), "id", "tab_" + tabId));
			tab.setVisibility(View.VISIBLE);
			tab.setText(tabName);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					updateButtonsState(tabId);
                    updateLayout(tabId);
                    triggerListeners(tabId);
				}
			});
			
			// Custom backgrounds are used only when there is exactly one per tab; text colour 0 is
			// fully transparent, leaving only the background visible.
			if (bgs!=null && mNbTabs == bgs.length){
				tab.setBackgroundResource(bgs[i - 1]);
				tab.setTextColor(0);
			}else{
				setTabBg(tab,tabId);
			}
		}
		// Runs after every button is set up, so it can enable or disable all of them.
		updateButtonsState(nbDefaultTab);
	}

	/** Triggers any event dependent on tab selection */
	protected void triggerListeners(int tabId) {
		// subclass will override
	}

    /** overriden if set must be called before */
    public void setTabBg(Button tab, int tabId){
		// A lone tab is disabled outright and drawn as a centre piece.
		if (mNbTabs == 1) {
			tab.setEnabled(false);
            if (getResources().getBoolean(R.bool.topfilters_use_custom_selector)) {
                tab.setBackgroundResource(R.drawable.topfilters_custom_selector_center);
            } else {
                tab.setBackgroundResource(R.drawable.tabbar_btn_center);
            }
		} else {
            if (getResources().getBoolean(R.bool.topfilters_use_custom_selector)) {
                // Relies on initTabs calling in ascending order: tab 1 is left, every later tab is
                // right, and each tab from 3 onward turns the one before into centre, so four tabs
                // end as left, centre, centre, right.
                switch(tabId) {
                    case 1:
                        tab.setBackgroundResource(R.drawable.topfilters_custom_selector_left);
                        break;
                    case 2:
                        tab.setBackgroundResource(R.drawable.topfilters_custom_selector_right);
                        break;
                    default:
                        tab.setBackgroundResource(R.drawable.topfilters_custom_selector_right);
                        int tabIdPrevious = Util.getResourceId(getActivity(), "id", "tab_" + (tabId - 1));
                        getView().findViewById(tabIdPrevious).setBackgroundResource(R.drawable.topfilters_custom_selector_center);
                        break;
                }
            } else {
                // Only middle tabs are changed here; the first and last keep the backgrounds from
                // the layout.
                if (tabId > 2) {
                    int tabIdPrevious = Util.getResourceId(getActivity(), "id", "tab_" + (tabId - 1));
                    Button tabPrevious = (Button)getView().findViewById(tabIdPrevious);
                    tabPrevious.setBackgroundResource(R.drawable.tabbar_btn_center);
                }
            }
		}
	}

	protected void updateButtonsState(int tabId) {
		// With a single tab, setTabBg has already disabled it, so nothing changes.
		if (mNbTabs < 2)
			return;
		for (int i = 1; i <= mNbTabs; i++) {
			// The selected tab is disabled so it cannot be clicked again, and every other tab is
			// enabled.
			if (i == tabId) {
				getView().findViewById(Util.getResourceId(getActivity(), "id", "tab_" + i))
						.setEnabled(false);
				mSelectedTab = tabId;
			} else {
				getView().findViewById(Util.getResourceId(getActivity(), "id", "tab_" + i))
                        .setEnabled(true);
            }
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Linking on attach sets the listener before any click can reach updateLayout.
		linkListener(activity);
	}
	
	/** Override if need to attach a custom listener */
	protected void linkListener(Activity activity) {
		try {
			mListener = (OnTabsChangedListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the interface the activity lacks.
			throw new ClassCastException(activity.toString() + " must implement OnTabsChangedListener");
		}
	}
	
	/** Define your event listener that is fired when 
	 * the tab is changed by default. 
	 * @param tabId */
	protected void updateLayout(int tabId) {
		// Called on each click after the button states are updated and before triggerListeners.
		mListener.onTabsChanged(tabId);
	}
}
