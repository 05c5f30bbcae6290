package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;

import com.selbero.azimov.view.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The calendar picker (CalendarView in CalendarActivity) returns the tapped day to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	private static final int W = 700, H = 600;

	@Test
	public void tappedDayIsReturned_grayDaysBelongToTheNeighbourMonths() {
		// a day of the month shown
		CalendarActivity a = open();
		CalendarView view = (CalendarView) a.findViewById(R.id.calendar);
		MonthDisplayHelper month = helper(view);
		tap(view, month.getRowOf(15), month.getColumnOf(15));
		assertPicked(a, view.getYear(), view.getMonth(), 15);

		// the last cell always shows a day of the next month; here after going forward a year
		a = open();
		view = (CalendarView) a.findViewById(R.id.calendar);
		for (int i = 0; i < 12; i++) {
			a.findViewById(R.id.month_next).performClick();
		}
		Calendar next = Calendar.getInstance();
		next.set(view.getYear(), view.getMonth(), 1);
		next.add(Calendar.MONTH, 1);
		int lastDay = helper(view).getDigitsForRow(5)[6];
		tap(view, 5, 6);
		assertPicked(a, next.get(Calendar.YEAR), next.get(Calendar.MONTH), lastDay);

		// the first cell shows a day of the previous month when the month doesn't start the week
		a = open();
		view = (CalendarView) a.findViewById(R.id.calendar);
		while (helper(view).getOffset() == 0) {
			a.findViewById(R.id.month_prev).performClick();
		}
		Calendar previous = Calendar.getInstance();
		previous.set(view.getYear(), view.getMonth(), 1);
		previous.add(Calendar.MONTH, -1);
		int firstDay = helper(view).getDigitsForRow(0)[0];
		tap(view, 0, 0);
		assertPicked(a, previous.get(Calendar.YEAR), previous.get(Calendar.MONTH), firstDay);
	}

	private static CalendarActivity open() {
		return Robolectric.buildActivity(CalendarActivity.class).setup().get();
	}

	private static MonthDisplayHelper helper(CalendarView view) {
		return new MonthDisplayHelper(view.getYear(), view.getMonth(),
				Calendar.getInstance().getFirstDayOfWeek());
	}

	/** Taps the middle of the cell of a 6 x 7 grid filling the view, at a size of W x H. */
	private static void tap(CalendarView view, int row, int column) {
		view.layout(0, 0, W, H);
		float x = (column + 0.5f) * W / 7, y = (row + 0.5f) * H / 6;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void assertPicked(Activity a, int year, int month, int day) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(year, result.getIntExtra(CalendarActivity.EXTRA_YEAR, -1));
		assertEquals(month, result.getIntExtra(CalendarActivity.EXTRA_MONTH, -1));
		assertEquals(day, result.getIntExtra(CalendarActivity.EXTRA_DAY, -1));
	}
}
