/*
 * Builds an events filter screen as a single list of stacked views in a MergeAdapter: a time-range
 * slider, proximity tabs, a friends toggle, and optional top-filter and category sections, each
 * shown only when its Settings flag is on or ShareMySchedule is enabled. Widgets write only into
 * this fragment's fields and the inherited category and top-filter state. saveFilters compares
 * each of these with the stored preference, persists only the ones that differ, and sends one
 * data-changed broadcast if any did. In dialog mode every widget change calls saveFilters at once;
 * clearFilters resets all stored filters, and the static helpers report whether any filter is
 * available or active.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Price;
import com.selbero.azimov.model.Proximity;
import com.selbero.azimov.model.TimeFilter;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.HorizontalTabsView;
import com.selbero.azimov.view.RangeSeekBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventsFilters_F extends Filters_F {

	/**
	 * Pending hour range from the slider; the listener wraps values back into 0–23 before storing
	 * them here, and saveFilters compares them with TimeFilter's stored values.
	 */
	private int mStartTime;
	private int mEndTime;
	/**
	 * Pending checkmark state, persisted through ShareMySchedule only by saveFilters.
	 */
	private boolean mFriendsFilterIsOn;
	/**
	 * Tag of the selected proximity tab, which is the distance itself, or -1 for the "all" tab.
	 */
	private int mProximity;
	
	@Override
	protected void initDataset() {
		MergeAdapter adapter = new MergeAdapter();
		
		// A dialog shows the title in its own title bar; otherwise the title becomes the first row
		// of the list.
		if (isDialog()) {
			getDialog().setTitle(R.string.eventsfilters_title);
		} else {
			View top_label = ViewUtil.makeListLabelItem(getActivity(), R.string.eventsfilters_title, android.graphics.Color.BLACK, 20);
			adapter.addView(top_label);
		}
		
		initTimeSlider(adapter);
		// Spacer rows are added even when the section above returned without adding anything.
		adapter.addView(ViewUtil.makeEmptyListViewItem(getActivity(), 5));
		
		initProximityTabs(adapter);
		adapter.addView(ViewUtil.makeEmptyListViewItem(getActivity(), 5));
		
		initFriends(adapter);
		adapter.addView(ViewUtil.makeEmptyListViewItem(getActivity(), 5));
		
		Boolean topFilterEnabled = Settings.getBoolean("CONFIG_filter_screen_filter_top_filter",false); 
		if ( topFilterEnabled ){
			initTopFilterTabs(adapter, true);
		}
		// The categories header is added here only when the top-filter section is absent.
		if ( Settings.getBoolean("CONFIG_filter_screen_filter_categories",false) ){
			if ( !topFilterEnabled ){
				initCategoriesHeader(adapter);
			}
			// The stored selection must be loaded before initCategories so the list starts from
			// the saved state.
			setCategories( getCategoriesSelectedFromPreferences() );
			initCategories(adapter, -1);
		}
		
		View bottomPadding = ViewUtil.makeEmptyListViewItem(getActivity(), 100);
		adapter.addView( bottomPadding );
		
		setListAdapter(adapter);
	}

	private void initTimeSlider(MergeAdapter adapter) {
		if ( !Settings.getBoolean("CONFIG_filter_screen_filter_time_slider",false) ){
			//if time slider is not being used to filter events. display nothing and return.
			return;
		}
		
		View label = ViewUtil.makeSectionHeaderItem(getActivity(), R.string.eventsfilters_time);
		adapter.addView(label);
		
		View v = getActivity().getLayoutInflater().inflate(R.layout.time_slider_layout, null, false);
		LinearLayout container = (LinearLayout)v.findViewById(R.id.sliderContainer);

		final TextView mStartTimeTV = (TextView) v.findViewById(R.id.timeStart);
		final TextView mEndTimeTV = (TextView) v.findViewById(R.id.timeEnd);
		

		// The offset shifts the slider's range so it can start later than midnight: with an offset
		// of 4 the range is 4..27, and hours 0–3 sit at the right end as 24–27.
		int mTimesliderHourOffset = TimeFilter.offset(getActivity());
		Integer sliderMinRange = 0+mTimesliderHourOffset;
		Integer sliderMaxRange = 23+mTimesliderHourOffset;
		RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(sliderMinRange, sliderMaxRange, getActivity());
		
        // Listener calls arrive during the drag, so the labels update live.
        seekBar.setNotifyWhileDragging(true);
        
        final boolean is24Hour;
        if (Settings.getBoolean("CONFIG_force_time_24_hours", false)) {  
        	is24Hour = true;
        } else {
        	is24Hour = DateFormat.is24HourFormat(getActivity());
        }

        
        mStartTime = TimeFilter.getStartTime(getActivity());
        // Stored hours below the offset are moved into the shifted range, e.g. a start of 2 with
        // offset 4 becomes 26.
        seekBar.setSelectedMinValue (mStartTime < mTimesliderHourOffset ? mStartTime + 24 : mStartTime);
        mEndTime = TimeFilter.getEndTime(getActivity());
        seekBar.setSelectedMaxValue (mEndTime < mTimesliderHourOffset ? mEndTime + 24 : mEndTime);
        
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void rangeSeekBarValuesChanged(Integer minValue, Integer maxValue, boolean moving) {
					
				// List scrolling is turned off while a thumb is being dragged and turned back on
				// when it is released.
				if (moving) {  
					getListView().setScrollEnabled(false);
				} 
				else {
					getListView().setScrollEnabled(true);
				}
					
				// Undoes the shift from initialization, e.g. 26 becomes 2, so the fields always
				// hold 0–23.
				if (minValue >= 24) { minValue = minValue % 24; } 
				if (maxValue >= 24) { maxValue = maxValue % 24; } 
				
				mStartTime = (Integer)minValue;
				mEndTime =  (Integer)maxValue; 
				
				displayTimeRange ( mStartTime, mEndTime, 
						is24Hour, mStartTimeTV, mEndTimeTV);
				
				// In dialog mode there is no separate apply step, so each change is persisted
				// immediately.
				if ( isDialog() ){
					saveFilters();
				}
			}
		});

        // Sets the labels once for the stored range, before any drag has happened.
        displayTimeRange ( mStartTime, mEndTime, 
				is24Hour, mStartTimeTV, mEndTimeTV);
        
        container.addView(seekBar);
		adapter.addView(v);
	}
	
	private void displayTimeRange(int startTime, int endTime, boolean is24Hour, 
			TextView mStartTimeTV, TextView mEndTimeTV){
		String tmpStartTime;
		String tmpEndTime;
        // A start of 4 together with an end of 3 is shown as a full day: an empty start label and
        // "all day" as the end label.
        if (startTime==4 && endTime==3) {
        	tmpStartTime = "";
        	// Without an attached activity there are no resources, so fixed English text is used
        	// instead.
        	if(getActivity()== null){
        		tmpEndTime = "All Day";
        	} else {
        		tmpEndTime = getActivity().getString(R.string.all_day);
        	}
        	 
        } else {
        	// A start of 4 alone is labelled "early morning"; any other start hour is formatted as
        	// the top of the hour.
        	if (startTime==4) {
            	if(getActivity()==null) {
            		tmpStartTime = "Early morning";
            	} else {
            		tmpStartTime = getActivity().getString(R.string.early_morning);
            	}
        	} else {
        		tmpStartTime = formatHour ( startTime, ":00", is24Hour);
        	}
   				// An end of 3 is labelled "end of day"; any other end hour shows the last minute
   				// of that hour, e.g. 17 gives "17:59" or "05:59 PM".
   				if (endTime==3) {
   					if(getActivity()== null){
   	            		tmpEndTime = "End of Day";
   	            	} else {
   	            		tmpEndTime = getActivity().getString(R.string.end_of_day);
   	            	}
   	        	} else {
   	        		tmpEndTime = formatHour ( endTime, ":59", is24Hour);
   	    		}
        	}
        mStartTimeTV.setText(tmpStartTime);
        mEndTimeTV.setText(tmpEndTime);
	}
	
	/**
	 * Parses the hour number into a Date with pattern "H", then reformats it as HH or hh plus the
	 * given minute text, adding the AM/PM marker in 12-hour mode.
	 */
	private static String formatHour(int mStartTime,String minutePadding,boolean is24Hour) {
		String timeFormatted = null;
		   try {
		        // Parsing uses Locale.US, while the output formats use the default locale, so the
		        // AM/PM marker follows the device language.
		        SimpleDateFormat df = new SimpleDateFormat( "H", Locale.US);
		        Date date = df.parse(Integer.toString(mStartTime));
		        SimpleDateFormat outputFormat;
		        if (is24Hour) {
		        	outputFormat = new SimpleDateFormat("HH" + minutePadding);
		        } else {
		        	outputFormat = new SimpleDateFormat("hh" + minutePadding +" a");	
		        }
		      timeFormatted = outputFormat.format(date);
		    }  catch (ParseException e) {
		        e.printStackTrace();
		    } finally {
		        // If parsing failed, falls back to the raw number plus the padding, e.g. 7 and
		        // ":00" give "7:00".
		        if (timeFormatted == null) {
		        	timeFormatted = mStartTime + minutePadding;
		        }
		    }
		   return timeFormatted;
	}
	
	protected void initProximityTabs(MergeAdapter adapter) {
		if ( !Settings.getBoolean("CONFIG_filter_screen_filter_distance",false) ){
			//if proximity tabs aren't used. display nothing and return.
			return;
		}
		
		View label = ViewUtil.makeSectionHeaderItem(getActivity(), R.string.eventsfilters_proximity);
		adapter.addView(label);
		
		HorizontalTabsView tabsView = new HorizontalTabsView(getActivity());
		
		// Each tab's tag is its distance, so selecting a tab stores that distance directly.
		tabsView.setOnTabSelectedListener(new HorizontalTabsView.OnTabSelectedListener() {
			
			@Override
			public void onTabSelected(View view, int tag) {
				mProximity = tag;
				if ( isDialog() ){
					saveFilters();
				}
			}
			
		});
		
		// The stored selection is read before the tabs are added so the matching tab can be
		// preselected.
		mProximity = Proximity.getSelected(getActivity());
		ArrayList<Integer> pList = Proximity.distances();
		for (Integer proximity : pList) {
			String tabName;
			if (proximity == -1) {
				tabName = getActivity().getString(R.string.all);
			} else if (LocationUtil.useMiles()) {
				// The miles label uses a plural resource with the distance as the quantity;
				// kilometres use a plain formatted string.
				tabName = getActivity().getResources().getQuantityString(R.plurals.x_mi, proximity, proximity);
			} else {
				tabName = getActivity().getString(R.string.x_km, proximity);
			}
			
			tabsView.addTextTab(proximity, tabName, proximity == mProximity);
		}
		
		adapter.addView(tabsView);
	}
	
	
	protected void initFriends(MergeAdapter adapter) {
		if (!ShareMySchedule.isEnabled(getActivity())) return;
		
		View label = ViewUtil.makeSectionHeaderItem(getActivity(), R.string.eventsfilters_friends);
		adapter.addView(label);
		
		LinearLayout container = new LinearLayout(getActivity());
		container.setOrientation(LinearLayout.HORIZONTAL);
		// One horizontal row: the description gets weight 1 and fills the width, and the checkmark
		// sits at the right, centred vertically.
		container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		TextView descr = new TextView(getActivity());
		descr.setText(R.string.eventsfilters_friends_descr);
		descr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		int pad = Util.dpToPixel(getActivity(), 10);
		descr.setPadding(pad, pad, pad, pad);
		container.addView(descr, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		ImageButton checkmark = (ImageButton) getActivity().getLayoutInflater().inflate(R.layout.checkmark, null);
		// The field starts from the stored filter so that isFriendsChanged reports false until the
		// user taps.
		mFriendsFilterIsOn = ShareMySchedule.isFilterOn(getActivity());
		checkmark.setSelected(mFriendsFilterIsOn);
		
		checkmark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the field and mirrors it in the button's selected state.
				mFriendsFilterIsOn = !mFriendsFilterIsOn;
				v.setSelected(mFriendsFilterIsOn);
				if ( isDialog() ){
					saveFilters();
				} 
			}
			
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		
		container.addView(checkmark, lp);
		
		adapter.addView(container);
		
	}
	
	@Override
	protected SqlCursorLoader getCategoriesCursorLoader(int categorySerial) {
		// Current category ids are joined with commas and passed along with the top filter and the
		// requested serial.
		String categoriesSaved = ArrayUtil.joinArrayList(getCategories(), ",");
	    return EventCategory.eventCategoriesCursorLoader(getActivity(), getTopFilter(), categorySerial, categoriesSaved, false);
	}
	
	@Override
	protected String getCategoriesType(){
		return "event";
	}
	
	@Override
	protected ArrayList<Integer> getCategoriesSelectedFromPreferences(){
		return EventCategory.getSelected(getActivity());
	}
	
	
	private boolean isTimeSliderChanged( Context context ){
		// Reports false whenever the slider is disabled, so saveFilters never writes times the
		// user could not have edited.
		return Settings.getBoolean("CONFIG_filter_screen_filter_time_slider",false)
				&& (mStartTime != TimeFilter.getStartTime(context)
				|| mEndTime != TimeFilter.getEndTime(context));
	}
	
	private boolean isProximityChanged( Context context ){
		return Settings.getBoolean("CONFIG_filter_screen_filter_distance",false)
				&& Proximity.getSelected( context ) != mProximity;
	}
	
	private boolean isFriendsChanged( Context context ){
		// Reports false while sharing is disabled, so the stored friends filter is then left
		// untouched.
		return ShareMySchedule.isEnabled( context )
			&& ShareMySchedule.isFilterOn(context) != mFriendsFilterIsOn;
	}
	
	@Override
	protected boolean haveCategoriesChanged( Context context ){
		// Compares comma-joined strings, so the same ids in a different order count as a change.
		return Settings.getBoolean("CONFIG_filter_screen_filter_categories",false) &&
				!ArrayUtil.joinArrayList(this.getCategories()	, ",").equals(
				ArrayUtil.joinArrayList(EventCategory.getSelected(context), ","));
	}
	
	/**
	 * @return True if any of the filters contained in this fragment have changed since its creation
	 */
	@Override
	public boolean haveFiltersChanged() {
		Context context = getActivity();
		// Stops at the first changed filter because of short-circuit evaluation.
		boolean changed = isTimeSliderChanged( context ) ||
						  isProximityChanged( context ) ||
						  isFriendsChanged( context ) ||
						  haveTopFiltersChanged ( context ) ||
						  haveCategoriesChanged ( context );
		
		return changed;
	}

	@Override
	public void saveFilters() {
		Context context = getActivity();
		// Each changed filter is persisted on its own, but the list is told to reload only once,
		// at the end.
		boolean listShouldChange = false;

		if ( isTimeSliderChanged( context )) {
			TimeFilter.setStartTime(context, mStartTime);
			TimeFilter.setEndTime(context, mEndTime);
			listShouldChange = true;
		}

		if ( isProximityChanged( context )) {
			Proximity.select(context, mProximity);
			listShouldChange = true;
		}

		if ( isFriendsChanged( context )) {
			ShareMySchedule.setFilter(context, mFriendsFilterIsOn);
			listShouldChange = true;
		}
		
		if ( haveTopFiltersChanged(context) ) {
			// The top filter is also announced through its own broadcast, tagged with this class's
			// simple name as the sender.
			TopFilter.select(context, getTopFilter() );
			TopFilter.broadcastChange(context, getTopFilter(), getClass().getSimpleName());
			listShouldChange = true;
		}

		if ( haveCategoriesChanged(context) ) {
			EventCategory.setSelected(context, getCategories());
			listShouldChange = true;
		}
		
		if (listShouldChange) {
			sendDataChangedBroadcast();
		}
	}
	
	
	@Override
	public void clearFilters() {
		Context context = getActivity();
		// Resets every stored filter regardless of the config flags, including price, which this
		// screen has no widget for, and always broadcasts.
		TopFilter.select(context, -1);
		TopFilter.broadcastChange(context, -1, this.getClass().getSimpleName());
		Proximity.select(context, -1);
		ShareMySchedule.setFilter(context, false);
		Price.select(context, -1);
		EventCategory.clearSelection(context);
		// Time is reset to TimeFilter's defaults rather than to fixed hours.
		TimeFilter.setStartTime(context, TimeFilter.getDefaultStartTime(context));
		TimeFilter.setEndTime(context, TimeFilter.getDefaultEndTime(context));
		
		sendDataChangedBroadcast();	
	}
	
	public static boolean isEventsFilterSet(Context context) {
		// True when any enabled filter differs from its neutral value: -1 for the selections, a
		// non-empty category list, or a start hour other than the midnight_hour resource or an end
		// hour other than the default.
		return (Settings.getBoolean("CONFIG_filter_screen_filter_top_filter",false)&& 
				TopFilter.getSelected(context) != -1) ||
				(Settings.getBoolean("CONFIG_filter_screen_filter_price",false)&& 
				Price.getSelected(context) != -1) ||
				(Settings.getBoolean("CONFIG_filter_screen_filter_distance",false)&& 
				Proximity.getSelected(context) != -1) ||
				(ShareMySchedule.isEnabled(context) && ShareMySchedule.isFilterOn(context)) ||
				(Settings.getBoolean("CONFIG_filter_screen_filter_time_slider",false)&& 
				( TimeFilter.getStartTime(context) != context.getResources().getInteger(R.integer.midnight_hour)
					|| TimeFilter.getEndTime(context) != TimeFilter.getDefaultEndTime(context))) ||
				(Settings.getBoolean("CONFIG_filter_screen_filter_categories",false)&& 
				EventCategory.getSelected(context).size() > 0);
	}
	
	public static boolean hasEventFilter(Context context) {
		// True when at least one filter section would be shown on this screen, whatever its
		// current value.
		return Settings.getBoolean("CONFIG_filter_screen_filter_top_filter",false) ||
				Settings.getBoolean("CONFIG_filter_screen_filter_price",false) ||
				Settings.getBoolean("CONFIG_filter_screen_filter_distance",false) ||
				ShareMySchedule.isEnabled(context) ||
				Settings.getBoolean("CONFIG_filter_screen_filter_time_slider",false) ||
				Settings.getBoolean("CONFIG_filter_screen_filter_categories",false);
	}
	
	@Override
	public void sendDataChangedBroadcast() {
		// The same fixed action string is used for every change, so receivers cannot tell which
		// filter changed.
		getActivity().sendBroadcast(new Intent("com.selbero.azimov.Events_ListToday_Activity.INTENT_ACTION_URI"));
	}


}
