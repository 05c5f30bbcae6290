/*
 * Keeps the favourite events of the current profile in a local SQLite table, one row per event
 * serial and pid, holding an active flag, a sync flag, a timestamp, reminder minutes and
 * system-calendar ids. Every per-profile query filters by Model.getPid, so rows of another pid are
 * left alone. Removing a favourite normally only flips active to 0 and clears synchronised, so a
 * later sync can see the removal; removeInactiveEventsAndReminder and removeAllEvents do the real
 * deletes. Reminders live both as columns and as AlarmManager alarms, and calendar export writes
 * to the system calendar provider on an AsyncTask, then stores the new ids back in the row. Three
 * shared preferences hold defaults that addEvent(context, serial, isSynchronised) applies whenever
 * it adds or reactivates a favourite.
 */
package com.selbero.azimov.model.favorites;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnProgressDialogListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * This class provides useful method to manipulates model table
 * EventFavorites, which contains event pdo serials.
 * 
 * This table is also used to handle reminders.
 */
public class EventFavorites extends ModelFavorites {

    public static final String TABLE_NAME = "EventFavorites";

    /**
     * No query in this class selects or filters by _id; rows are always addressed by the serial
     * and pid pair.
     */
    public static final String COL_ID = "_id";
    public static final String COL_SERIAL = "serial";
    public static final String COL_PID = "pid";
    /**
     * Minutes before the event start at which the reminder alarm fires; 0 means no reminder, which
     * is also the column default.
     */
    public static final String COL_REMINDER = "reminder";
    /**
     * Title and subtitle are written by reminderUpdate when a reminder is set and blanked when it
     * is cleared; removeReminder reads them back to rebuild the PendingIntent that removeAlarm
     * cancels.
     */
    public static final String COL_TITLE = "title";
    public static final String COL_SUBTITLE = "subtitle";
    /**
     * 0 means the favourite is not in the system calendar; doAddToCalendar stores the provider's
     * new event id here, and calendar removal resets it to 0.
     */
    public static final String COL_CALENDAR_EVENT_ID = "calendar_event_id";
    public static final String COL_CALENDAR_ID = "calendar_id";
    public static final String COL_TIMESTAMP = "timestamp";
    /**
     * 1 for a live favourite, 0 for one the user removed but that is kept until sync so the
     * removal can be reported.
     */
    public static final String COL_ACTIVE = "active";
    /**
     * Set to 0 by deactivateEvent and to whatever the caller passes in addEvent(context, serial,
     * isSynchronised), so 0 marks a local change not yet pushed.
     */
    public static final String COL_SYNCHRONISED = "synchronised";

    /**
     * The column defaults matter: an insert that sets only serial and pid, as addEvent(context,
     * serial) does, yields an active, unsynchronised row with no reminder, no calendar link and
     * the current time as timestamp.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME
            + " ( "
            + COL_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_SERIAL
            + " INTEGER, "
            + COL_PID
            + " TEXT, "
            + COL_REMINDER
            + " INTEGER DEFAULT(0), "
            + COL_TITLE
            + " TEXT, "
            + COL_SUBTITLE
            + " TEXT, "
            + COL_TIMESTAMP
            + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + COL_CALENDAR_EVENT_ID + " INTEGER DEFAULT(0), " + COL_CALENDAR_ID
            + " INTEGER DEFAULT(0), " + COL_ACTIVE + " INTEGER DEFAULT(1), "
            + COL_SYNCHRONISED + " INTEGER DEFAULT(0)"
            + " );";

    /**
     * Upgrade statements that add the later columns with the same defaults as CREATE_TABLE, so
     * upgraded and freshly created tables behave alike. A fresh table already has these columns,
     * and SQLite rejects ADD COLUMN for a column that exists, so these must only run on an older
     * schema.
     */
    public static final String UPDATE_v4 = "ALTER TABLE "
            + EventFavorites.TABLE_NAME + " ADD COLUMN "
            + EventFavorites.COL_SYNCHRONISED + " INTEGER DEFAULT(0)";

    public static final String UPDATE_v5a = "ALTER TABLE " + TABLE_NAME
            + " ADD COLUMN " + COL_CALENDAR_EVENT_ID + " INTEGER DEFAULT(0)";

    public static final String UPDATE_v5b = "ALTER TABLE " + TABLE_NAME
            + " ADD COLUMN " + COL_CALENDAR_ID + " INTEGER DEFAULT(0)";

    private final static String TAG = EventFavorites.class.getSimpleName();
    // shared pref keys
    private static final String PREF_DEFAULT_REMINDER = "pref_default_reminder";
    /**
     * Whether this key is present at all matters: getDefaultAddToCalendar returns null when it has
     * never been written.
     */
    private static final String PREF_DEFAULT_ADD_TO_CALENDAR = "pref_default_add_to_calendar";
    /**
     * Removed by setDefaultAddToCalendar(false); when absent getDefaultCalendarId returns 0, which
     * addEvent treats as no default calendar.
     */
    private static final String PREF_DEFAULT_CALENDAR_ID = "pref_default_calendar_id";

    /**
     * get the list of original serials of all active events
     */
    public static String[] getActiveEventsOriginalSerial(
            final Context context) {
        // Only active rows of the current pid are read; inactive rows waiting for sync are left
        // out.
        final Cursor c = getDb(context).query(TABLE_NAME,
                // fields
                new String[] { COL_SERIAL },

                // selection
                COL_PID + " = ? AND " + COL_ACTIVE + "=1 ",
                // selection args
                new String[] { Model.getPid(context) },

                // group by
                null,
                // having
                null,
                // order by
                null);

        // The array is sized from the row count, and each row is written at its cursor position,
        // so every slot is filled exactly once.
        final String[] eventSerias = new String[c.getCount()];

        while (c.moveToNext()) {
            final int serial = c.getInt(0);
            // The table stores local serials; the result holds what
            // Event.getOriginalSerial_from_serial maps them to, the opposite direction of the
            // mapping used in favoritesFromOriginalSerialsSync.
            eventSerias[c.getPosition()] = Event
                    .getOriginalSerial_from_serial(serial);
        }

        c.close();
        return eventSerias;
    }

    /**
     * returns all of the favorites stored in EventFavorites table
     * 
     * @return a cursor containing [0] serial [1] timestamp [2] active
     *         [3] synchronised [4] reminder time, in minutes
     */
    public static Cursor getAllCursor(final Context context) {
        // Inactive rows are included. The caller owns the cursor and must close it;
        // removeAllEvents reads it by column name rather than by index.
        return getDb(context).query(TABLE_NAME,
                new String[] { COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE,
                        COL_SYNCHRONISED, COL_REMINDER }, COL_PID + " = ?",
                new String[] { Model.getPid(context) }, null, null, null);
    }

