/*
 * Starts the guide at What's on, steps to the previous day and records every visible text as the
 * unfiltered baseline. Filters are then opened from the first menu item three times: to choose a
 * leaf category, a sub-category from the dialog and an hour range; to move the start hour back
 * with the categories kept; and to Clear. After each Apply or Clear the What's on texts are
 * checked against the four sample sessions or against the baseline. drag moves RangeSeekBar thumbs
 * with synthetic touches, and find locates the slider in the view tree.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.GuideStart;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.view.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Filtering the schedule (EventsFilters_Activity, opened from What's on's Filters action): the
 * chosen categories and hours change what What's on lists, and clearing them restores it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ScheduleFiltersJobTest {

	@Test
	public void categoriesAndHoursCombine_clearingRestoresTheDay() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			Events_ListToday_Activity whatsOn = GuideStart.<Events_ListToday_Activity>open(GuideStart.launchApp()).get();
			View list = whatsOn.getWindow().getDecorView();
			// The previous day is where the four sample sessions used below are listed.
			whatsOn.findViewById(R.id.day_prev).performClick();
			GuideStart.settle();
			List<String> all = Host.visibleTexts(list);
			assertTrue(all.containsAll(List.of("Data Sketching Lab", "Opening Keynote",
					"Streaming Pipelines in Practice", "Offline-first Android")));

			// a leaf category is ticked; a category with sub-categories opens them in a dialog
			EventsFilters_Activity filters = openFilters(whatsOn);
			View screen = filters.getWindow().getDecorView();
			GuideStart.click(screen, "Mobile");
			GuideStart.click(screen, "Data");
			// Tapping Data, which has sub-categories, opens a dialog fragment tagged "dialog" to
			// choose among them.
			Dialog sub = ((DialogFragment) filters.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
			assertEquals("Choose in Data", org.robolectric.Shadows.shadowOf(sub).getTitle().toString());
			assertTrue(Host.visibleTexts(sub.getWindow().getDecorView()).contains("Workshops"));
			GuideStart.click(sub.getWindow().getDecorView(), "Workshops");
			GuideStart.click(sub.getWindow().getDecorView(), "Done");

			// and the hours 10:00 to 11:59
			RangeSeekBar<?> hours = find(screen, RangeSeekBar.class);
			// The start and end labels next to the slider show the chosen hours, and drag stops
			// once a label reads its target.
			drag(hours, (TextView) screen.findViewById(R.id.timeStart), "10:00 AM", true);
			drag(hours, (TextView) screen.findViewById(R.id.timeEnd), "11:59 AM", false);
			GuideStart.click(screen, "Apply");
			// Apply closes the filters screen.
			assertTrue(filters.isFinishing());

			// both apply: only the Mobile session of those hours is left
			List<String> filtered = Host.visibleTexts(list);
			assertTrue(filtered.contains("Offline-first Android"));
			assertFalse(filtered.contains("Streaming Pipelines in Practice"));
			assertFalse(filtered.contains("Data Sketching Lab"));
			assertFalse(filtered.contains("Opening Keynote"));

			// the whole day again, the categories kept: the chosen sub-category and the leaf one
			filters = openFilters(whatsOn);
			screen = filters.getWindow().getDecorView();
			// Only the start thumb is moved here, back to 12:00 AM.
			drag(find(screen, RangeSeekBar.class), (TextView) screen.findViewById(R.id.timeStart), "12:00 AM", true);
			GuideStart.click(screen, "Apply");
			List<String> categories = Host.visibleTexts(list);
			assertTrue(categories.containsAll(List.of("Data Sketching Lab", "Offline-first Android")));
			assertFalse(categories.contains("Opening Keynote"));
			assertFalse(categories.contains("Streaming Pipelines in Practice"));

			// Clear drops every filter
			filters = openFilters(whatsOn);
			GuideStart.click(filters.getWindow().getDecorView(), "Clear");
			assertTrue(filters.isFinishing());
			// Clear must give back the exact baseline: the same texts in the same order.
			assertEquals(all, Host.visibleTexts(list));
		}
	}

	private static EventsFilters_Activity openFilters(Events_ListToday_Activity whatsOn) throws Exception {
		// Menu item 0 is the Filters action; the started intent must name EventsFilters_Activity.
		GuideStart.clickMenuItem(whatsOn, 0);
		Intent intent = Host.nextStartedActivity();
		assertEquals(EventsFilters_Activity.class.getName(), intent.getComponent().getClassName());
		return GuideStart.<EventsFilters_Activity>open(intent).get();
	}

	/** Drags the slider's start (or end) thumb until its label reads the text. */
	private static void drag(View bar, TextView label, String text, boolean start) {
		int width = bar.getWidth();
		// The slider must be laid out already, or there is no range to drag over.
		assertTrue(width > 0);
		for (int i = 0; i <= width; i++) {
			// Each try presses at the thumb's end (x 0 for start, x width for end) and releases i
			// pixels inward, so every try moves one pixel further; with a width of 300 the start
			// thumb is tried at 0, 1, … 300.
			float from = start ? 0 : width, to = start ? i : width - i, y = bar.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, to, y, 0));
			// The label is read right after the release, so the first try that shows the text
			// stops the drag.
			if (text.equals(label.getText().toString())) {
				return;
			}
		}
		// Reached after width + 1 tries without a match.
		throw new AssertionError("the slider never shows " + text);
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first search in child order; returns the first view of the type, the root
		// included, already cast, or null if none is found.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
