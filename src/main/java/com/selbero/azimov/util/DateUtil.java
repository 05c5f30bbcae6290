package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.selbero.azimov.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the app.
 * <p>
 * The databases keep datetimes as UTC text "yyyy-MM-dd HH:mm:ss" (SQLite's CURRENT_TIMESTAMP
 * form, which strftime() reads and which sorts as text): {@link #datetime_from_iso(String)} reads
 * it, {@link #getDatetimeAsUtcIsoString(Date)} writes it. The favourites sync exchanges ISO 8601
 * with a zone ({@link #ISO8601_DATETIME_FORMAT}, {@link #datetimeFromIso8601(String)}).
 * <p>
 * Days and times are shown in the festival time zone: the setting CONFIG_default_timezone (a zone
 * id such as "Europe/London"), else the device's zone. Display formats come from the settings
 * event_list_time_format, event_list_day_format, event_list_daytime_format and
 * event_list_datetime_format (SimpleDateFormat patterns); without them the time is "HH:mm" on a
 * 24-hour device or with CONFIG_force_time_24_hours, else "h:mm a", and the other formats add the
 * day to that time.
 */
public class DateUtil {

	private static final String TAG = "DateUtil";

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private static final String DB_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	/**
	 * ISO 8601 in UTC with its zone, e.g. "2014-05-21T16:30:00+0000". Not thread-safe: use it
	 * from one thread at a time.
	 */
	public static final SimpleDateFormat ISO8601_DATETIME_FORMAT = utcFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	private static volatile TimeZone sFestivalTimeZone;

	private static SimpleDateFormat utcFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(UTC);
		format.setLenient(false);
		return format;
	}

	/*
	 * Database datetimes (UTC text)
	 */

	/**
	 * @return the date as stored in the databases: UTC "yyyy-MM-dd HH:mm:ss"; null for null
	 */
	public static String getDatetimeAsUtcIsoString(Date date) {
		return (date == null) ? null : utcFormat(DB_DATETIME_PATTERN).format(date);
	}

	public static String datetime_to_iso(Date date) {
		return getDatetimeAsUtcIsoString(date);
	}

	/**
	 * Reads a stored UTC datetime: "yyyy-MM-dd HH:mm:ss", also with 'T' instead of the space,
	 * without seconds, or a date alone (its midnight UTC). A zone suffix, if any, is honoured.
	 * 
	 * @return the date, or null for null or text that is not a datetime
	 */
	public static Date datetime_from_iso(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim().replace('T', ' ');
		if (hasZone(s)) {
			return datetimeFromIso8601(text);
		}
		String[] patterns = { DB_DATETIME_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			Date d = parse(utcFormat(pattern), stripFraction(s));
			if (d != null) {
				return d;
			}
		}
		Logger.e(TAG + ".datetime_from_iso()", "not a datetime: " + text);
		return null;
	}

	/**
	 * Reads ISO 8601 with a zone ("Z", "+01:00", "+0100"), e.g. "2014-05-21T17:30:00+01:00";
	 * text without a zone is read as UTC.
	 * 
	 * @return the date, or null for null or text that is not a datetime
	 */
	public static Date datetimeFromIso8601(String text) {
		if (text == null) {
			return null;
		}
		String s = stripFraction(text.trim().replace(' ', 'T'));
		if (!hasZone(s)) {
			return datetime_from_iso(s);
		}
		if (s.endsWith("Z")) {
			s = s.substring(0, s.length() - 1) + "+0000";
		} else if (s.charAt(s.length() - 3) == ':') {
			// "+01:00" -> "+0100"
			s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
		}
		Date d = parse(utcFormat("yyyy-MM-dd'T'HH:mm:ssZ"), s);
		if (d == null) {
			Logger.e(TAG + ".datetimeFromIso8601()", "not a datetime: " + text);
		}
		return d;
	}

	private static boolean hasZone(String s) {
		// a zone follows the time part: "Z", or a sign after the 'T'/' ' separator
		int timeStart = Math.max(s.indexOf('T'), s.indexOf(' '));
		return timeStart > 0 && (s.endsWith("Z") || s.indexOf('+', timeStart) > 0 || s.indexOf('-', timeStart) > 0);
	}

	/**
	 * Drops fractional seconds ("12:00:00.123" -> "12:00:00"), keeping any zone.
	 */
	private static String stripFraction(String s) {
		int dot = s.indexOf('.');
		if (dot < 0) {
			return s;
		}
		int end = dot + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return s.substring(0, dot) + s.substring(end);
	}

	private static Date parse(SimpleDateFormat format, String s) {
		try {
			java.text.ParsePosition position = new java.text.ParsePosition(0);
			Date d = format.parse(s, position);
			// the whole text must be used
			return (d != null && position.getIndex() == s.length()) ? d : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Rewrites a date text from one SimpleDateFormat pattern to another, e.g.
	 * ("2014-05-21 16:30:00", "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy") gives "May 21, 2014". The
	 * wall-clock time is kept (no zone conversion).
	 * 
	 * @return the rewritten text; the text unchanged if it doesn't match fromPattern; "" for null
	 */
	public static String convertFormat(String date, String fromPattern, String toPattern) {
		if (date == null) {
			return "";
		}
		try {
			SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.US);
			from.setTimeZone(UTC);
			SimpleDateFormat to = new SimpleDateFormat(toPattern);
			to.setTimeZone(UTC);
			return to.format(from.parse(date));
		} catch (ParseException e) {
			Logger.e(TAG + ".convertFormat()", e.toString());
			return date;
		}
	}

	/*
	 * Time zones
	 */

	/**
	 * The festival's zone: the CONFIG_default_timezone setting, else the device's zone. Read
	 * once and kept until {@link #refreshTimeZoneCache()}.
	 */
	public static TimeZone getFestivalTimeZone() {
		TimeZone tz = sFestivalTimeZone;
		if (tz == null) {
			tz = TimeZone.getDefault();
			String id = Settings.getString("CONFIG_default_timezone", null);
			if (!TextUtils.isEmpty(id)) {
				TimeZone configured = TimeZone.getTimeZone(id.trim());
				// an unknown id gives GMT
				if (!"GMT".equals(configured.getID()) || "GMT".equalsIgnoreCase(id.trim())) {
					tz = configured;
				} else {
					Logger.e(TAG, "Unknown time zone: " + id);
				}
			}
			sFestivalTimeZone = tz;
		}
		return tz;
	}

	/**
	 * Forgets the festival zone, so it is read again from the settings (after a database opens).
	 */
	public static void refreshTimeZoneCache() {
		sFestivalTimeZone = null;
	}

	public static int getFestivalTimeZoneRawOffset() {
		return getFestivalTimeZone().getRawOffset();
	}

	public static TimeZone getDefaultTimeZone() {
		return TimeZone.getDefault();
	}

	public static int getDefaultTimeZoneRawOffset() {
		return TimeZone.getDefault().getRawOffset();
	}

	/**
	 * The device zone's short name now, e.g. "CET" or "GMT+01:00".
	 */
	public static String getDeviceTimeZoneShort() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
	}

	/**
	 * @return the day of the date in zone2, formatted with the custom day format and a trailing
	 *         space, when it is another day than in zone1; "" otherwise
	 */
	public static String getDay2IfDifferentBetweenTimezones(Context context, Date date, TimeZone zone1, TimeZone zone2) {
		Calendar c1 = Calendar.getInstance(zone1);
		c1.setTime(date);
		Calendar c2 = Calendar.getInstance(zone2);
		c2.setTime(date);
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
			return "";
		}
		return getCustomDayFormat(context, zone2).format(date) + " ";
	}

	/*
	 * Days, in the festival zone
	 */

	/**
	 * @return the start (00:00) of the date's day in the festival zone
	 */
	public static Date midnight(Date date) {
		Calendar c = Calendar.getInstance(getFestivalTimeZone());
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * @return the date moved by days calendar days in the festival zone (same wall-clock time),
	 *         forward or back
	 */
	public static Date changeDay(Date date, boolean forward, int days) {
		Calendar c = Calendar.getInstance(getFestivalTimeZone());
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, forward ? days : -days);
		return c.getTime();
	}

	/**
	 * "st", "nd", "rd" or "th" for a day of the month: 1st, 2nd, 3rd, 4th, 11th, 21st...
	 */
	public static String getDayOfMonthSuffix(int day) {
		if (day >= 11 && day <= 13) {
			return "th";
		}
		switch (day % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}

	/**
	 * Now, plus the CONFIG_time_offset_seconds setting (0 by default), which lets the app run as
	 * at another time (e.g. the event's days).
	 */
	public static long currentTimeMillisAdjusted(Context context) {
		return System.currentTimeMillis() + Settings.getInt("CONFIG_time_offset_seconds", 0).longValue() * 1000L;
	}

	/*
	 * Parts of a duration, for a countdown: days, then hours 0-23, minutes 0-59, seconds 0-59
	 */

	public static long getDaysFromMilliseconds(long millis) {
		return millis / MILLIS_PER_DAY;
	}

	public static long getTimeHoursFromMilliseconds(long millis) {
		return (millis / (60L * 60 * 1000)) % 24;
	}

	public static long getTimeMinutesFromMilliseconds(long millis) {
		return (millis / (60L * 1000)) % 60;
	}

	public static long getTimeSecondsFromMilliseconds(long millis) {
		return (millis / 1000L) % 60;
	}

	/*
	 * Display formats
	 */

	/**
	 * A time of day, e.g. "16:30" or "4:30 PM".
	 */
	public static SimpleDateFormat getCustomTimeFormat(Context context, TimeZone tz) {
		return customFormat("event_list_time_format", timePattern(context), tz);
	}

	/**
	 * A day, e.g. "Wed 21 May".
	 */
	public static SimpleDateFormat getCustomDayFormat(Context context, TimeZone tz) {
		return customFormat("event_list_day_format", "EEE d MMM", tz);
	}

	/**
	 * A weekday and time, e.g. "Wed 16:30".
	 */
	public static SimpleDateFormat getCustomDaytimeFormat(Context context, TimeZone tz) {
		return customFormat("event_list_daytime_format", "EEE " + timePattern(context), tz);
	}

	/**
	 * A day and time, e.g. "Wed 21 May, 16:30".
	 */
	public static SimpleDateFormat getCustomDatetimeFormat(Context context, TimeZone tz) {
		return customFormat("event_list_datetime_format", "EEE d MMM, " + timePattern(context), tz);
	}

	/**
	 * The time part of the formats: the event_list_time_format setting, else "HH:mm" or "h:mm a"
	 * as the device (or CONFIG_force_time_24_hours) asks.
	 */
	private static String timePattern(Context context) {
		boolean is24Hour = Settings.getBoolean("CONFIG_force_time_24_hours", false) || DateFormat.is24HourFormat(context);
		String pattern = Settings.getString("event_list_time_format", null);
		return !TextUtils.isEmpty(pattern) ? pattern : (is24Hour ? "HH:mm" : "h:mm a");
	}

	private static SimpleDateFormat customFormat(String key, String defaultPattern, TimeZone tz) {
		String pattern = Settings.getString(key, defaultPattern);
		SimpleDateFormat format;
		try {
			format = new SimpleDateFormat(TextUtils.isEmpty(pattern) ? defaultPattern : pattern);
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, "Bad date format in " + key + ": " + pattern);
			format = new SimpleDateFormat(defaultPattern);
		}
		format.setTimeZone(tz);
		return format;
	}
}
