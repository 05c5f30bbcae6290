/*
 * Launches the app through GuideStart against the sample backend and checks the first screen's day
 * list. Tests may first publish extra config and data with GuideStart.publish, switching on the
 * calendar picker, top filters or day tabs and adding a countdown banner. After each day switch
 * GuideStart.settle runs before the visible texts are read; orders are checked with assertInOrder
 * and absences with contains.
 */
package com.selbero.azimov;

import static com.selbero.azimov.testutil.GuideStart.assertInOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.GuideStart;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.view.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What's on (Events_ListToday_Activity, the app's first screen): the selected day's events in time
 * order, switching day (buttons, popup, calendar, tabs), switching top filter, the empty state of
 * a day without events, and the countdown banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WhatsOnJobTest {

	/** An 8 x 2 PNG, the countdown banner's background */
	private static final String BANNER_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAACCAIAAADq9gq6AAAAEUlEQVR4nGOQz9+EFTHgkgAA6xEUAc2UGnUAAAAASUVORK5CYII=";

	@Test
	public void daysEventsInTimeOrder_dayButtonsAndPopupSwitchDay_emptyDayOffersAnotherDay() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// launchApp returns the intent of the first screen the app starts, checked to be
			// What's on.
			Intent first = GuideStart.launchApp();
			assertEquals(Events_ListToday_Activity.class.getName(), first.getComponent().getClassName());
			Events_ListToday_Activity whatsOn = GuideStart.<Events_ListToday_Activity>open(first).get();
			View screen = whatsOn.getWindow().getDecorView();

			// the day of the event closest to now comes first: the last one, Wednesday 13 May
			assertTrue(Host.visibleTexts(screen).contains("Wed 13 May"));
			// Each start time comes just before its session's title.
			assertInOrder(Host.visibleTexts(screen), "9:30 AM", "Query Engines Workshop", "4:00 PM", "Closing Panel");

			// the day before: time order, not serial order; a session not shown in What's on stays out
			whatsOn.findViewById(R.id.day_prev).performClick();
			GuideStart.settle();
			List<String> tuesday = Host.visibleTexts(screen);
			assertInOrder(tuesday, "Tue 12 May", "8:00 AM", "Data Sketching Lab", "9:00 AM", "Opening Keynote",
					"10:00 AM", "Streaming Pipelines in Practice", "11:00 AM", "Offline-first Android");
			// A session not meant for What's on stays out even though it is on this day.
			assertFalse(tuesday.contains("Sketching Lab: Show and Tell"));
			assertFalse(tuesday.contains("Query Engines Workshop"));

			// Monday has no events: the empty state offers to change the date
			whatsOn.findViewById(R.id.day_prev).performClick();
			GuideStart.settle();
			// The empty state shows "No events" and a "Change date" action.
			assertInOrder(Host.visibleTexts(screen), "Mon 11 May", "No events", "Change date");
			assertFalse(Host.visibleTexts(screen).contains("Opening Keynote"));

			// ...through the day popup, which lists every day of the event
			Host.findViewWithText(screen, "Change date").performClick();
			AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
			ListView days = popup.getListView();
			List<String> names = new ArrayList<String>();
			// Gathers each day's label as shown in the popup, through String.valueOf.
			for (int i = 0; i < days.getAdapter().getCount(); i++) {
				names.add(String.valueOf(days.getAdapter().getItem(i)));
			}
			// The popup lists all days of the event, including the one without events.
			assertEquals(List.of("Sunday 10 May", "Monday 11 May", "Tuesday 12 May", "Wednesday 13 May"), names);
			// Position 0 picks the first day; a null view is enough for the click.
			days.performItemClick(null, 0, 0);
			GuideStart.settle();
			assertInOrder(Host.visibleTexts(screen), "Sun 10 May", "8:00 AM", "Speakers' Breakfast");
			assertFalse(Host.visibleTexts(screen).contains("No events"));
			// On the first day there is no earlier one, so the previous button is disabled.
			assertFalse(whatsOn.findViewById(R.id.day_prev).isEnabled());
		}
	}

	@Test
	public void calendarPickerPicksTheDay_topFilterTabsNarrowTheDay() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// Turns on the calendar picker, the schedule and category top filters with footer tabs
			// and no swiping, and assigns sessions 1 to 3 to "Talks" and 100 to "Hands-on".
			GuideStart.publish("{\"config\": ["
					+ "{\"key\": \"useCalendarPicker\", \"value\": \"1\"},"
					+ "{\"key\": \"CONFIG_enable_schedule_tab_top_filter\", \"value\": \"1\"},"
					+ "{\"key\": \"useSwipingTopFilters\", \"value\": \"0\"},"
					+ "{\"key\": \"CONFIG_use_footer_tabs\", \"value\": \"1\"},"
					+ "{\"key\": \"CONFIG_enable_event_category_top_filter\", \"value\": \"1\"}],"
					+ " \"top_filter\": [{\"serial\": 1, \"name\": \"Talks\"}, {\"serial\": 2, \"name\": \"Hands-on\"}],"
					+ " \"event\": [{\"serial\": 1, \"top_filter_ref\": 1}, {\"serial\": 2, \"top_filter_ref\": 1},"
					+ " {\"serial\": 3, \"top_filter_ref\": 1}, {\"serial\": 100, \"top_filter_ref\": 2}]}");
			Events_ListToday_Activity whatsOn = GuideStart.<Events_ListToday_Activity>open(GuideStart.launchApp()).get();
			View screen = whatsOn.getWindow().getDecorView();

			// the date opens the calendar; the user goes back to May 2026 and taps the 12th
			whatsOn.findViewById(R.id.day_date_btn).performClick();
			// The date button starts the calendar for a result, which is kept to be answered
			// later.
			ShadowActivity.IntentForResult forResult = shadowOf(whatsOn).getNextStartedActivityForResult();
			assertEquals(CalendarActivity.class.getName(), forResult.intent.getComponent().getClassName());
			CalendarActivity calendar = GuideStart.<CalendarActivity>open(forResult.intent).get();
			CalendarView month = (CalendarView) calendar.findViewById(R.id.calendar);
			// Months are compared as year × 12 + month; a view one month past the target scores
			// one more, so one click back brings it there, and no clicks happen if it is already
			// there or earlier.
			while (month.getYear() * 12 + month.getMonth() > 2026 * 12 + Calendar.MAY) {
				calendar.findViewById(R.id.month_prev).performClick();
			}
			tapDay(month, 12);
			// Tapping a day sets an OK result on the calendar.
			assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
			// Hands the calendar's result back to What's on, as the framework would once the
			// calendar finishes.
			shadowOf(whatsOn).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
			GuideStart.settle();
			List<String> tuesday = Host.visibleTexts(screen);
			// The top filter tabs come before the picked day's sessions.
			assertInOrder(tuesday, "All", "Talks", "Hands-on", "8:00 AM", "Data Sketching Lab", "9:00 AM",
					"Opening Keynote", "11:00 AM", "Offline-first Android");
			// A session of the following day is not listed.
			assertFalse(tuesday.contains("Query Engines Workshop"));
			// the day header and its buttons follow the day picked
			assertTrue(tuesday.contains("Tue 12 May"));
			// Other days follow the picked one, so the next button stays enabled.
			assertTrue(whatsOn.findViewById(R.id.day_next).isEnabled());

			// the top filter keeps the day and narrows it to its sessions
			Host.findViewWithText(screen, "Hands-on").performClick();
			GuideStart.settle();
			// "Hands-on" narrows the same day to its session only.
			assertTrue(Host.visibleTexts(screen).contains("Data Sketching Lab"));
			assertFalse(Host.visibleTexts(screen).contains("Opening Keynote"));
			Host.findViewWithText(screen, "Talks").performClick();
			GuideStart.settle();
			// "Talks" shows its three sessions in time order.
			assertInOrder(Host.visibleTexts(screen), "Opening Keynote", "Streaming Pipelines in Practice",
					"Offline-first Android");
			assertFalse(Host.visibleTexts(screen).contains("Data Sketching Lab"));

			// the List action opens the categories, with their top filter tabs
			GuideStart.clickMenuItem(whatsOn, "List");
			// The List action opens the category list, whose texts include the top filter tabs and
			// the categories.
			EventCategoryList_Activity tracks = GuideStart.<EventCategoryList_Activity>open(Host.nextStartedActivity()).get();
			assertTrue(Host.visibleTexts(tracks.getWindow().getDecorView()).containsAll(List.of("Talks", "Hands-on", "Data", "Mobile")));
		}
	}

	@Test
	public void dayTabsSwitchDay_countdownBannerCountsDownOnTheDaysItCovers() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// Turns on day tabs and adds a countdown banner shown from its time_start on, with its
			// picture sent inline as base64.
			GuideStart.publish("{\"config\": [{\"key\": \"dayselector_tabs\", \"value\": \"1\"}],"
					+ " \"advertising_banners\": [{\"serial\": 100, \"ad_type\": \"countdown\", \"text\": \"Next year\","
					+ " \"time_start\": \"2026-05-12 00:00:00\", \"time_stop\": \"2099-01-01 00:00:00\","
					+ " \"countdown_endtime\": \"2099-01-01 00:00:00\", \"picture\": {\"base64\": \"" + BANNER_PNG + "\"}}]}");
			Events_ListToday_Activity whatsOn = GuideStart.<Events_ListToday_Activity>open(GuideStart.launchApp()).get();
			View screen = whatsOn.getWindow().getDecorView();

			// one tab per day, the current day's selected
			assertInOrder(Host.visibleTexts(screen), "Sunday", "Monday", "Tuesday", "Wednesday", "Query Engines Workshop");
			// The tab of the day shown is disabled, marking it as selected.
			assertFalse(Host.findViewWithText(screen, "Wednesday").isEnabled());
			TextView days = (TextView) screen.findViewById(R.id.days);
			assertNotNull(days);
			// Whole days left: milliseconds divided by 86 400 000 with integer division, so 2.5
			// days gives 2.
			long left = (java.sql.Timestamp.valueOf("2099-01-01 00:00:00").getTime() - System.currentTimeMillis()) / 86400000L;
			// The banner shows the day count followed by a colon.
			assertEquals(left + ":", days.getText().toString());

			Host.findViewWithText(screen, "Sunday").performClick();
			GuideStart.settle();
			assertTrue(Host.visibleTexts(screen).contains("Speakers' Breakfast"));
			assertFalse(Host.visibleTexts(screen).contains("Query Engines Workshop"));
			View banner = screen.findViewById(R.id.days);
			// Sunday falls before the banner's time_start, so the banner is absent or hidden.
			assertTrue(banner == null || !banner.isShown());
		}
	}

	/** Taps the day of the month shown, as a finger would (the view laid out at 700 x 600). */
	private static void tapDay(CalendarView view, int day) {
		// MonthDisplayHelper gives the day's row and column; the first day of the week is taken
		// from the default Calendar, so this assumes the view lays out its weeks the same way.
		MonthDisplayHelper month = new MonthDisplayHelper(view.getYear(), view.getMonth(),
				Calendar.getInstance().getFirstDayOfWeek());
		// Laid out at 700 × 600, each of the 7 × 6 cells is 100 × 100.
		view.layout(0, 0, 700, 600);
		// Taps the cell's centre: column 2, row 2 gives (250, 250).
		float x = (month.getColumnOf(day) + 0.5f) * 700 / 7, y = (month.getRowOf(day) + 0.5f) * 600 / 6;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point, as a finger tap would send.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