    /**
     * @return a list of the serial numbers of all events stored in this table
     */
    public static ArrayList<String> getEventsSerial(final Context context,
            final boolean activesOnly) {

        // Without activesOnly the list also holds removed favorites still waiting for sync.
        String selection = COL_PID + " = ?";
        if (activesOnly) {
            selection += " AND " + COL_ACTIVE + "=1 ";
        }

        final Cursor c = getDb(context).query(TABLE_NAME,
                new String[] { COL_SERIAL }, selection,
                new String[] { Model.getPid(context) }, null, null, null);
        final ArrayList<String> s = new ArrayList<String>();
        while (c.moveToNext()) {
            // Serials are read as text, the same form removeAllEvents compares against its keep
            // list.
            s.add(c.getString(0));
        }
        c.close();
        return s;
    }

    /**
     * get all events
     */
    public static Event[] getAllEvents(final Context context) {
        final Cursor c = getDb(context).query(TABLE_NAME,
                new String[] { COL_SERIAL }, COL_PID + " = ?",
                new String[] { Model.getPid(context) }, null, null, null);

        // Both active and inactive rows become Event objects here.
        final Event[] events = new Event[c.getCount()];

        int position_fav = 0;

        while (c.moveToNext()) {
            events[position_fav] = new Event(c.getInt(0));

            position_fav++;
        }

        c.close();

        return events;
    }

    /**
     * get the serials of the active events from the Model database
     */
    public static Integer[] getActiveEventSerials(final Context context) {
        final Cursor c = getDb(context).query(TABLE_NAME,
                new String[] { COL_SERIAL },
                COL_PID + " = ? AND " + COL_ACTIVE + " = 1",
                new String[] { Model.getPid(context) }, null, null, null);

        final Integer[] values = new Integer[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
            // The serial is read as text and parsed back into an Integer.
            values[i++] = new Integer(c.getString(0));
        }
        c.close();
        return values;
    }

    /**
     * get all events serial as CSV
     */
    public static String getActiveEventsSerialCSV(final Context context) {
        // Passes this table's name and column names to the shared helper in ModelFavorites.
        return getActiveSerialCSV(context, TABLE_NAME, COL_SERIAL, COL_PID,
                COL_ACTIVE);
    }

    /**
     * check if an event is favorite
     */
    public static boolean isFavorite(final Context context,
            final int event_serial) {
        final Cursor c = getDb(context).query(
                TABLE_NAME,
                new String[] { COL_SERIAL },
                COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE
                        + " = 1",
                new String[] { Integer.toString(event_serial),
                        Model.getPid(context) }, null,
                null,
                null);
        // moveToFirst succeeds only if at least one active row matches the serial and pid.
        final boolean isFavorite = c.moveToFirst();
        c.close();

        return isFavorite;
    }

    /**
     * get all inactive events
     */
    public static Event[] getInactiveEvents(final Context context) {
        final Cursor c = getDb(context).query(
                TABLE_NAME,
                new String[] { COL_SERIAL },
                COL_PID + " = ? AND " + COL_ACTIVE + "=0",
                new String[] { Model.getPid(context) }, null, null,
                null);

        // A null cursor gives an empty array rather than null, so callers can loop without a
        // check.
        final Event[] events = (c == null) ? new Event[0]
                : new Event[c.getCount()];

        if (c != null) {
            int position_fav = 0;

            while (c.moveToNext()) {
                events[position_fav] = new Event(c.getInt(0));

                position_fav++;
            }

            c.close();
        }

        return events;
    }

    /**
     * get all still active events
     */
    public static Event[] getActiveEvents(final Context context) {
        final Cursor c = getDb(context).query(
                TABLE_NAME,
                new String[] { COL_SERIAL },
                COL_PID + " = ? AND " + COL_ACTIVE + "=1",
                new String[] { Model.getPid(context) }, null, null,
                null);

        final Event[] events = (c == null) ? new Event[0]
                : new Event[c.getCount()];

        if (c != null) {
            int position_fav = 0;

            while (c.moveToNext()) {
                events[position_fav] = new Event(c.getInt(0));

                position_fav++;
            }

            c.close();
        }

        return events;
    }

    /**
     * get active events only already added to calendar
     */
    public static Event[] getActiveEventsAddedToCalendar(
            final Context context) {
        // A positive calendar event id is the marker that doAddToCalendar added the event and
        // nothing has removed it since.
        final Cursor c = getDb(context).query(
                TABLE_NAME,
                new String[] { COL_SERIAL },
                COL_PID + " = ? AND " + COL_ACTIVE + "=1 AND "
                        + COL_CALENDAR_EVENT_ID + " > 0",
                new String[] { Model.getPid(context) }, null, null, null);

        final Event[] events = (c == null) ? new Event[0]
                : new Event[c.getCount()];

        if (c != null) {
            int positionFav = 0;

            while (c.moveToNext()) {
                events[positionFav] = new Event(c.getInt(0));

                positionFav++;
            }

            c.close();
        }

        return events;
    }

    /**
     * check if an event is favorite (stored and active)
     */
    public static boolean isEventFavorite(final Context context,
                                          final int event_serial) {
        final Cursor c = getDb(context).query(
                TABLE_NAME,
                new String[] { COL_SERIAL },
                COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE
                        + " = 1",
                new String[] { Integer.toString(event_serial),
                        Model.getPid(context) }, null,
                null,
                null);
        // Same test as isFavorite; invertEventFavorite relies on this one to decide between adding
        // and deactivating.
        final boolean isFavorite = c.moveToFirst();
        c.close();

        return isFavorite;
    }

    /**
     * @return -1 is event does not exist, else the active flag
     */
    public static int getEventActiveState(final Context context,
            final int eventSerial) {
        // -1 is the sentinel for no row; addEvent(context, serial, isSynchronised) uses it to
        // choose insert over update.
        int activeFlag = -1;

        final Cursor c = getDb(context).query(
                TABLE_NAME,
                new String[] { COL_ACTIVE },
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[] { Integer.toString(eventSerial),
                        Model.getPid(context) }, null,
                null,
                null);

        if (c != null) {
            // If several rows matched, the flag of the last one read wins.
            while (c.moveToNext()) {
                activeFlag = c.getInt(0);
            }

            c.close();
        }

        return activeFlag;
    }

    /**
     * @return cursor containing timestamp, and active flag
     */
    public static Cursor getEventTimestampActive(final Context context,
                                                 final int eventSerial) {
        // Returns a raw cursor that the caller must close.
        return getDb(context).query(
                TABLE_NAME,
                new String[] { COL_TIMESTAMP, COL_ACTIVE },
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[] { Integer.toString(eventSerial),
                        Model.getPid(context) }, null,
                null,
                null);
    }

