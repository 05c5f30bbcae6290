package com.selbero.azimov.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;

import java.util.Calendar;
import java.util.Date;

/**
 * The days of the event that the day selector offers, and the day the user selected.
 * <p>
 * The days run from the first to the last day of the event ({@link Event#firstDayLong},
 * {@link Event#lastDayLong}), each as its midnight in the festival time zone. The selected day is
 * kept in the event's preferences; until the user selects one, the current day is today when it
 * is one of the days, else the day of the event closest to now.
 */
public class DaySelectorUtil {

	private static final String TAG = "DaySelectorUtil";

	private static final String PREF_SELECTED_DAY = "com.selbero.azimov.util.DaySelectorUtil.PREF_SELECTED_DAY";

	/** no event spans more than this many days */
	private static final int MAX_DAYS = 400;

	private static Date[] sDates = new Date[0];
	private static long[] sTimestamps = new long[0];
	private static int sDefaultIndex = 0;
	private static boolean sInitialized = false;

	/**
	 * Reads the days from the open database, if not done yet or when force.
	 * 
	 * @return true when there are days to select
	 */
	public static synchronized boolean init(boolean force) {
		if (sInitialized && !force) {
			return sDates.length > 0;
		}
		Context context = Model.CONTEXT;
		if (context == null || !Database.isDBOpened()) {
			Logger.e(TAG + ".init()", "No database open");
			return false;
		}

		long first = Event.firstDayLong(context);
		long last = Event.lastDayLong(context);

		Calendar day = Calendar.getInstance(DateUtil.getFestivalTimeZone());
		day.setTime(DateUtil.midnight(new Date(first)));
		int count = 0;
		for (long t = day.getTimeInMillis(); t <= last && count < MAX_DAYS; t = day.getTimeInMillis()) {
			count++;
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		Date[] dates = new Date[count];
		long[] timestamps = new long[count];
		day.setTime(DateUtil.midnight(new Date(first)));
		for (int i = 0; i < count; i++) {
			dates[i] = day.getTime();
			timestamps[i] = day.getTimeInMillis();
			day.add(Calendar.DAY_OF_MONTH, 1);
		}

		int defaultIndex = indexOf(timestamps, System.currentTimeMillis());
		if (defaultIndex < 0) {
			long closest = Event.startOfTheClosestDayTimestamp();
			defaultIndex = (closest == 0) ? -1 : indexOf(timestamps, closest);
		}

		sDates = dates;
		sTimestamps = timestamps;
		sDefaultIndex = Math.max(defaultIndex, 0);
		sInitialized = true;
		return count > 0;
	}

	/**
	 * @return the index of the day containing the time, or -1
	 */
	private static int indexOf(long[] timestamps, long time) {
		long midnight = DateUtil.midnight(new Date(time)).getTime();
		for (int i = 0; i < timestamps.length; i++) {
			if (timestamps[i] == midnight) {
				return i;
			}
		}
		return -1;
	}

	public static synchronized Date[] getAvailableDates() {
		return sDates;
	}

	public static synchronized long[] getAvailableDatesTimestamp() {
		return sTimestamps;
	}

	public static synchronized int totalNumOfDays() {
		return sDates.length;
	}

	/**
	 * @return the index of the selected day, or of the default day when none (or none of the
	 *         days) is selected
	 */
	public static synchronized int getCurrentDayIndex() {
		long selected = (Model.CONTEXT != null) ? Prefs.getInstance(Model.CONTEXT).get(PREF_SELECTED_DAY, 0L) : 0L;
		int index = (selected > 0) ? indexOf(sTimestamps, selected) : -1;
		return (index >= 0) ? index : sDefaultIndex;
	}

	/**
	 * @return the current day's midnight; today's when there are no days
	 */
	public static synchronized Date getCurrentDay() {
		int index = getCurrentDayIndex();
		return (index < sDates.length) ? sDates[index] : DateUtil.midnight(new Date());
	}

	/**
	 * @return the midnight of the day the user selected (a pick from the calendar carries the time
	 *         it was made), else the current day's midnight; 0 when there are no days
	 */
	public static long getSelectedDay(FragmentActivity activity) {
		long selected = Prefs.getInstance(activity).get(PREF_SELECTED_DAY, 0L);
		if (selected > 0) {
			return DateUtil.midnight(new Date(selected)).getTime();
		}
		synchronized (DaySelectorUtil.class) {
			int index = getCurrentDayIndex();
			return (index < sTimestamps.length) ? sTimestamps[index] : 0L;
		}
	}

	public static void setSelectedDay(Context context, long day) {
		Prefs.getInstance(context).put(PREF_SELECTED_DAY, day);
	}

	public static void clearSelectedDay(Context context) {
		Prefs.getInstance(context).remove(PREF_SELECTED_DAY);
	}
}
