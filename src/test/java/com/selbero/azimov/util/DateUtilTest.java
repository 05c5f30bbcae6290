/*
 * Tests DateUtil's conversions between Date instants and stored UTC text, its ISO 8601 parsing
 * with zone offsets, and the formats and day arithmetic that follow the festival zone and formats
 * read from a settings table. The device default is set to Asia/Tokyo and US English, so a result
 * that matched UTC or New York only because of the device zone would fail. setUp and tearDown save
 * and restore these JVM-wide defaults and call DateUtil.refreshTimeZoneCache around them.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Runs on the plain Android Application, so no app start-up code runs before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilTest {

	/** 2026-05-12 09:00:00 UTC */
	private static final Date NINE_UTC = new Date(1778576400000L);

	/**
	 * Default zone and locale are process-wide, so they are kept here and put back in tearDown for
	 * later tests.
	 */
	private TimeZone savedZone;
	private Locale savedLocale;
	private Context ctx;

	@Before
	public void setUp() {
		savedZone = TimeZone.getDefault();
		savedLocale = Locale.getDefault();
		// the device is elsewhere than UTC and the festival
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// US English fixes the month and weekday names the tests expect, such as "May" and "Tue".
		Locale.setDefault(Locale.US);
		ctx = RuntimeEnvironment.getApplication();
		Settings.initialize(ctx);
		DateUtil.refreshTimeZoneCache();
	}

	@After
	public void tearDown() {
		DateUtil.refreshTimeZoneCache();
		TimeZone.setDefault(savedZone);
		Locale.setDefault(savedLocale);
	}

	@Test
	public void storedDatetimesAreUtcTextThatSqliteReads() {
		String stored = DateUtil.getDatetimeAsUtcIsoString(NINE_UTC);
		assertEquals("2026-05-12 09:00:00", stored);
		// Every parse here is read as UTC, not as the Tokyo default.
		assertEquals(NINE_UTC, DateUtil.datetime_from_iso(stored));
		assertEquals(NINE_UTC, DateUtil.datetime_from_iso("2026-05-12T09:00:00"));
		assertEquals(NINE_UTC, DateUtil.datetime_from_iso("2026-05-12 09:00"));
		// A date alone gives 00:00 UTC: 1778544000000 is 32,400,000 ms (9 h) before NINE_UTC.
		assertEquals(new Date(1778544000000L), DateUtil.datetime_from_iso("2026-05-12"));
		assertNull(DateUtil.datetime_from_iso("next tuesday"));
		assertNull(DateUtil.datetime_from_iso(null));

		// SQLite reads the text as the same instant, and CURRENT_TIMESTAMP is in the same form
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// strftime('%s') turns the stored text into Unix seconds, which is compared with the
		// milliseconds divided by 1000.
		Cursor c = db.rawQuery("SELECT strftime('%s', ?), CURRENT_TIMESTAMP", new String[] { stored });
		c.moveToFirst();
		assertEquals(NINE_UTC.getTime() / 1000, c.getLong(0));
		long now = DateUtil.datetime_from_iso(c.getString(1)).getTime();
		// Allows 5000 ms between SQLite's clock reading and this check.
		assertEquals(System.currentTimeMillis(), now, 5000);
		c.close();
		db.close();
	}

	@Test
	public void iso8601WithZonesForTheFavouritesSync() {
		String sent = DateUtil.ISO8601_DATETIME_FORMAT.format(NINE_UTC);
		assertEquals("2026-05-12T09:00:00+0000", sent);
		assertEquals(NINE_UTC, DateUtil.datetimeFromIso8601(sent));
		// 10:00 at +01:00 less 1 h, and 04:00 at -0500 plus 5 h, both give 09:00 UTC.
		assertEquals(NINE_UTC, DateUtil.datetimeFromIso8601("2026-05-12T10:00:00+01:00"));
		assertEquals(NINE_UTC, DateUtil.datetimeFromIso8601("2026-05-12T04:00:00-0500"));
		// Equality with NINE_UTC requires the 250 ms fraction to be dropped.
		assertEquals(NINE_UTC, DateUtil.datetimeFromIso8601("2026-05-12T09:00:00.250Z"));
		// Text with no zone is read as UTC here.
		assertEquals(NINE_UTC, DateUtil.datetimeFromIso8601("2026-05-12 09:00:00"));
		// as EventFavorites stores a merged favourite
		assertEquals("2026-05-12 09:00:00",
				DateUtil.getDatetimeAsUtcIsoString(DateUtil.datetimeFromIso8601("2026-05-12T11:00:00+02:00")));

		assertEquals("May 01, 2014", DateUtil.convertFormat("2014-05-01 23:30:00", "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy"));
		assertEquals("2014", DateUtil.convertFormat("2014-05-01 23:30:00", "yyyy-MM-dd HH:mm:ss", "yyyy"));
		// Input that does not fit the source pattern comes back unchanged.
		assertEquals("soon", DateUtil.convertFormat("soon", "yyyy-MM-dd HH:mm:ss", "yyyy"));
	}

	@Test
	public void daysAndFormatsFollowTheFestivalSettings() {
		// without settings: the device's zone, 24-hour or 12-hour time as the device is set
		assertEquals(TimeZone.getTimeZone("Asia/Tokyo"), DateUtil.getFestivalTimeZone());

		// the event database's settings table names the festival zone and the formats
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT, default_value TEXT)");
		db.execSQL("INSERT INTO config VALUES ('CONFIG_default_timezone', 'America/New_York', NULL)");
		// value is NULL, so default_value 'HH.mm' is the format used, as the "05.00" below shows.
		db.execSQL("INSERT INTO config VALUES ('event_list_time_format', NULL, 'HH.mm')");
		db.execSQL("INSERT INTO config VALUES ('event_list_datetime_format', 'd/M HH:mm', NULL)");
		Settings.initialize(ctx);
		Settings.setSettingsDbTable(db, "config", "key", "value", "default_value");
		DateUtil.refreshTimeZoneCache();

		TimeZone festival = DateUtil.getFestivalTimeZone();
		assertEquals("America/New_York", festival.getID());
		// 09:00 UTC in May is 05:00 in New York (UTC-4).
		assertEquals("05.00", DateUtil.getCustomTimeFormat(ctx, festival).format(NINE_UTC));
		assertEquals("12/5 05:00", DateUtil.getCustomDatetimeFormat(ctx, festival).format(NINE_UTC));
		assertEquals("Tue 05.00", DateUtil.getCustomDaytimeFormat(ctx, festival).format(NINE_UTC));

		// days start at the festival's midnight; moving a day keeps the wall-clock time over DST
		assertEquals("2026-05-12 04:00:00", DateUtil.getDatetimeAsUtcIsoString(DateUtil.midnight(NINE_UTC)));
		// 14:00 UTC on 7 March is 09:00 at UTC-5, the day before clocks move forward.
		Date beforeDst = DateUtil.datetime_from_iso("2026-03-07 14:00:00"); // 09:00 EST
		// On 8 March New York is at UTC-4, so keeping 09:00 local gives 13:00 UTC, only 23 hours
		// later.
		assertEquals("2026-03-08 13:00:00", DateUtil.getDatetimeAsUtcIsoString(DateUtil.changeDay(beforeDst, true, 1)));
		// With false the day moves back instead: 09:00 EST on 6 March is 14:00 UTC.
		assertEquals("2026-03-06 14:00:00", DateUtil.getDatetimeAsUtcIsoString(DateUtil.changeDay(beforeDst, false, 1)));

		// 02:00 UTC on the 12th is still the 11th in New York
		Date late = DateUtil.datetime_from_iso("2026-05-12 02:00:00");
		// 02:00 UTC on the 12th is 22:00 on the 11th at UTC-4, so the label ends in a space; on
		// the same day the result is empty.
		assertEquals("Mon 11 May ", DateUtil.getDay2IfDifferentBetweenTimezones(ctx, late, TimeZone.getTimeZone("UTC"), festival));
		assertEquals("", DateUtil.getDay2IfDifferentBetweenTimezones(ctx, NINE_UTC, TimeZone.getTimeZone("UTC"), festival));

		assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 31st",
				"1" + DateUtil.getDayOfMonthSuffix(1) + " 2" + DateUtil.getDayOfMonthSuffix(2) + " 3" + DateUtil.getDayOfMonthSuffix(3)
						+ " 4" + DateUtil.getDayOfMonthSuffix(4) + " 11" + DateUtil.getDayOfMonthSuffix(11) + " 12"
						+ DateUtil.getDayOfMonthSuffix(12) + " 13" + DateUtil.getDayOfMonthSuffix(13) + " 21"
						+ DateUtil.getDayOfMonthSuffix(21) + " 22" + DateUtil.getDayOfMonthSuffix(22) + " 31"
						+ DateUtil.getDayOfMonthSuffix(31));
		// Two days, 3 h and 4 min in milliseconds, plus 5000 ms, print as "2 03:04:05".
		long left = ((2 * 24 + 3) * 60 + 4) * 60000L + 5000L;
		assertEquals("2 03:04:05", DateUtil.getDaysFromMilliseconds(left) + " "
				+ String.format("%02d:%02d:%02d", DateUtil.getTimeHoursFromMilliseconds(left),
						DateUtil.getTimeMinutesFromMilliseconds(left), DateUtil.getTimeSecondsFromMilliseconds(left)));
		db.close();
	}
}