    /**
     * add an event to favorite
     */
    public static void addEventFromSync(final Context context, final Event event) {
        final int serial = event.serial();
        final String serialString = String.valueOf(serial);

        // content
        final ContentValues cv = new ContentValues();
        // Inserts a new row without looking for an existing one, unlike addEvent(context, serial,
        // isSynchronised); synchronised takes its column default 0.
        cv.put(COL_SERIAL, serialString);
        cv.put(COL_PID, Model.getPid(context));
        cv.put(COL_ACTIVE, 1);

        getDb(context).insert(TABLE_NAME, null, cv);
    }

    /**
     * add an event to favorite
     */
    public static void addEvent(final Context context, final int serial) {
        final ContentValues cv = new ContentValues();
        // Only serial and pid are set; active, reminder and timestamp come from the column
        // defaults. No default reminder or calendar is applied on this path.
        cv.put(COL_SERIAL, serial);
        cv.put(COL_PID, Model.getPid(context));

        getDb(context).insert(TABLE_NAME, null, cv);
    }

    /**
     * Add an Event to the list of favorites at a specific time and with a
     * specific status
     */
    public static void addEventFromSyncMerge(final Context context,
            final int serial, final String activeFlag,
            final String timestamp) {

        // content
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COL_SERIAL, serial);
        contentValues.put(COL_PID, Model.getPid(context));

        // The incoming ISO 8601 timestamp is parsed and written back as a UTC ISO string, the same
        // form used when rows are deactivated or reactivated locally, so stored timestamps stay
        // comparable.
        final Date d = DateUtil.datetimeFromIso8601(timestamp);
        final String utcDateTime = DateUtil.getDatetimeAsUtcIsoString(d);
        contentValues.put(COL_TIMESTAMP, utcDateTime);

        // The active flag is stored exactly as the sync supplied it.
        contentValues.put(COL_ACTIVE, activeFlag);

