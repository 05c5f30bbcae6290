/*
 * Moves a sample session three days ahead, favourites it, opens its reminder dialog from My
 * schedule, chooses 15 minutes, and checks the single armed alarm's trigger time. It then sends
 * that alarm's PendingIntent and checks the notification AlarmReceiver posts and the Loader intent
 * it opens. Last, the same dialog adds the session to the second calendar of DeviceCalendar, and
 * the inserted row is read back. DeviceCalendar is registered under the com.android.calendar
 * authority before the backend starts; it keeps its tables in an in-memory SQLite database and
 * picks the table from the URI's first path segment.
 */
package com.selbero.azimov;

import static com.selbero.azimov.FavoritesUi.clickButton;
import static com.selbero.azimov.FavoritesUi.clickListRowWithText;
import static com.selbero.azimov.FavoritesUi.currentTab;
import static com.selbero.azimov.FavoritesUi.listRowWithText;
import static com.selbero.azimov.FavoritesUi.rowWithText;
import static com.selbero.azimov.FavoritesUi.startMySchedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reminders: from a session's row in My schedule, ReminderDialog_F sets a reminder, which arms an
 * alarm; the alarm's broadcast reaches AlarmReceiver, which posts a notification opening Loader;
 * the same dialog adds the session to the device calendar the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {

	/**
	 * Title of the sample session with serial 401, used to find its row, the notification ticker
	 * and the calendar entry.
	 */
	private static final String SESSION = "Hallway Track Feedback Clinic";

	@Test
	public void reminderArmsAnAlarmWhoseNotificationOpensTheApp_andSessionGoesToThePickedCalendar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.prepareDevice();
		// as on a fresh install: no favourites kept by an earlier test in this JVM
		Favorites.getInstance(app).clearDatabase();
		// Registered before the dialog is used, so the calendar list and the insert go to this
		// in-memory provider.
		Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// the session is still to come (reminders are offered for sessions that haven't started)
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Three days is 3 × 24 × 3600 × 1000 = 259,200,000 ms ahead; the stop time adds 45 ×
			// 60000 = 2,700,000 ms.
			long start = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
			EventDb.open(app, backend, "demo2026", "UPDATE event SET time_start = ?, time_stop = ? WHERE serial = ?",
					format.format(new Date(start)), format.format(new Date(start + 45 * 60000)), 401);
			EventFavorites.addEvent(app, 401, 0);

			Favorites_Activity mySchedule = startMySchedule();
			View row = rowWithText(currentTab(mySchedule), SESSION);
			assertNotNull(row);
			// The reminder button on the session's row opens the dialog fragment that is then
			// looked up by its "dialog" tag.
			row.findViewById(R.id.reminder).performClick();
			Host.idleUntil(() -> true, 0);
			DialogFragment reminders = (DialogFragment) mySchedule.getSupportFragmentManager().findFragmentByTag("dialog");
			assertTrue(reminders.getDialog().isShowing());

			// 15 minutes before, only this session
			clickListRowWithText(reminders.getView(), "15 minutes before");
			// The neutral button limits the choice to this session.
			clickButton(AlertDialog.BUTTON_NEUTRAL, "Only this event");

			assertEquals(15, EventFavorites.getReminder(app, 401));
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
			assertEquals(1, armed.size());
			// The trigger time is derived from the start read back through Event(401), not from
			// start above, because formatting dropped its milliseconds; 15 minutes is 900,000 ms
			// before that start.
			assertEquals(new Event(401).timeStart().getTime() - 15 * 60000, armed.get(0).getTriggerAtMs());

			// the alarm goes off: its broadcast reaches AlarmReceiver, which posts the notification
			Intent fired = shadowOf(armed.get(0).operation).getSavedIntent();
			assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
			armed.get(0).operation.send();
			Host.idleUntil(() -> true, 0);
			List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications();
			assertEquals(1, posted.size());
			assertEquals(SESSION, posted.get(0).tickerText.toString());
			Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
			assertEquals(Loader.class.getName(), opens.getComponent().getClassName());

			// add this session to the calendar the user picks
			clickListRowWithText(reminders.getView(), "Add this to calendar");
			clickButton(AlertDialog.BUTTON_NEUTRAL, "Only this event");
			AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
			// Row 1 of the picker dialog is "Work"; choosing it should write the event with
			// calendar_id 2.
			assertEquals("Work", pick.getListView().getAdapter().getItem(1).toString());
			shadowOf(pick).clickOnItem(1);
			// The dialog row changes to name the chosen calendar once the insert is done, which is
			// what this waits for.
			assertTrue(Host.idleUntil(() -> listRowWithText(reminders.getView(), "Added to calendar Work") != null, 5000));
			try (Cursor c = app.getContentResolver().query(EventFavorites.getCalendarEventContentUri(),
					new String[]{"calendar_id", "title", "dtstart"}, null, null, null)) {
				assertTrue(c.moveToFirst());
				assertEquals(2, c.getInt(0));
				assertEquals(SESSION, c.getString(1));
				// dtstart holds the same start in epoch milliseconds that the alarm was computed
				// from.
				assertEquals(new Event(401).timeStart().getTime(), c.getLong(2));
			}
		}
	}

	/** The device's calendar provider, with two calendars ("Personal" 1, "Work" 2). */
	public static class DeviceCalendar extends ContentProvider {
		/**
		 * Created in onCreate and kept for the provider's lifetime.
		 */
		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so the calendars start fresh for each
			// provider created.
			mDb = SQLiteDatabase.create(null);
			mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
			mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
					+ " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
			// Two calendars with ids 1 and 2; the test picks the second.
			mDb.execSQL("INSERT INTO calendars VALUES (1, 'Personal'), (2, 'Work')");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The table is the URI's first path segment, so queries on calendars and events reach
			// the matching table; the other arguments pass straight to SQLite.
			return mDb.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The returned URI is the request URI with the new row id appended.
			return ContentUris.withAppendedId(uri, mDb.insert(uri.getPathSegments().get(0), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return mDb.delete(uri.getPathSegments().get(0), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return mDb.update(uri.getPathSegments().get(0), values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
