package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The time slider of the schedule filter (EventsFilters_F): hours 4..27, two thumbs.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

	private static final int W = 500;

	private final List<Object[]> mChanges = new ArrayList<Object[]>();

	@Test
	public void valuesStayInTheRangeAndTheMinimumNeverPassesTheMaximum() {
		RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(4, 27, RuntimeEnvironment.getApplication());
		bar.setNotifyWhileDragging(true);
		bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void rangeSeekBarValuesChanged(Integer minValue, Integer maxValue, boolean moving) {
				mChanges.add(new Object[] { minValue, maxValue, moving });
			}
		});
		bar.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, W, bar.getMeasuredHeight());

		// values outside the slider's hours are clamped to its ends
		bar.setSelectedMinValue(2);
		bar.setSelectedMaxValue(30);
		drag(bar, 0, 0);
		assertLast(4, 27);

		// the minimum thumb stops at the maximum one
		bar.setSelectedMaxValue(10);
		drag(bar, 0, W);
		assertTrue((Boolean) mChanges.get(mChanges.size() - 2)[2]);
		assertLast(10, 10);

		// a maximum below the minimum is raised to it; from there the maximum thumb moves on
		bar.setSelectedMaxValue(5);
		drag(bar, W / 2, W);
		assertLast(10, 27);

		// the minimum thumb moved back to the start
		drag(bar, 0, 0);
		assertLast(4, 27);
	}

	private void assertLast(int min, int max) {
		Object[] last = mChanges.get(mChanges.size() - 1);
		assertEquals(min, last[0]);
		assertEquals(max, last[1]);
		assertEquals(false, last[2]);
	}

	private static void drag(View bar, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