        getDb(context).insert(TABLE_NAME, null, contentValues);
    }

    /**
     * add an event to favorite
     */
    public static void addEvent(final Context context, final Event event,
            final int isSynchronised) {
        addEvent(context, event.serial(), isSynchronised);
    }

    /**
     * add an event using the event serial #
     */
    public static void addEvent(final Context context, final int serial,
            final int isSynchronised) {
        final String serialString = String.valueOf(serial);
        // One lookup decides the path: -1 inserts a new row, 0 reactivates, 1 only rewrites the
        // sync flag.
        final int activeFlag = getEventActiveState(context, serial);

        final ContentValues cv = new ContentValues();
        // The sync flag is written in both branches, so even an already active favourite takes the
        // caller's value.
        cv.put(COL_SYNCHRONISED, isSynchronised);

        if (activeFlag == -1) {
            // add the event
            cv.put(COL_SERIAL, serialString);
            cv.put(COL_PID, Model.getPid(context));
            cv.put(COL_ACTIVE, 1);

            getDb(context).insert(
                    TABLE_NAME, null,
                    cv);
        } else {
            // update the event
            if (activeFlag == 0) {
                // Reactivation refreshes the timestamp to now; an already active row keeps its
                // original timestamp.
                cv.put(COL_ACTIVE, 1);
                final String utcDateTime = DateUtil
                        .getDatetimeAsUtcIsoString(new Date());
                cv.put(COL_TIMESTAMP, utcDateTime);
            }

            getDb(context).update(
                    TABLE_NAME,
                    cv,
                    COL_SERIAL + " = ? AND "
                            + COL_PID + " = ?",
                    new String[] { serialString, Model.getPid(context) });

        }

        // if a default reminder is set, apply it
        final int defaultReminder = getDefaultReminder(context);
        // getDefaultReminder returns -1 when unset, so this skips both the unset case and a stored
        // 0. With a stored default of 15, setReminder first cancels any old alarm and then
        // schedules one 15 minutes before the start, and this happens even when the row was
        // already active.
        if (defaultReminder > 0) {
            final Event event = new Event(serial);
            setReminder(context, event, defaultReminder);
        }

        // add to calendar if needed
        final Boolean defaultAddToCalendar = getDefaultAddToCalendar(context);
        final int defaultCalendarId = getDefaultCalendarId(context);

        // Both conditions are needed: the flag must be explicitly true, and a calendar id above 0
        // must be stored. Turning the flag off removes the id, so 0 stops this branch.
        if (defaultAddToCalendar != null && defaultAddToCalendar
                && (defaultCalendarId > 0)) {
            final Event event = new Event(serial);
            event.timeStart();
            // No listener is passed, and doAddToCalendar skips the event if the row already
            // carries a calendar event id.
            doAddToCalendar(defaultCalendarId, context, null, event);
        }
    }

    /**
     * add a bunch of event, typically when we download a sync
     * 
     * there are no progress dialog here
     */
    public static void addEventsFromSync(final Context context,
                                         final int[] serials) {
        for (final int serial : serials) {
            // Serials for which Event.exists is false are skipped; the others are added with
            // synchronised set to 1, as they came from the server.
            if (Event.exists(serial)) {
                addEvent(context, new Event(serial), 1);
            }

        }
    }

    /**
     * remove an event from preferred
     */
    public static void deactivateEvent(final Context context, final int serial) {
        final Event event = new Event(serial);
        deactivateEvent(context, event);
    }

    /**
     * remove an event from preferred: you must use this method if we want to
     * keep track of changes between sync
     *
     */
    public static void deactivateEvent(final Context context, final Event event) {
        // The alarm is cancelled and the reminder columns cleared before the row goes inactive;
        // the row itself stays so sync can see the removal.
        removeReminder(context, event, true);

        // content
        final ContentValues cv = new ContentValues();
        // Text values are stored in INTEGER columns; SQLite's integer affinity turns "0" into the
        // integer 0, so later tests like active=0 still match.
        cv.put(COL_ACTIVE, "0");
        cv.put(COL_SYNCHRONISED, "0");
        cv.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));

        getDb(context).update(TABLE_NAME, cv,
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[] { String.valueOf(event.serial()),
                        Model.getPid(context) });
    }

    /**
     * deactivate all events without removing their alarms
     */
    public static void deactiveAllEventsAndKeepAlarm(final Context context) {

        // Unlike deactivateEvent, this leaves reminders, alarms and the synchronised flag
        // untouched and only flips active and the timestamp for every row of the pid.
        final ContentValues cv = new ContentValues();
        cv.put(COL_ACTIVE, "0");
        cv.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));
        getDb(context).update(TABLE_NAME, cv,
                COL_PID + " = ?",
                new String[] { Model.getPid(context) });
    }

    /**
     * invert the favorite event
     * 
     */
    public static void invertEventFavorite(final Context context,
            final int serial) {
        final Event event = new Event(serial);
        invertEventFavorite(context, event);
    }

    public static boolean invertEventFavorite(final Context context,
            final Event event) {
        // Returns true when the event was added and false when it was deactivated.
        final boolean shouldAdd = !isEventFavorite(context, event.serial());
        if (shouldAdd) {
            // when we add, synchronised is <b>false</b>
            addEvent(context, event, 0);
        } else {
            deactivateEvent(context, event);
        }

        return shouldAdd;
    }

    /**
     * remove all events from favorite
     */
    public static void removeAllEvents(final Context context) {
        // A null keep list makes removeAllEvents delete every row of the current pid.
        removeAllEvents(context, null);
    }

    /**
     * Remove all events unless their serial is in the list
     */
    public static void removeAllEvents(final Context context,
                                       final ArrayList<String> doNotDeleteList) {
        // if there is at least one reminder -> remove it
        if (Settings.getBoolean("CONFIG_enable_reminders", false)) {
            final Cursor cursorAll = getAllCursor(context);

            while (cursorAll.moveToNext()) {
                // Looked up by name because getAllCursor returns five columns.
                final int minutes = cursorAll.getInt(cursorAll
                        .getColumnIndex(COL_REMINDER));

                if (minutes > 0) {
                    // yes, remove alarm
                    final int serial = cursorAll.getInt(cursorAll
                            .getColumnIndex(COL_SERIAL));

                    // The keep list is compared as decimal strings, so it must hold values such as
                    // "42", not original serials.
                    if (doNotDeleteList == null
                            || !doNotDeleteList.contains(String.valueOf(serial))) {
                        // updateDb is false because the rows are about to be deleted anyway; only
                        // the system alarm needs cancelling.
                        removeReminder(context, serial, false);
                    }
                }
            }
            cursorAll.close();
        }

        // delete all table so all favorites are remove!
        String whereClause = COL_PID + " = ?";
        String[] whereArgs = new String[] { Model.getPid(context) };

        if (doNotDeleteList != null) {
            final int length = doNotDeleteList.size();
            // An empty keep list adds no clause, so it deletes everything, exactly like a null
            // list.
            if (length > 0) {
                whereClause += " AND " + COL_SERIAL + " NOT IN ("
                        + SqliteDB.makePlaceholders(length) + ")";

                // The kept serials go after the pid in whereArgs to match the order of the
                // placeholders: keeping "12" and "40" gives whereArgs {pid, "12", "40"}.
                whereArgs = ArrayUtil.combineStringArrays(whereArgs,
                        doNotDeleteList.toArray(new String[doNotDeleteList
                                .size()]));
            }
        }

        // A hard delete: unlike deactivateEvent, no row is left behind for sync.
        getDb(context).delete(TABLE_NAME,
                whereClause,
                whereArgs);
    }

    /**
     * returns a cursor loader for the list of favorite events, ordered by date
     */
    public static SqlCursorLoader getEventsOrderByDateCursorLoader(
            final Context context) {
        // Only active favorites reach the loader; the ordering by date comes from Event.
        Integer[] favoritedSerials = getActiveEventSerials(context);
        return Event.getEventsFromSerialsOrderByDateCursorLoader(context,
                favoritedSerials);
    }

    /**
     * returns a cursor loader for the events whose serials are given comma
     * separated, ordered by date
     */
    public static SqlCursorLoader getEventsByDateCursorLoader(
            final Context context, final String favoritedSerialsCsv) {

        return Event.getEventsFromSerialsOrderByDateCursorLoader(context,
                favoritedSerialsCsv);
    }

    /**
     * @return number of active favorites
     */
    public static int getActiveEventsCount(final Context context) {
        // Only the row count is needed, so the cursor is closed right away.
        final Cursor c = getDb(context).query(TABLE_NAME,
                new String[] { COL_SERIAL }, COL_PID + " = ? AND " + COL_ACTIVE
                        + "=1 ",
                new String[] { Model.getPid(context) }, null, null, null);
        final int count = c.getCount();
        c.close();

        return count;
    }

    /**
     * set the favorites from the original serials received by sync
     * 
     * The consequence is that if any favorites are not part of the list, they
     * will be removed
     */
    public static void favoritesFromOriginalSerialsSync(
            final Context context, final ArrayList<String> originalSerials,
            final IOnProgressDialogListener progressDialogListener) {

        if (progressDialogListener != null) {
            // The maximum is the number of incoming serials, and the loop increments once per
            // serial whether or not it maps to a local event, so the bar ends full.
            progressDialogListener.setMax(originalSerials.size());
        }

        // we must create the array of serial we keep so we can removed the
        // others favorites
        final ArrayList<String> keptSerials = new ArrayList<String>();

        // The tag set is read once, extended for each event in the loop and sent once after it.
        final HashSet<String> tags = UrbanAirship.getTags(context);

        for (final String originalSerial : originalSerials) {
            final int serial = Event
                    .getSerial_from_originalSerial(originalSerial);
            // A result of 0 means no local event for that original serial; such serials are not
            // kept, so any existing row for them is deleted below.
            if (serial != 0) {
                keptSerials.add(String.valueOf(serial));
                final Event event = new Event(serial);
                event.setFavoriteFromSync(context);

                // add push notification tag
                UrbanAirship.addEventTags(context, tags, event);
            }

            // increment progress dialog
            if (progressDialogListener != null) {
                progressDialogListener.incrementProgressBy(1);
            }
        }

        // send tags
        UrbanAirship.sendTags(context, tags);

        // now remove the favorites not part of the serials we just kept
        removeAllEvents(context, keptSerials);
    }

    /**
     * @return Retrieve set of favorites serials in db which exist in
     *         serialsRange (serials string range pass as param)
     */
    public static HashSet<Integer> getAllIntersectSerials(final Context context,
                                                          final String serialsRange) {

        final HashSet<Integer> intersectSerials = new HashSet<Integer>();

        // The range is pasted into the SQL text as is, so it must already be a comma-separated
        // list of numbers such as 3,8,21; only the pid is a bound argument.
        if (!TextUtils.isEmpty(serialsRange)) {
            final String whereClause = COL_PID + " = ? AND " + COL_SERIAL
                    + " IN (" + serialsRange + ")";

            final Cursor c = getDb(context).query(TABLE_NAME,
                    new String[] { COL_SERIAL }, whereClause,
                    new String[] { Model.getPid(context) }, null, null, null);

            // moveToFirst guards the do-while so an empty result adds nothing.
            if (c != null && c.moveToFirst()) {
                do {
                    intersectSerials.add(c.getInt(0));
                } while (c.moveToNext());
            }

            c.close();
        }

        return intersectSerials;
    }

    /**
     * Set to active the set of event passed as param
     */
    public static void activateIntersectEvents(final Context context,
            final String serialIntersectRange) {

        // An empty or null range changes nothing; otherwise it is inserted into the SQL text just
        // as in getAllIntersectSerials.
        if (!TextUtils.isEmpty(serialIntersectRange)) {
            final String whereClause = COL_PID + " = ? AND " + COL_SERIAL
                    + " IN (" + serialIntersectRange + ")";

            final ContentValues contentValues = new ContentValues();
            // Activating refreshes the timestamp but leaves the synchronised flag as it was.
            contentValues.put(COL_ACTIVE, "1");
            contentValues.put(COL_TIMESTAMP,
                    DateUtil.getDatetimeAsUtcIsoString(new Date()));

            getDb(context).update(TABLE_NAME, contentValues, whereClause,
                    new String[] { Model.getPid(context) });
        }
    }

    /**
     * add new favorites which are not yet in our local db
     * 
     * Increment the progress dialog
     *
     */
    public static void addNewEvents(final Context context,
                                    final HashSet<Integer> serialSet) {
        // Each serial is inserted without a check for an existing row; the progress is reported
        // through the shared static Favorites.progressDialogSync when one is showing.
        for (final Integer serial : serialSet) {
            final ContentValues cv = new ContentValues();
            cv.put(COL_SERIAL, serial);
            cv.put(COL_PID, Model.getPid(context));
            cv.put(COL_ACTIVE, 1);

            getDb(context).insert(TABLE_NAME, null, cv);

            if (Favorites.progressDialogSync != null) {
                Favorites.progressDialogSync.incrementProgressBy(1);
            }
        }

    }

    /**
     * Add new tags for the array of events passed as param
     * 
     */
    public static void addTagsForEvents(final Context context,
            final Event[] newEvents) {
        for (final Event e : newEvents) {
            // Adds one push tag per event.
            UrbanAirship.addEventTag(context, e);
        }
    }

    /**
     * Remove all inactive (i.e. deleted) events from the favorites table and
     * cancel the corresponding reminders
     */
    public static void removeInactiveEventsAndReminder(final Context context) {
        // As in removeAllEvents, alarms are cancelled only when reminders are enabled in the
        // configuration.
        if (Settings.getBoolean("CONFIG_enable_reminders", false)) {
            // remove the reminders of the inactive events
            final Event[] inactiveEvents = EventFavorites
                    .getInactiveEvents(context);

            for (final Event event : inactiveEvents) {
                removeReminder(context, event, true);
            }
        }

        // delete the inactive favorites
        getDb(context).delete(TABLE_NAME,
                COL_PID + " = ? AND "
                        + COL_ACTIVE + "=0",
                new String[] { Model.getPid(context) });
    }

    // update reminder - minutes before event
    public static void reminderUpdate(final Context context, Event event,
            final int minutes_before_event) {
        // Writes the lead time in minutes; 0 clears the reminder and blanks the cached title and
        // subtitle.
        final ContentValues cv = new ContentValues();
        cv.put(COL_REMINDER, String.valueOf(minutes_before_event));

        // these two fields are used to remove the reminder/alarm
        cv.put(COL_TITLE,
                (minutes_before_event == 0) ? "" : event.name());

        // For a non-zero lead time the subtitle caches the event start formatted in the festival
        // time zone; removeReminder later reads it back and passes it to removeAlarm.
        cv.put(COL_SUBTITLE,
                (minutes_before_event == 0) ? "" :
                DateUtil
                        .getCustomDatetimeFormat(context,
                                DateUtil.getFestivalTimeZone()).format(
                                event.timeStart()));

        // update the database
        getDb(context).update(
                TABLE_NAME,
                cv,
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[] { String.valueOf(event.serial()),
                        Model.getPid(context) });

    }

    /**
     * set a reminder, minutes_before_event is the minute before the meeting
     * occurs
     */
    public static boolean setReminder(final Context context, Event event,
            final int minutes_before_event) {

        // A null event returns false without touching the database or any alarm.
        if (event == null) {
            return false;
        }

        // in every case remove old reminder
        removeReminder(context, event, true);

        // Only events that start in the future get a reminder; for past events or minutes of 0 or
        // less the old reminder stays removed and false is returned.
        if (minutes_before_event > 0 && event.timeStart() != null
                && event.timeStart().after(new Date())) {
            // Minutes become milliseconds: 15 gives 900000, so an event starting at 20:00 raises
            // its alarm at 19:45.
            final long timeShift = minutes_before_event * 60000;
            final long alarm_time = event.timeStart().getTime() - timeShift;

            // The row is updated before the alarm is scheduled, so the cached title and subtitle
            // are in place for a later cancel.
            reminderUpdate(context, event, minutes_before_event);
            addAlarm(context, event, alarm_time);

            return true;
        }

        return false;
    }

    /**
     * same as set reminder but does not update db as db already update
     * with db "merge sync"
     */
    public static boolean addReminderOnFreshStart(final Context context,
            Event event, final int minutes_before_event) {
        // Same checks and alarm time as setReminder, but nothing is removed and the table is not
        // written, because the reminder minutes are already stored.
        if (event != null && minutes_before_event > 0
                && event.timeStart() != null
                && event.timeStart().after(new Date())) {

            final long timeShift = minutes_before_event * 60000;
            final long alarm_time = event.timeStart().getTime() - timeShift;
            addAlarm(context, event, alarm_time);

            return true;
        }

        return false;
    }

    /**
     * add a new alarm on the system alarm manager for this event
     */
    public static void addAlarm(final Context context, final Event event,
                                final long alarmTime) {
        // The subtitle here comes from Event.getDateTimeFormatted, not from the table.
        addAlarm(context, event.serial(), event.name(),
                event.getDateTimeFormatted(context),
                alarmTime);
    }

    /**
     * add alarm without using the event
     */
    public static void addAlarm(final Context context, final int serial,
            final String name, final String subtitle, final long alarm_time) {

        // RTC_WAKEUP uses wall-clock time and wakes the device, which matches alarm_time being
        // derived from Date.getTime.
        final AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // create pending intent to be send as a notification
        PendingIntent pendingIntent = Notifications.preparePendingIntent(
                context, serial, name, subtitle, AlarmReceiver.class);

        // The PendingIntent built by Notifications.preparePendingIntent from the serial, name and
        // subtitle is what removeAlarm must rebuild to cancel this alarm.
        am.set(AlarmManager.RTC_WAKEUP, alarm_time, pendingIntent);
    }

    /**
     * remove a reminder for this event
     */
    public static void removeReminder(final Context context, final int serial,
            final boolean updateDb) {
        // Builds an Event only so the overload can read its serial.
        final Event event = new Event(serial);
        removeReminder(context, event, updateDb);
    }

    // remove a reminder
    public static void removeReminder(final Context context, Event event,
            final boolean updateDb) {

        // retrieve the data we need to remove this reminder
        final Cursor c = getDb(context).query(TABLE_NAME,
                new String[] { COL_TITLE, COL_SUBTITLE },
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[] { String.valueOf(event.serial()),
                        Model.getPid(context) }, null, null, null);

        // For each matching row, the cached title and subtitle are used to cancel the alarm; if no
        // row exists for the serial, nothing is cancelled.
        if (c != null) {
            // there should be only one row

            while (c.moveToNext()) {
                final String title = c.getString(0);
                final String description = c.getString(1);

                removeAlarm(context, event.serial(),
                        title, description);

                // remove the reminder in the database too
                if (updateDb) {
                    // Clears the reminder minutes and blanks the cached title and subtitle through
                    // reminderUpdate with 0.
                    reminderUpdate(context, event, 0);
                }
            }

            c.close();
        }

    }

    //
    // retrieve reminder length from db
    //
    public static int getReminder(final Context context, int eventSerial) {
        // 0 is returned both when no row exists and when the row has no reminder; the query is
        // limited to one row.
        int reminder_time = 0;

        final Cursor c = getDb(context)
                .query(TABLE_NAME, new String[] { COL_REMINDER },
                        COL_SERIAL + " = ? AND "
                                + COL_PID + " = ?",
                        new String[] { String.valueOf(eventSerial),
                                Model.getPid(context) }, null, null,
                        null, "1");

        if (c != null) {
            if (c.moveToNext()) {
                reminder_time = c.getInt(0);
            }

            c.close();
        }

        return reminder_time;
    }

    // remove an alarm from AlarmManager of the system
    public static void removeAlarm(final Context context, final int serial,
            final String title, final String subtitle) {
        final AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // AlarmManager.cancel only removes an alarm whose PendingIntent matches the one scheduled,
        // so this rebuilds it through the same helper and receiver class that addAlarm used.
        final PendingIntent pendingIntent = Notifications
                .preparePendingIntent(context, serial, title, subtitle,
                        AlarmReceiver.class);
        am.cancel(pendingIntent);
    }

    /*
     * Add latest reminders for events that have one we call this at app fresh
     * start
     */
    public static void addRemindersOnFreshStart(final Context context) {
        // Selects rows with a non-zero reminder that are still active and reschedules each alarm
        // from the stored minutes.
        final Cursor c = getDb(context).query(TABLE_NAME,
                new String[] { COL_SERIAL, COL_REMINDER },
                COL_REMINDER + "!=0 AND " + COL_ACTIVE + "=1", null, null, null,
                null);

        if (c != null) {
            while (c.moveToNext()) {
                final int eventSerial = c.getInt(0);
                final Event event = new Event(eventSerial);
                // Serials whose event no longer exists are skipped, and addReminderOnFreshStart
                // drops events that have already started.
                if (event != null && Event.exists(eventSerial)) {
                    addReminderOnFreshStart(context, event, c.getInt(1));
                }

            }
            c.close();
        }

        getDb(context).close();
    }

    /**
     * Set reminders to all active events
     */
    public static void setReminderToAllActiveEvents(final Context context,
                                                    final int minutes, final OnRemindersSetListener listener) {
        // Returning false from onSearchRequested keeps the search key from opening a search over
        // the non-cancelable dialog.
        final ProgressDialog progressDialog = new ProgressDialog(context) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        progressDialog.setTitle(R.string.applying_to_all);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // The active events are read on the calling thread so the dialog's maximum is known before
        // the task starts.
        final Event[] events = getActiveEvents(context);
        progressDialog.setMax(events.length);
        progressDialog.show();

        new AsyncTask<Event, Void, Void>() {
            @Override
            protected Void doInBackground(Event... eventsList) {
                for (Event event : eventsList) {
                    // A positive value sets or replaces the reminder; 0 or less removes the
                    // reminder of each event.
                    if (minutes > 0) {
                        setReminder(context, event, minutes);
                    } else {
                        removeReminder(context, event, true);
                    }
                    publishProgress();
                }
                // Stored after the loop so later favorites get the same lead time; a stored 0 is
                // ignored by addEvent because it only applies values above 0.
                setDefaultReminder(context, minutes);
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                // Runs on the UI thread, once per event published from the background loop.
                progressDialog.incrementProgressBy(1);
            }

            @Override
            protected void onPostExecute(Void result) {
                // dismiss progress dialog
                progressDialog.dismiss();

                // notify listener
                if (listener != null) {
                    // The listener runs after the dialog is dismissed.
                    listener.onRemindersSet();
                }
            }
        }.execute(events);
    }

    public interface OnRemindersSetListener {
        void onRemindersSet();
    }

    /**
     * Set the default reminder that can be used when adding a new favorite.
     * Called internally by {@link #setReminderToAllActiveEvents}.
     * 
     * @see #setReminderToAllActiveEvents
     */
    private static void setDefaultReminder(final Context context,
            final int minutesBeforeEvent) {
        // Stores the minutes as given, including 0 or negative values.
        Prefs.getInstance(context).put(PREF_DEFAULT_REMINDER,
                minutesBeforeEvent);
    }

    /**
     * Get the minutes before an event to set for the default reminder. Can be
     * used when adding a new favorite.
     * 
     * @return The default reminder minutes before an event or -1 if no default
     *         reminder set
     */
    public static int getDefaultReminder(final Context context) {
        // -1 when the preference was never written.
        return Prefs.getInstance(context).get(PREF_DEFAULT_REMINDER, -1);
    }

    /**
     * Add all active events (favorites) to calendar. This will bring a confirm
     * dialog to pick a calendar.
     */
    public static void addAllActiveEventsToCalendar(final Context context,
            final OnEventsAddedToCalendarListener listener) {
        // The events are read before the picker appears; the chosen calendar then receives all of
        // them.
        addEventsToCalendar(context, listener, getActiveEvents(context));
    }

    /**
     * Add events to calendar. This will bring a confirm dialog to pick a
     * calendar.
     */
    public static void addEventsToCalendar(final Context context,
            final OnEventsAddedToCalendarListener listener, final Event... events) {
        // Find Available Calendars
        final ContentResolver cr = context.getContentResolver();
        // If the provider lists no calendars, no dialog is shown and the listener is never called.
        final Cursor cursor = cr.query(getCalendarContentURI(), new String[] {
                getCalendarIdColumn(), getCalendarDisplayNameColumn() }, null,
                null, null);
        if (cursor.moveToFirst()) {
            final String[] calNames = new String[cursor.getCount()];
            final int[] calIds = new int[cursor.getCount()];
            // Fills two parallel arrays, so the picked index maps directly to the calendar id.
            for (int i = 0; i < calNames.length; i++) {
                calIds[i] = cursor.getInt(0);
                calNames[i] = cursor.getString(1);
                cursor.moveToNext();
            }

            // Prompt User to Select Calendar in which to add event.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.select_calendar);
            // -1 preselects nothing; picking an item triggers the add at once.
            builder.setSingleChoiceItems(calNames, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final int calId = calIds[which];
                            // if we are about to add multiple events, save this
                            // calendar id as default
                            if (events.length > 1) {
                                setDefaultCalendarId(context, calId);
                            }
                            doAddToCalendar(calId, context, listener, events);
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        // Closing here is fine because names and ids were already copied into the arrays the
        // dialog uses.
        cursor.close();
    }

    public static Uri getCalendarContentURI() {
        // get content provider uri for calendars list
        final Uri calURI;
        // Build.VERSION.SDK is a string, hence the parse; from Ice Cream Sandwich on the public
        // CalendarContract URI is used, and older releases get the provider paths those releases
        // used.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            calURI = CalendarContract.Calendars.CONTENT_URI;
        } else if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            calURI = Uri.parse("content://com.android.calendar/calendars");
        } else {
            calURI = Uri.parse("content://calendar/calendars");
        }

        return calURI;
    }

    /**
     * Get the column name for the display name for the calendar.
     */
    public static String getCalendarDisplayNameColumn() {
        String calColumnDisplayName;
        // Same version split as getCalendarContentURI for the display-name column.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            calColumnDisplayName = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
        } else {
            calColumnDisplayName = "displayname";
        }

        return calColumnDisplayName;
    }

    public static String getCalendarIdColumn() {
        String calColumnId;
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Both branches give BaseColumns._ID.
            calColumnId = android.provider.BaseColumns._ID;
        } else {
            calColumnId = android.provider.BaseColumns._ID;
        }

        return calColumnId;
    }

    /**
     * Actually add event to calendar
     */
    private static void doAddToCalendar(final int calId,
            final Context context, final OnEventsAddedToCalendarListener listener,
            final Event... events) {

        final ContentResolver cr = context.getContentResolver();

        // The threshold comes from settings, defaulting to 2, so adding a single event shows no
        // dialog.
        final int minNbEventsForProgress = Settings.getInt(
                "CONFIG_add_calender_nb_events_show_progress", 2);

        ProgressDialog dialog = null;
        if (events.length >= minNbEventsForProgress) {
            dialog = new ProgressDialog(context) {
                @Override
                public boolean onSearchRequested() {
                    return false;
                }
            };
        }
        if (dialog != null) {
            dialog.setTitle(R.string.applying_to_all);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(events.length);
            dialog.show();
        }
        // A final copy is needed for the anonymous AsyncTask; it stays null when no dialog was
        // built.
        final ProgressDialog progressDialog = dialog;

        new AsyncTask<Event, Void, Void>() {
            @Override
            protected Void doInBackground(Event... eventsList) {
                for (Event event : eventsList) {

                    // if this event was not yet added, add it
                    if (!isAddedToCalendar(context, event)) {
                        final ContentValues cv = new ContentValues();
                        // Raw column names are used so the same values work with the older
                        // provider paths.
                        cv.put("calendar_id", calId);
                        cv.put("title", event.name());

                        String description = event.description();
                        if (TextUtils.isEmpty(description)) {
                            description = "";
                        }

                        // The description is prefixed with the INFO_event_name setting and a blank
                        // line; with an empty event description the entry holds just that prefix
                        // and two newlines.
                        description = Settings
                                .getString("INFO_event_name", "")
                                + "\n\n"
                                + description;
                        cv.put("description", description);

                        // The start is stored in milliseconds, and the time zone is the
                        // festival's, not the device's.
                        cv.put("dtstart", event.timeStart().getTime());
                        cv.put("eventTimezone", DateUtil.getFestivalTimeZone()
                                .getID());

                        final Date timeStop = event.timeStop();
                        // Without a stop time the calendar entry lasts one hour: a 20:00 start
                        // ends at 21:00.
                        if (timeStop != null) {
                            cv.put("dtend", timeStop.getTime());
                        } else {
                            cv.put("dtend",
                                    event.timeStart().getTime()
                                            + DateUtils.HOUR_IN_MILLIS);
                        }

                        final Uri eventContentUri = getCalendarEventContentUri();
                        final Uri newEvent = cr.insert(eventContentUri, cv);
                        // The provider returns the new event's URI, and its last path segment is
                        // the new event id.
                        final long eventId = Long.parseLong(newEvent
                                .getLastPathSegment());

                        // Only a positive id is written back, which is what isAddedToCalendar
                        // later tests.
                        if (eventId > 0) {
                            updateCalendarAndEventId(event, context, calId,
                                    eventId);
                        }
                        publishProgress();
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                if (progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                // notify listener
                if (listener != null) {
                    // Here the listener runs before the dialog is dismissed.
                    listener.onEventsAddedToCalendar();
                }

                // dismiss progress dialog
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }.execute(events);
    }

    public static Uri getCalendarEventContentUri() {
        // get content provider uri for events list
        final Uri eventContentUri;
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Same version split as getCalendarContentURI, but for the events table.
            eventContentUri = CalendarContract.Events.CONTENT_URI;
        } else if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            eventContentUri = Uri.parse("content://com.android.calendar/events");
        } else {
            eventContentUri = Uri.parse("content://calendar/events");
        }

        return eventContentUri;
    }

    /**
     * Update db with calendar and calendar event ids
     */
    private static void updateCalendarAndEventId(final Event event,
                                                 final Context context, final int calendarId,
                                                 final long calendarEventId) {
        // Called with real ids after an insert and with 0 and 0 after a removal, which marks the
        // row as not in the calendar.
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COL_CALENDAR_ID, calendarId);
        contentValues.put(COL_CALENDAR_EVENT_ID, calendarEventId);
        getDb(context).update(TABLE_NAME, contentValues,
                COL_SERIAL + " = ? AND " + COL_PID + " = ?",
                new String[] { Integer.toString(event.serial()),
                        Model.getPid(context) });
    }

    public interface OnEventsAddedToCalendarListener {
        void onEventsAddedToCalendar();
    }

    /**
     * Remove all active events (favorites) from calendar.
     */
    public static void removeAllActiveEventsFromCalendar(
            final Context context, OnEventsRemovedFromCalendarListener listener) {
        // Only favorites with a stored calendar event id are passed on.
        removeEventFromCalendar(context, listener,
                getActiveEventsAddedToCalendar(context));
    }

    /**
     * Remove event from calendar.
     */
    public static void removeEventFromCalendar(final Context context,
            final OnEventsRemovedFromCalendarListener listener, final Event... events) {

        // Same settings threshold as doAddToCalendar decides whether a progress dialog appears.
        final int minNbEventsForProgress = Settings.getInt(
                "CONFIG_add_calender_nb_events_show_progress", 2);

        ProgressDialog dialog = null;
        if (events.length >= minNbEventsForProgress) {
            dialog = new ProgressDialog(context) {
                @Override
                public boolean onSearchRequested() {
                    return false;
                }
            };
        }

        if (dialog != null) {
            dialog.setTitle(R.string.removing_all_from_calendar);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(events.length);
            dialog.show();
        }
        final ProgressDialog progressDialog = dialog;

        new AsyncTask<Event, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Event... eventsList) {
                int nbRemoved = 0;

                final ContentResolver cr = context.getContentResolver();
                final Uri eventContentUri = getCalendarEventContentUri();

                for (Event event : eventsList) {
                    final long calendarEventId = getCalendarEventId(context,
                            event);
                    // The local row is reset to 0 and counted only when the provider reports
                    // exactly one deleted row.
                    if (cr.delete(eventContentUri, "_id = ?",
                            new String[] { Long.toString(calendarEventId) }) == 1) {
                        updateCalendarAndEventId(event, context, 0, 0);
                        nbRemoved++;
                    }

                    // Progress advances for every event, removed or not, so the dialog always
                    // reaches its maximum.
                    publishProgress();
                }

                // True only if every event was removed; with no events at all, 0 equals 0 and the
                // result is true.
                return nbRemoved == eventsList.length;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                if (progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The listener is told only on full success, while the dialog is dismissed in
                // either case.
                if (success && listener != null) {
                    listener.onEventsRemovedFromCalendar();
                }

                // dismiss progress dialog
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }.execute(events);
    }

    public interface OnEventsRemovedFromCalendarListener {
        void onEventsRemovedFromCalendar();
    }

    public static boolean isAddedToCalendar(final Context context,
            final Event event) {
        // Relies on getCalendarEventId returning 0 when no row exists or the event was never
        // added.
        return getCalendarEventId(context, event) > 0;
    }

    /**
     * Get calendar name of event.
     * 
     * @return Calendar name or null if not found
     */
    public static String getCalendarName(Context context, Event event) {
        // Stays null when no row exists for the serial; otherwise the provider is asked for the
        // name of the stored calendar id.
        String calendarName = null;

        final Cursor c = getDb(context).query(
                TABLE_NAME,
                new String[] { COL_CALENDAR_ID },
                COL_SERIAL
                        + " = ? AND " + COL_PID + " = ?",
                new String[] { String.valueOf(event.serial()),
                        Model.getPid(context) }, null, null, null, "1");

        if (c != null) {
            if (c.moveToNext()) {
                final int calId = c.getInt(0);
                calendarName = getCalendarNameFromId(context, calId);
            }

            c.close();
        }

        return calendarName;
    }

    public static String getCalendarNameFromId(final Context context,
            final int calId) {
        String result = null;

        final ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(getCalendarContentURI(),
                new String[] { getCalendarDisplayNameColumn() },
                getCalendarIdColumn() + " = ?",
                new String[] { Integer.toString(calId) }, null);

        // null when the provider has no calendar with that id.
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Open an event in calendar.
     */
    public static void openEventInCalendar(Context context, final Event event) {
        // Uses the stored calendar event id; it is 0 if the event was never added.
        final long calendarEventId = getCalendarEventId(context, event);
        openEventInCalendar(context, calendarEventId, event.timeStart(),
                event.timeStop());
    }

    /**
     * Open an event in calendar.
     */
    public static void openEventInCalendar(Context context,
            final long calendarEventId, final Date eventTimeStart,
            final Date eventTimeStop) {
        // Opens the calendar event by its provider URI, passing beginTime and endTime extras;
        // eventTimeStart must not be null.
        final Uri uri = ContentUris.withAppendedId(getCalendarEventContentUri(),
                calendarEventId);
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        intent.putExtra("beginTime", eventTimeStart.getTime());
        if (eventTimeStop != null) {
            intent.putExtra("endTime", eventTimeStop.getTime());
        } else {
            // Without a stop time the end is taken as one hour after the start, as when the event
            // was added.
            intent.putExtra("endTime", eventTimeStart.getTime()
                    + DateUtils.HOUR_IN_MILLIS);
        }

        context.startActivity(intent);
    }

    /**
     * get the associated calendar event id for the inputted Event. This is 0 if
     * the event is not added to the calendar.
     * 
     * @return Calendar event ID
     */
    private static long getCalendarEventId(Context context, Event event) {
        // 0 is the not-added marker, returned when no row exists or the column holds its default.
        long calendarEventId = 0;

        final Cursor c = getDb(context).query(
                TABLE_NAME,
                new String[] { COL_CALENDAR_EVENT_ID },
                COL_SERIAL
                        + " = ? AND " + COL_PID + " = ?",
                new String[] { String.valueOf(event.serial()),
                        Model.getPid(context) }, null, null, null, "1");

        if (c != null) {
            if (c.moveToNext()) {
                calendarEventId = c.getLong(0);
            }

            c.close();
        }

        return calendarEventId;
    }

    /**
     * Set default add to calendar on/off; turning it off also clears the
     * default calendar id
     */
    public static void setDefaultAddToCalendar(Context context,
            boolean addToCalendar) {
        Prefs.getInstance(context).put(
                PREF_DEFAULT_ADD_TO_CALENDAR, addToCalendar);

        // Turning it off also drops the default calendar, so automatic adds in addEvent stop until
        // both values are set again.
        if (!addToCalendar) {
            Prefs.getInstance(context).remove(
                    PREF_DEFAULT_CALENDAR_ID);
        }

    }

    /**
     * @return default add to calendar according to user preferences : add to
     *         calendar is true, false remove from calendar, or null (undefine)
     */
    public static Boolean getDefaultAddToCalendar(Context context) {
        final Prefs prefs = Prefs.getInstance(context);
        // The contains check tells an unset preference (null) apart from an explicit false.
        return prefs.contains(PREF_DEFAULT_ADD_TO_CALENDAR) ? prefs.get(
                PREF_DEFAULT_ADD_TO_CALENDAR, false) : null;
    }

    /**
     * Set default calendar id
     */
    public static void setDefaultCalendarId(final Context context,
            final int calendarId) {
        // Called from the picker only when several events were added at once.
        Prefs.getInstance(context).put(PREF_DEFAULT_CALENDAR_ID, calendarId);
    }

    /**
     * @return default calendar id
     */
    private static int getDefaultCalendarId(final Context context) {
        // 0 when unset, which addEvent reads as no default calendar.
        return Prefs.getInstance(context).get(PREF_DEFAULT_CALENDAR_ID, 0);
    }
}
