/*
 * Modal month calendar that returns the picked date to its caller. The previous and next buttons
 * move CalendarView by one month and refresh the label. Touching a cell turns it into year, month
 * and day, adjusting gray cells that belong to adjacent months. It then finishes with RESULT_OK
 * and those values as extras; the month is zero-based, as in java.util.Calendar.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selbero.azimov.view.CalendarCell;
import com.selbero.azimov.view.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Modal activity to display a calendar.
 */
public class CalendarActivity extends Activity implements CalendarView.OnCellTouchListener {
	public static final String EXTRA_YEAR = "year";
	public static final String EXTRA_MONTH = "month";
	public static final String EXTRA_DAY = "day";

	/**
	 * Set in onCreate; the button handlers, the label update and onTouch all read it.
	 */
	CalendarView mView = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarview);
		mView = (CalendarView) findViewById(R.id.calendar);
		mView.setOnCellTouchListener(this);
		updateMonthLabel();
		ImageButton previous = (ImageButton) findViewById(R.id.month_prev);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mView.previousMonth();
				updateMonthLabel();
			}
		});

		ImageButton next = (ImageButton) findViewById(R.id.month_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mView.nextMonth();
				updateMonthLabel();
			}
		});
	}

	private void updateMonthLabel() {
		TextView monthView = (TextView) findViewById(R.id.month);
		// The pattern gives the full month name followed by the year.
		SimpleDateFormat mth = new SimpleDateFormat("MMMM y");
		int monthInt = mView.getMonth();
		Calendar cal = Calendar.getInstance();
		// Use the first day so short months do not roll over
		cal.set(mView.getYear(), monthInt, 1);
		String month = mth.format(cal.getTime());
		monthView.setText(month);
	}

	public void onTouch(CalendarCell cell) {
		int year = mView.getYear();
		int month = mView.getMonth();
		int day = cell.getDayOfMonth();

		// Gray cells belong to the previous or next month
		if (cell instanceof CalendarView.GrayCell) {
			// A gray day below 15 follows the shown month's end, so it belongs to the next month;
			// otherwise it trails from the previous month. Example: viewing month 11 and touching
			// gray day 3 gives month 0 of the next year.
			if (day < 15) {
				if (month == 11) {
					month = 0;
					year++;
				} else
					month++;
			} else {
				if (month == 0) {
					month = 11;
					year--;
				} else
					month--;
			}
		}

		Intent ret = new Intent();
		ret.putExtra(EXTRA_YEAR, year);
		ret.putExtra(EXTRA_MONTH, month);
		ret.putExtra(EXTRA_DAY, day);
		setResult(RESULT_OK, ret);
		finish();
	}
}
