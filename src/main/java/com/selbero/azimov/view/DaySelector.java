package com.selbero.azimov.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.CalendarActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DaySelectorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides a day selector widget.
 */
public class DaySelector   { 

    /**
     * Not a View itself; it wires click handling and text onto views found in a given layout.
     */
    public static final String TAG = DaySelector.class.getSimpleName();
    
    private Activity mActivity;
    private String[] mDaysFormatted;
    private int mSelectedDayIndex;
    
    private TextView mDayTv;
    private ImageButton mDayPrevBtn;
    private ImageButton mDayNextBtn;
    
    /**
     * @return The date format to be used in the list of dates in the day selector
     * dialog.  
     */
    public static SimpleDateFormat getDateListFormat(Context ctx) {
        // The format comes from a string resource and uses the festival time zone, so dates read
        // the same on any device zone.
        String fmt = ctx.getString(R.string.day_selector_list_date_format);
        SimpleDateFormat dateFormat = new SimpleDateFormat(fmt);
        dateFormat.setTimeZone(DateUtil.getFestivalTimeZone());
        return dateFormat;
    }
    
    /**
     * @return The date format to be used on the date button in the day selector
     * widget.  
     */
    private static SimpleDateFormat getDateButtonFormat(Context ctx) {
        String fmt = ctx.getString(R.string.day_selector_btn_date_format);
        SimpleDateFormat dateFormat = new SimpleDateFormat(fmt);
        dateFormat.setTimeZone(DateUtil.getFestivalTimeZone());
        return dateFormat;
    }
    
    /**
     * 
     * @param activity The activity that invoked the day selector
     * @param layout the inflated layout
     */
    public DaySelector (final Activity activity,
                        final View layout) {
    	
    	
    	Log.d(TAG+".time","constructor starts");
        mActivity = activity;
		// The stored index may fall outside the available dates; isDatesDataValid covers that
		// case.
		mSelectedDayIndex = DaySelectorUtil.getCurrentDayIndex();

		Log.d(TAG, "mSelectedDayIndex is: " + mSelectedDayIndex);
		
        Date[] dates = DaySelectorUtil.getAvailableDates();
        mDaysFormatted = new String[dates.length];
        // One entry per available date, in the same order, so a dialog position equals a day
        // index.
        for (int i = 0; i < dates.length;++i) {
            mDaysFormatted[i] = getDateListFormat(mActivity).format(dates[i]);
        }
        
        // Prev button
        mDayPrevBtn = (ImageButton) layout.findViewById(R.id.day_prev);
        mDayPrevBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
            	AnalyticsUtils
    			.getInstance(activity).trackEvent(Model.getPid(activity)+"/Calendar Navigation", "Next Day",null, 0);
                dec_day();
            }
        });

        // Next button
        mDayNextBtn = (ImageButton) layout.findViewById(R.id.day_next);
        mDayNextBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
            	AnalyticsUtils
    			.getInstance(activity).trackEvent(Model.getPid(activity)+"/Calendar Navigation", "Previous Day",null, 0);
                inc_day();
            }
        });

        // Date button
        LinearLayout dayBtn = 
            (LinearLayout) layout.findViewById(R.id.day_date_btn);
        dayBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
            	AnalyticsUtils
    			.getInstance(activity).trackEvent(Model.getPid(activity)+"/Calendar Navigation", "Calendar Picker",null, 0);
                show_day_selector();
            }
        });
        
        // Date text
        mDayTv = (TextView) layout.findViewById(R.id.day_date_txt);
        
        show_day();
        Log.d(TAG+".time","constructor finishes");
    }


    /**
     * Switch to the next day.
     */
    private void inc_day() {
        
        // Keeps the index at most total - 1. With 5 days it stops at 4, and with no days nothing
        // changes.
        if (DaySelectorUtil.totalNumOfDays() > 0 && 
        		mSelectedDayIndex < DaySelectorUtil.totalNumOfDays()-1) {
            mSelectedDayIndex += 1;
            show_day();
            onDayChange();
        }
    }
    
    /**
     * Switch to the previous day.
     */
    private void dec_day() {
    	
        // Keeps the index at 0 or above, and does nothing when there are no days.
        if (DaySelectorUtil.totalNumOfDays() > 0 && mSelectedDayIndex > 0) {
            mSelectedDayIndex -= 1;
            show_day();
            onDayChange();
        }
    }

    /**
     * @return true if the dates data used to set the day text are valid, false
     * otherwise.
     */
    private boolean isDatesDataValid() {
        // Valid only for 0 <= index < total, so an empty date list is always invalid.
        return mSelectedDayIndex < DaySelectorUtil.totalNumOfDays() &&
            mSelectedDayIndex >= 0 && DaySelectorUtil.totalNumOfDays() > 0;
    }
    
    /**
     * Configure the day selector to display the corect date on the selected date
     * as well as enabling/disabling the prev/next day buttons if applicable.
     */
    private boolean show_day() {
        
        boolean result = false;
        
        // An out-of-range index blanks the text and disables both buttons, so neither can move the
        // index.
        if (!isDatesDataValid()) {
            mDayTv.setText("");
            mDayPrevBtn.setEnabled(false);
            mDayNextBtn.setEnabled(false);
        }
        else {
            mDayTv.setText(
                getDateButtonFormat(mActivity).format(
                DaySelectorUtil.getAvailableDates()[mSelectedDayIndex]));
            
            // Enable the prev button only if we are not on the first day.
            mDayPrevBtn.setEnabled(mSelectedDayIndex > 0);

            // Enable the next button only if we are not on the last day.
            mDayNextBtn.
                setEnabled(mSelectedDayIndex < 
                           DaySelectorUtil.totalNumOfDays()-1);
            result = true;
        }
        
        return result;
    }
    
    /** 
     * Show the day selector dialog.
     */
    public void show_day_selector() {
    	if (Settings.getBoolean("useCalendarPicker", false)) {
    		Intent intent = new Intent(mActivity, CalendarActivity.class);
    		// The result is delivered to mActivity with request code 2. This class never sees it.
    		mActivity.startActivityForResult(intent, 2);
    	} else {
    		// With no dates the dialog is not shown at all.
    		if (mDaysFormatted != null && mDaysFormatted.length > 0) {
    			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
    					R.layout.day_row, R.id.date, mDaysFormatted);
    			new AlertDialog.Builder(mActivity).setTitle(R.string.select_a_day)
    			.setAdapter(adapter, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					// Picking the already selected day triggers no update or broadcast.
    					if (mSelectedDayIndex != id) {
    						Log.d(TAG, "switching day to index: " + id);
    						mSelectedDayIndex = id;
    						show_day();
    						onDayChange();
    					}
    				}
    			}).show();
    		}
    	}
    }
    
    /**
     * Set the selected day in the application's preferences when it changes.
     * This sort of acts as a broadcaster that the day selection has changed.
     */
    public void onDayChange() {
        // Stores the timestamp at the selected index, so the timestamp array must be index-aligned
        // with getAvailableDates.
        if (isDatesDataValid()) {
            DaySelectorUtil.setSelectedDay(mActivity, 
                    DaySelectorUtil.getAvailableDatesTimestamp()[mSelectedDayIndex]);
        }
    }
}
