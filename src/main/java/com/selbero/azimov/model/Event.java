/*
 * Represents one row of the event table as an object whose core columns load lazily through one
 * hydrate query, and gathers the static SQL builders, cursors and date helpers that schedule,
 * search, favourites and detail screens use for events. Accessors such as name(), timeStart() and
 * venue_serial() call hydrate() before reading the fields that HYDRATE_QUERY's onRow fills. Many
 * other getters instead run their own single-value query keyed by serial(). The date helpers all
 * lead to formatDate, which picks a stored display string, a festival-time range, or that range
 * plus the device-time range. Most cursor-returning methods log a failure and return null;
 * otherwise the open cursor belongs to the caller, who must close it.
 */
package com.selbero.azimov.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.IOnFinishListener;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.EventAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Event extends EventObj {

	private static final String TAG = "Event";

    public static final String TABLE_NAME = "event";

	public static final String FIELD_NAME = "name";

	public static final String TYPE = "event";

	/**
	 * Loads the columns the hydrated fields need in one query. The COALESCE turns an empty event
	 * picture_url into NULL so the event type's picture is used instead. The LEFT JOIN keeps
	 * events that have no matching event_type row; their fallback picture is then NULL.
	 */
	private static RowQuery HYDRATE_QUERY = new RowQuery("" + "SELECT "
			+ "e.name, e.time_start, e.time_stop, e.event_type, e.venue, "
			+ "COALESCE( CASE e.picture_url WHEN '' THEN null ELSE e.picture_url END, et.picture_url ), "
			+ "e.top_filter_ref, e.feedback_set_ref, e.show_whatson "
			+ "FROM " + TABLE_NAME + " AS e "
			+ "LEFT JOIN event_type AS et ON e.event_type = et.serial "
			+ "WHERE e.serial = ?1") {

		@Override
		String signature(DataObject obj) {
			return "hydrate( " + obj.serial() + " )";
		}

		@Override
		void onRow(DataObject obj, Cursor row) throws SQLException {
			// Columns are read by position, so the increments of i must follow the SELECT list
			// exactly: inserting a column in the query without reading it here shifts every later
			// field.
			int i = 0;
			Event e = (Event) obj;
			e.mName = SqliteDB.utf8(row, i++);
			// An empty name is stored as null, which makes name() fall back to the event type's
			// name instead of showing a blank.
			if (e.mName != null && e.mName.equals("")) {
				e.mName = null;
			}
			e.timeStart = SqliteDB.datetime(row, i++);
			e.timeStop = SqliteDB.datetime(row, i++);
			// getInt gives 0 for a NULL column, and event_type_serial() treats 0 as "not set" and
			// then looks in event_event_type_links.
			e.event_type_serial_ = row.getInt(i++);
			e.venue_serial_ = row.getInt(i++);
			// could be null
			e.mPicture_url = SqliteDB.string(row, i++, null);
			e.top_filter_ref = row.getInt(i++);
			e.feedback_set_ref = row.getInt(i++);
			// Only the exact value 1 counts as shown in "what's on"; NULL reads as 0 and so as
			// false.
			e.show_whatson = row.getInt(i++) == 1;
			// Runs after every field has been assigned from the row.
			reset();
		}

	};

    /**
     * Intent extra key under which launchDetailsActivity passes the event serial as an int.
     */
    public static final String KEY_SERIAL = "com.selbero.azimov.model.Event.KEY_SERIAL";
    /**
     * Column name shared by the top-filter clause in eventsQuery and the grouping in
     * dates_events_top_filter.
     */
    public static final String KEY_TOP_FILTER_REF = "top_filter_ref";

    public Event(int serial) {
        super(serial, TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the name of the category table
     * @return
     */
    @Override
    public String getCategoryTableName() {
        return "event_category";
    }

    /**
     * Returns the name of the type of this object. Used for db.
     * @return
     */
    @Override
    public String getType() {
        return TYPE;
    }


    /*
    * Lanches a details activity with a event passed in as a key
    * @param context
    * @param eventSerial
    */
    public static void launchDetailsActivity(Activity context, long eventSerial) {
        // The activity class comes from the CONFIG_class_event_activity setting and defaults to
        // "Event_Activity", so each build can swap in its own detail screen.
        Class<?> eventClass = Util.getClassFromString(Settings.getString("CONFIG_class_event_activity", "Event_Activity"));
        Intent eventIntent = new Intent(context, eventClass);
        // The long serial is narrowed to int, so the receiving activity must read KEY_SERIAL with
        // getIntExtra.
        eventIntent.putExtra(KEY_SERIAL, (int) eventSerial);
        context.startActivity(eventIntent);
    }

    /**
     * Retuns the groupme message
     * @param context
     * @return
     */
    @Override
    public String getGroupMeMessage(Context context) {
        // Each share method fills one named text template with this event's data through
        // ShareUtil; only the template key differs between them.
        return ShareUtil.buildShareString(context, "SEMANTICS_detail_groupme_msg", this);
    }

    @Override
    public String getTwitterMessage(Context context) {
        return ShareUtil.buildShareString(context, "SEMANTICS_detail_event_twitter_msg_body", this);
    }

    @Override
    public String getEmailSubject(Context context) {
        return ShareUtil.buildShareString(context, "SEMANTICS_detail_event_email_msg_subject", this);
    }

    @Override
    public String getEmailMessage(Context context) {
        return ShareUtil.buildShareString(context, "SEMANTICS_detail_event_email_msg_body", this);
    }

    @Override
    public String getSmsMessage(Context context) {
        return ShareUtil.buildShareString(context, "SEMANTICS_detail_event_sms_msg_body", this);
    }

    @Override
    public String getFacebookMessage(Context context) {
        return ShareUtil.buildShareString(context, "SEMANTICS_detail_event_facebook_msg_description", this);
    }

    @Override
    public String getFacebookLink(Context context) {
        return ShareUtil.buildShareString(context, "SEMANTICS_detail_event_facebook_msg_link", this);
    }

    /**
     * Returns the number of subevents for an event, to check if an event has subevents
     * @param event_serial
     * @return
     */
    public static int subeventCountForEvent(int event_serial)
    {
    	// -1 marks a failed query or a missing row, unlike 0, which means the count ran and no
    	// event has this event_ref.
    	int ret = -1;

    	try
    	{
    		String query = "SELECT count(serial) FROM "+TABLE_NAME+" WHERE event_ref = ?";
    		SQLiteCursor cur = (SQLiteCursor)Database.getDB().query(query, new String[]{String.valueOf(event_serial)});

    		if(cur != null) {

    			// COUNT always yields one row, so moveToFirst fails only if the cursor is empty
    			// for some other reason; ret then keeps -1.
    			if(cur.moveToFirst())
    			{
    				ret = cur.getInt(0);
    			}

    			cur.close();
    		}

    	}
    	catch(Throwable ex)
    	{
    		Logger.e("Event.subevents()", ex.toString());
    	}

    	return ret;
    }

	////////////////////
	// DataObject API //
	////////////////////
	@Override
	void do_hydrate()
	{
        HYDRATE_QUERY.run(this);
	}


    public static boolean exists(int eventSerial) {
        boolean retval = false;

        try
        {
        	// The serial is an int concatenated into the SQL. Any exception, including a null
        	// cursor, is logged and gives false.
        	SQLiteCursor sc = (SQLiteCursor) Database.getDB().query("SELECT COUNT(serial) FROM " + TABLE_NAME + " WHERE serial=" + eventSerial);
        	if(sc.moveToFirst()) {
        		retval = sc.getInt(0) > 0;
        	}
        	sc.close();
        } catch(Throwable t) {
        	Logger.e(TAG + ".exists(" + eventSerial + ")", t.toString());
        }
        return retval;
    }

	/**
	 * Reads the field onRow fills, so hydrate() must run first. eventsQuery compares the same
	 * column with its topFilter argument.
	 */
	public int top_filter_ref() {
		hydrate();
        return top_filter_ref;
	}

    /**
     * Returns the number of subevents for an event, to check if an event has subevents
     * @return
     */
    public int subeventCount()
    {
    	// Counts rows whose event_ref points at this event. childevents() instead uses the
    	// separate event_event_links table.
    	return subeventCountForEvent(serial());
    }


    /**
     * Returns the subevents for an event
     * @return
     */
    public SQLiteCursor subevents()
    {
    	SQLiteCursor cur = null;

    	try
    	{
    		// The caller must close the returned cursor. It is null if the query threw.
    		String query = "SELECT serial, name, event_type, venue, time_start, time_stop, time_display FROM "+TABLE_NAME+" WHERE event_ref = ?";
    		cur = (SQLiteCursor)Database.getDB().query(query, new String[]{String.valueOf(serial())});

    	}
    	catch(Throwable ex)
    	{
    		Logger.e("Event.subevents()", ex.toString());
    	}

    	return cur;
    }

	/**
     * Returns the child events for an event
     * @return
     */
    public SQLiteCursor childevents()
    {
    	SQLiteCursor cur = null;

    	try
    	{
    		// Returns child serials through the link table, ordered by the child's start time. The
    		// join condition sits in the WHERE clause, which SQLite treats the same as an ON
    		// clause for an inner join.
    		String query =
                "SELECT event_child FROM event_event_links as links " +
                "JOIN "+TABLE_NAME+" as child " +
                "WHERE event_parent = ? AND links.event_child = child.serial " +
                "ORDER BY child.time_start";

    		cur = (SQLiteCursor)Database.getDB().query(query, new String[]{String.valueOf(serial())});

    	}
    	catch(Throwable ex)
    	{
    		Logger.e("Event.childevents()", ex.toString());
    	}

    	return cur;
    }


	public boolean hasOneEventType() {
		// db_double falls back to 0.0, so a failed query reads as "not exactly one type".
		String query = "SELECT COUNT(event_type) FROM event_event_type_links WHERE event=" + serial();
		double val = db_double(query, 0.0);

		// Only exactly one linked type returns true. For example, two links give 2.0 and so false.
		return val == 1.0;
	}

	/**
	 * Returns the sponsors for an event
	 * @return
	 */
	public SQLiteCursor sponsors()
	{
    	SQLiteCursor cur = null;

    	try
    	{
    		// The serial is aliased as _id so the cursor can feed an Android CursorAdapter.
    		// DISTINCT drops duplicate link rows for the same sponsor.
    		String query =
                "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url  " +
                "FROM sponsor_event_links as link " +
                "JOIN sponsor ON link.sponsor = sponsor.serial " +
                " WHERE link.event = ?1";

    		cur = (SQLiteCursor)Database.getDB().query(query, new String[]{String.valueOf(serial())});

    	}
    	catch(Throwable ex)
    	{
    		Logger.e("Event.sponsors()", ex.toString());
    	}

    	return cur;
	}

	@Override
	public String name() {
		hydrate();
		// With no name of its own, the event shows the name of its event type, found through
		// event_type_serial(), which may query the type link table.
		if (mName == null) {
			Index index = new Index(event_type_serial());
			return (index == null) ? Model.CONTEXT.getString(R.string.no_name) : index.name();
		} else {
			return mName;
		}
	}

	/**
	 * Returns the hashtag field for an event
	 * @return
	 */
	public String hashtag() {
		// Returns "" instead of null when the column has no value.
		return getString("hashtag", "");
	}
	

    /**
     * Returns time delayed display for an event
     * @return
     */
    public String getTimeDisplay() {
    	// Checks the schema first, so databases without a time_display column yield "" and the
    	// read never names a missing column.
    	if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "time_display")) {
    		return "";
    	}
    	return getString("time_display", "");
    }

    /**
     * Returns whether or not an event should be styled (highlighted) for display
     * @return
     */
    public boolean isStyled() {
        // Only display_style equal to 1 highlights the row; applyEventRowAccessControl uses this
        // to set the highlight background.
        return getInt("display_style", 0) == 1;
    }

    
    /**
     * Returns the access restriction status for an event
     * @param context
     * @return
     */
    public Restrictions.EventRestrictionStatus getRestrictionStatus(Context context) {
        // Passes the raw access_restriction and access_effect values to Restrictions, which maps
        // them to NORMAL, HIDDEN or DISABLED for the row-display code.
        return Restrictions.getEventRestrictionStatus(context, getString("event.access_restriction"), getString("event.access_effect"));
    }

    /**
     * Returns the registration requirement for an event
     * @return
     */
    public String getRegistrationRequirement() {
        // applyEventRowAccessControl treats only the string "1" as requiring registration.
        return getString("event.registration_requirement");
    }

    

    public Date timeStart() {
        hydrate();
        return timeStart;
    }



    public String getTimeFormatted(Context context) {
    	// These three instance helpers pass the hydrated times, and a null time display, to the
    	// static formatters, so formatDate always formats the real times for them.
    	return getTimeFormatted(context, timeStart(), timeStop(), show_whatson, null);
    }

    public String getDayTimeFormatted(Context context) {
    	return getDayTimeFormatted(context, timeStart(), timeStop(), show_whatson, null);
    }

    public String getDateTimeFormatted(Context context) {
    	return getDateTimeFormatted(context, timeStart(), timeStop(), show_whatson, null);
    }

    public static String getDateTimeFormatted(Context mContext, Date time_start, Date time_stop, String timeDisplay) {
    	return getDateTimeFormatted(mContext, time_start, time_stop, true, timeDisplay);
    }

    /**
     * Formats the start with the full date-time pattern and the stop with the time-only pattern.
     * Both use the festival time zone, so a range prints as a date-time, a dash and an end time.
     */
    public static String getDateTimeFormatted(Context mContext, Date time_start, Date time_stop, boolean show_whatson, String timeDisplay) {
    	SimpleDateFormat datetimeFormat = DateUtil.getCustomDatetimeFormat(mContext, DateUtil.getFestivalTimeZone());
    	SimpleDateFormat timeFormat = DateUtil.getCustomTimeFormat(mContext, DateUtil.getFestivalTimeZone());
		return formatDate(mContext, time_start, time_stop, datetimeFormat, timeFormat, show_whatson, timeDisplay);
    }

    /**
     * ISO strings, as read from a cursor, are parsed first. A null string stays a null Date, so a
     * null start ends in the no_time text.
     */
    public static String getDateTimeFormatted(Context mContext, String timeStart, String timeStop, boolean show_whatson, String timeDisplay) {
      Date datetimeStart = null;
      if(timeStart != null) {
    	  datetimeStart = DateUtil.datetime_from_iso(timeStart);
      }

      Date datetimeStop = null;
      if(timeStop != null) {
    	  datetimeStop = DateUtil.datetime_from_iso(timeStop);
      }

      return getDateTimeFormatted(mContext, datetimeStart, datetimeStop, show_whatson, timeDisplay);
    }


    public static String getDayTimeFormatted(Context mContext, Date time_start, Date time_stop, String timeDisplay) {
    	return getDayTimeFormatted(mContext, time_start, time_stop, true, timeDisplay);
    }

    public static String getDayTimeFormatted(Context mContext, Date time_start, Date time_stop, boolean show_whatson, String timeDisplay) {
    	SimpleDateFormat timeFormat = DateUtil.getCustomDaytimeFormat(mContext, DateUtil.getFestivalTimeZone());
    	SimpleDateFormat timeFormat2 = DateUtil.getCustomTimeFormat(mContext, DateUtil.getFestivalTimeZone());
    	return formatDate(mContext, time_start, time_stop, timeFormat, timeFormat2, show_whatson, timeDisplay);
    }


    public static String getDayTimeFormatted(Context mContext, String timeStart, String timeStop, boolean show_whatson, String timeDisplay) {
      Date datetimeStart = null;
      if(timeStart != null) {
        datetimeStart = DateUtil.datetime_from_iso(timeStart);
      }

      Date datetimeStop = null;
      if(timeStop != null) {
        datetimeStop = DateUtil.datetime_from_iso(timeStop);
      }

      return getDayTimeFormatted(mContext, datetimeStart, datetimeStop, show_whatson, timeDisplay);
    }

    public static String getTimeFormatted(Context mContext, Date time_start, Date time_stop, String timeDisplay) {
    	return getTimeFormatted(mContext, time_start, time_stop, true, timeDisplay);
    }

    public static String getTimeFormatted(Context mContext, Date time_start, Date time_stop, boolean show_whatson, String timeDisplay) {
    	SimpleDateFormat timeFormat = DateUtil.getCustomTimeFormat(mContext, DateUtil.getFestivalTimeZone());
    	// The same time-only format is passed for both start and stop, giving, for example,
    	// "19:00-21:00" with no date.
    	return formatDate(mContext, time_start, time_stop, timeFormat, timeFormat, show_whatson, timeDisplay);
    }

    public static String getTimeFormatted(Context mContext, String timeStart, String timeStop, boolean show_whatson, String timeDisplay) {
      Date datetimeStart = null;
      if(timeStart != null) {
        datetimeStart = DateUtil.datetime_from_iso(timeStart);
      }

      Date datetimeStop = null;
      if(timeStop != null) {
        datetimeStop = DateUtil.datetime_from_iso(timeStop);
      }

      return getTimeFormatted(mContext, datetimeStart, datetimeStop, show_whatson, timeDisplay);
    }

    
  /**
   * Picks its text in priority order. A non-empty timeDisplay is returned as is, with no time-zone
   * suffix or minute trimming. Otherwise a null start gives the no_time resource. Otherwise the
   * start is formatted in festival time, optionally followed by the stop and a bracketed
   * device-time range. Example with stops shown, festival zone one hour ahead of the device, start
   * 19:00 and stop 21:00: "19:00-21:00 (18:00-20:00 XYZ)", where XYZ is the device zone's short
   * name and a day marker may come before 18:00.
   */
  public static String formatDate(Context mContext, Date time_start, Date time_stop, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, boolean show_whatson, String timeDisplay) {
		String finalTime = "";
		if (!TextUtils.isEmpty(timeDisplay)) {
			finalTime = timeDisplay;
		} else if (time_start != null) {
			// Start/Stop times: if set, show time stop
			Boolean showStartStop = Settings.getBoolean("CONFIG_start_stop_time_display", false);
			// With CONFIG_start_stop_time_display off, the stop is dropped for the festival part
			// and the device-time part alike, so only start times are shown.
			if (!showStartStop) {
				time_stop = null;
			}

            // time in festival timezone
           	finalTime = dateFormat.format(time_start);

            // A null stop, given by the caller or dropped above, leaves the text as the start
            // alone.
            if (time_stop != null) {
            	finalTime += "-" + timeFormat.format(time_stop);
            }

            // The device-time part is added only when the raw offsets differ, so zones that share
            // an offset, even under different names, show no bracket.
            if (Settings.getBoolean("CONFIG_show_device_time", true) &&
                DateUtil.getDefaultTimeZoneRawOffset() != DateUtil.getFestivalTimeZoneRawOffset()) {
                TimeZone tz_def = DateUtil.getDefaultTimeZone();
                String localTime = DateUtil.getCustomTimeFormat(mContext, tz_def).format(time_start);
                TimeZone tz_festival = DateUtil.getFestivalTimeZone();
                // Puts a day marker before the local time when the start falls on another calendar
                // day in the device zone than in the festival zone, as DateUtil decides.
                finalTime += " (" + DateUtil.getDay2IfDifferentBetweenTimezones(mContext, time_start, tz_festival, tz_def);
            	finalTime += localTime;
                if(time_stop != null) {
                	finalTime += "-" + DateUtil.getCustomTimeFormat(mContext, tz_def).format(time_stop);
                }
                finalTime += " " + DateUtil.getDeviceTimeZoneShort() + ")";
            }

        	Boolean hideZeroMinutes = Settings.getBoolean("CONFIG_hide_zero_minutes", false);
        	if (hideZeroMinutes) {
        		// Removes every ":00" in the text, including those in the device-time bracket. For
        		// example, "19:00-21:30" becomes "19-21:30".
        		finalTime = finalTime.replaceAll(":00", "");
        	}

		} else {
			finalTime = mContext.getString(R.string.no_time);
		}
		return finalTime;
    }

    public String timeStartFormattedDayTimeFestival(Context mContext) {
    	Date time_start = timeStart();
    	return timeStartFormattedDayTimeFestival(mContext, time_start);
    }

    /**
     * Formats only the start, with the day-and-time pattern in festival time and no device-time
     * suffix. A null start gives the no_time resource.
     */
    public static String timeStartFormattedDayTimeFestival(Context mContext, Date time_start) {
    	String finalTime = "";
    	if(time_start != null) {
    		SimpleDateFormat dateFormat = DateUtil.getCustomDaytimeFormat(mContext, DateUtil.getFestivalTimeZone());
    		finalTime = dateFormat.format(time_start);
		} else {
			finalTime = mContext.getString(R.string.no_time);
		}
		return finalTime;
    }



	public Date timeStop() {
        hydrate();
		return timeStop;
	}

	public int event_type_serial() {
        hydrate();
        // 0 means onRow found no event_type column value, so the first linked type from
        // event_event_type_links is used. It is stored in the field, so later calls skip this
        // query unless the result was also 0.
        if (event_type_serial_ == 0)
            event_type_serial_ = db_int("SELECT event_type FROM event_event_type_links WHERE event="+serial(), 0);
        return event_type_serial_;
	}

    public int venue_serial() {
        hydrate();
        return venue_serial_;
    }

    public String getVenueName(Context context) {
    	Venue venue = new Venue(venue_serial());
    	return getVenueName(context, venue);
    }
    public String getVenueName(Context context, Venue venue) {
    	// A venue serial with no venue row, for example 0 from a NULL venue column, shows the
    	// VenueTBA text.
    	if (venue.exist()) {
    		return venue.name();
    	} else {
    		return context.getString(R.string.VenueTBA);
    	}

    }

    @Override
    public String website_link() {
    	// Each social-link getter checks that its column exists and returns null when it does not,
    	// so older schemas give null rather than a failing query.
    	if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "website_link")) {
    		return null;
    	}
    	return getString("website_link");
    }

    @Override
    public String youtube_link() {
    	if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "youtube_link")) {
    		return null;
    	}
    	return getString("youtube_link");
    }

    @Override
    public String twitter_link() {
    	if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "twitter_link")) {
    		return null;
    	}
    	return getString("twitter_link");
    }

    @Override
    public String facebook_link() {
    	if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "facebook_link")) {
    		return null;
    	}
    	return getString("facebook_link");
    }

	@Override
	public String description() {
		// Uses the same empty-string-to-NULL COALESCE as the picture in HYDRATE_QUERY, so an empty
		// event description falls back to the event type's. The result is "" when both are missing
		// or the query fails.
		return db_utf8("" +
				"SELECT COALESCE( CASE e.description WHEN '' THEN null ELSE e.description END, et.description ) " +
				"FROM " + TABLE_NAME + " AS e " +
                "LEFT JOIN event_type AS et ON e.event_type = et.serial " +
                "WHERE e.serial = " + serial()
                , "");
	}

    public String getDocuments() {
        return getString("documents");
    }
    
    
	public String price() {
        // Returns the price as text and null when it is NULL. has_price() and
        // price_in_phone_currency() read the same column as a double.
        return db_utf8("SELECT price FROM " + TABLE_NAME + " WHERE serial = " + serial(), null);
    }
    
    public String price_in_phone_currency() {
        // db_double's null default passes straight to Util.currency when there is no price; what
        // that yields is up to Util.currency.
        return Util.currency(db_double("SELECT price FROM " + TABLE_NAME + " WHERE serial = " + serial(), null));
    }
    
    public String tickets_url() {
        return db_utf8("SELECT tickets_url FROM " + TABLE_NAME + " WHERE serial = " + serial(), null);
    }
    
    public boolean has_price() {
        // True only when the price column holds a value; a price of 0 still counts as having a
        // price.
        return db_double("SELECT price FROM " + TABLE_NAME + " WHERE serial = " + serial(), null) != null;
    }

    public String map_uri() {
        // Returns a fixed tile-map URI whatever the event's serial or venue.
        return "http://maps.example/map/tilemapresource.xml";
    }


    // Event Favorites
    @Override
    public boolean isFavorite(Context context) {
    	// Favourite state lives in EventFavorites keyed by serial, not in the event table.
    	return EventFavorites.isFavorite(context, mSerial);
    }

    @Override
    public void setFavorite(Context context) {
    	// Passes 1 to EventFavorites together with this object, while the sync variant below
    	// passes only the serial.
    	EventFavorites.addEvent(context, this, 1);
    }

    // Used when adding event from sync
    public void setFavoriteFromSync(Context context) {
    	EventFavorites.addEvent(context, this.serial(), 1);
    }
    @Override
    public void removeFavorite(Context context) {
    	// Removal goes through deactivateEvent instead of a delete; what that does to the stored
    	// favourite row is up to EventFavorites.
    	EventFavorites.deactivateEvent(context, this);
    }

    @Override
    public boolean invertFavorite(Context context) {
    	// Returns whatever EventFavorites.invertEventFavorite reports after flipping the state.
    	return EventFavorites.invertEventFavorite(context, this);
    }
    
    public static SqlCursorLoader favoritesCursorLoader(Context context) {
    	return EventFavorites.getEventsOrderByDateCursorLoader(context);
    }

    public static long startOfTheClosestDayTimestamp() {
        Date midnight = startOfTheClosestDay();

        // 0 stands for "no events with a start time".
        return (midnight == null) ? 0 : midnight.getTime();
    }

    /**
     * Looks up the event start time closest to now.
     * @return the start of the closest matching day
     */
    public static Date startOfTheClosestDay() {
    	// Both sides of the diff are Unix seconds from SQLite's strftime('%s'), so diff is the
    	// distance in seconds between each start and now, whether past or future.
    	String strftime_now = "strftime('%s',datetime('now'))";
        String sql_where_t = "";
        // Events marked tba are left out only when the schema has that column; NULL, '0' and ''
        // all count as "not tba".
        if (SqliteDB.fieldExists(Database.DB, "event", "tba")) {
			sql_where_t += " AND (tba IS NULL OR tba = '0' OR tba = '')";
        }



        // ORDER BY diff LIMIT 1 keeps the single start nearest to now. For example, starts 2 hours
        // ago and 5 hours ahead give diffs of 7200 and 18000, so the earlier one wins.
        final String sql = "SELECT DISTINCT time_start, abs(strftime('%s', time_start) - " + strftime_now + ") as diff FROM event WHERE time_start IS NOT NULL AND diff IS NOT NULL" + sql_where_t + " ORDER BY diff LIMIT 1";

        Date closest = Database.getDB().get_datetime(sql);
        // Null when no event qualifies. Otherwise returns DateUtil.midnight of that start, unless
        // the start lies before that value, in which case DateUtil.changeDay(closest, false, 1) is
        // used.
        return (closest == null) ? null : (closest.before(DateUtil.midnight(closest)) ?
                DateUtil.changeDay(closest, false, 1) : DateUtil.midnight(closest)
        );
    }

	public static Long firstDayLong(Context mContext) {

	    Long retval = 0L;
	    // Once "firstDay" is in PrefsCache it is returned as is, so later database or resource
	    // changes take effect only if that key is removed.
	    if(PrefsCache.getInstance(mContext).contains("firstDay")) {
	    	retval = PrefsCache.getInstance(mContext).get("firstDay", 0L);
	    } else {
	    	long time = firstDay(mContext).getTime();
	    	PrefsCache.getInstance(mContext).put("firstDay", time);
	    	retval = time;
	    }
	    return retval;
	}

	public static Date firstDay(Context mContext) {

	    Date retval;

	    // The resource holds year, month and day. A year of 0 selects the earliest event start
	    // instead of a fixed date.
	    int[] first_from_resource = mContext.getResources().getIntArray(R.array.first_day);

		// The fixed-date branch also runs when there are no events, even if the year is 0, which
		// then builds a calendar for year 0.
		if(first_from_resource[0] == 0 && Event.numEvents() > 0) {
	    	// First Event
	    	String dateString = PrefsCache.getInstance(mContext).get("firstDateStr", null);
	    	// The earliest start string is cached separately in "firstDateStr", so the MIN query
	    	// runs only once while the cache holds it.
	    	if (dateString == null) {
		        dateString = Database.getDB().getString("SELECT MIN(time_start) FROM event");
		        if (dateString != null) {
    	        	PrefsCache.getInstance(mContext).put("firstDateStr", dateString);
    	        }
	        }

	        // Falls back to now when MIN(time_start) is NULL, for example when every event lacks a
	        // start time.
	        retval = DateUtil.midnight((dateString != null) ? DateUtil.datetime_from_iso(dateString) : new Date());
		} else {

	        // GregorianCalendar months are zero-based, so a resource month of 0 means January and
	        // 11 means December.
	        int year = first_from_resource[0];
	        int month = first_from_resource[1];
	        int day = first_from_resource[2];

	        // First Day
	        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
	        Date firstDay = calendar.getTime();

	        retval = DateUtil.midnight(firstDay);
		}
	    return retval;
	}

	/**
	 * Mirrors firstDayLong with the "lastDay" key; both ends are computed once and then served
	 * from PrefsCache.
	 */
	public static Long lastDayLong(Context mContext) {

	    Long retval = 0L;
	    if(PrefsCache.getInstance(mContext).contains("lastDay")) {
	    	retval = PrefsCache.getInstance(mContext).get("lastDay", 0L);
	    } else {
	    	long time = lastDay(mContext).getTime();
	    	PrefsCache.getInstance(mContext).put("lastDay", time);
	    	retval = time;
	    }
	    return retval;
	}

	public static Date lastDay(Context mContext) {

	    Date retval;

	    int[] last_from_resource = mContext.getResources().getIntArray(R.array.last_day);

		// Same choice as firstDay but with MAX(time_start) and the "lastDateStr" cache. The result
		// is the midnight of the last start day, not the end of that day.
		if(last_from_resource[0] == 0 && Event.numEvents() > 0) {
	    	// Last Event
	    	String dateString = PrefsCache.getInstance(mContext).get("lastDateStr", null);
	    	if (dateString == null) {
		        dateString = Database.getDB().getString("SELECT MAX(time_start) FROM event");
		        if (dateString != null) {
    	        	PrefsCache.getInstance(mContext).put("lastDateStr", dateString);
    	        }
	        }

	        retval = DateUtil.midnight((dateString != null) ? DateUtil.datetime_from_iso(dateString) : new Date());
		} else {

	        int year = last_from_resource[0];
	        int month = last_from_resource[1];
	        int day = last_from_resource[2];

	        // Last Day
	        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
	        Date lastDay = calendar.getTime();

	        retval = DateUtil.midnight(lastDay);
		}
	    return retval;
	}

	
    @Override
	public Bitmap picture(String url, FileCache.Listener listener) {
        hydrate();
        Bitmap retval = null;
        // mPicture_url is NULL when both the event's and its type's picture_url are empty or
        // missing, because of the COALESCE in HYDRATE_QUERY; the Index for the event type then
        // supplies the image.
        if (mPicture_url == null) {
            // It's not an error to have no picture
            Index index = new Index(event_type_serial());
            if (index != null) {
                retval = index.picture(listener);
            }
        } else {
            // The url argument is ignored in the fallback branch above and used only here.
            retval = super.picture(url, listener);
        }
        return retval;
	}

    /**
     * Applies the same COALESCE fallback to the large picture; the result is null when neither the
     * event nor its type has one.
     */
    @Override
    public String picture_big_url() {
        // It's not an error to have no picture
        return db_ascii("" +
                "SELECT COALESCE( CASE e.picture_big_url WHEN '' THEN null ELSE e.picture_big_url END, et.picture_big_url ) " +
                "FROM " + TABLE_NAME + " AS e " +
                "LEFT JOIN event_type AS et ON e.event_type = et.serial " +
                "WHERE e.serial = " + serial(), null);
    }

	// Load events in date range 'from' to 'to' if non null
	public static String[] listEventsParams(Date from, Date to) {
		if (to == null) {
			// 86400000 ms is 24 hours, so a null end gives a one-day window from 'from'. 'from'
			// must not be null, as its getTime() is called.
			to = new Date(from.getTime() + 86400000L);
		}
		return new String[] { DateUtil.getDatetimeAsUtcIsoString(from), DateUtil.getDatetimeAsUtcIsoString(to) };
	}

    /** Filter the Schedule/Events list.
     * @param from Min start day (inclusive).
     * @param to If non null, max start day (exclusive), otherwise from + 1 day.
     * @param topFilter If not -1, filter by top_filter; could be a day or a stage.
     * @param categories Ids of the category the event must belong in.
     * @param sortBy - order of events */
    public static SqlCursorLoader eventsCursorLoader(Context context, Date from, Date to, int topFilter, String categories, Location location, double radius, Integer[] selected_event_serials, String sortBy, boolean whatson_filter) {
    	// Passes the selected serials through to eventsQuery so they become an IN filter.
    	final SqlQuery sql = eventsQuery(from, to, topFilter, categories, location, radius, sortBy, whatson_filter, selected_event_serials);
    	return new SqlCursorLoader(context, sql);
    }

    public static SqlQuery eventsQuery(Date from, Date to, int topFilter, String categories, Location location, double radius, String sortBy, boolean whatson_filter) {
        return eventsQuery(from, to, topFilter, categories, location, radius, sortBy, whatson_filter, null);
    }
    /**
     * Builds SQL and positional arguments together. ?1 and ?2 are appended only when from is set,
     * so the argument count always matches the placeholders used. The categories string and the
     * selected serials are spliced into the text as comma-separated lists, so categories must be a
     * list such as "3,7".
     */
    public static SqlQuery eventsQuery(Date from, Date to, int topFilter, String categories, Location location, double radius, String sortBy, boolean whatson_filter, Integer[] selected_event_serials) {
		final SqlQuery sql = new SqlQuery();

        RectF locBoundingBox = null;
        if (location != null) {
            // Computed up front because the location clause below reads all four box edges.
            locBoundingBox = LocationUtil.boundingBoxForLocation(location, radius);
        }

		// Selecting background_color only when the setting is on keeps PROJECTION_EVENTS the same
		// for the other queries that use it.
		boolean enableCategoryColorInSchedule = Settings.getBoolean("CONFIG_enable_category_color_in_schedule",false); // Enable event_category.background_color to be primary color of event cells
		// DISTINCT is needed because the category joins yield one row per matching category link.
		// The colour column is selected in this query alone, as the shared projection also serves
		// queries without the colour join.
		sql.sqlAppend("SELECT DISTINCT " + PROJECTION_EVENTS.columnsSql()
				+ (enableCategoryColorInSchedule ? ", main_event_category.background_color" : "") + " FROM " + TABLE_NAME);
		// This join adds one row per category link of the event; the filter further down and the
		// DISTINCT above both rely on it.
		if (!TextUtils.isEmpty(categories)) {
			sql.sqlAppend( " JOIN event_event_category_links ON " + TABLE_NAME + ".serial = event_event_category_links.event" +
					" JOIN event_category ON event_category.serial = event_event_category_links.event_category" );
		}
		// The colour join uses its own aliases, separate from the filter join, so the colour can
		// come from any of the event's categories. Being an inner join, it drops events with no
		// category link.
        // Join event_event_category_links a second time for the category color
		if (enableCategoryColorInSchedule) {

			String sql_main_event_event_category_links_alias = "main_event_event_category_links";
			String sql_main_event_category_alias = "main_event_category";
			sql.sqlAppend(" JOIN event_event_category_links AS " + sql_main_event_event_category_links_alias + " ON " + sql_main_event_event_category_links_alias + ".event = " + TABLE_NAME + ".serial" +
					" JOIN event_category AS " + sql_main_event_category_alias + " ON " + sql_main_event_category_alias + ".serial = " + sql_main_event_event_category_links_alias + ".event_category");

		}
		// LEFT JOIN keeps events without a venue; their venue columns come back NULL, and the
		// location filter then drops them because NULL comparisons fail.
		sql.sqlAppend(" LEFT JOIN venue ON " + TABLE_NAME + ".venue = venue.serial");
        // "WHERE 1" is always true, so each optional filter below can start with " AND" whatever
        // the order in which they are added.
        sql.sqlAppend(" WHERE 1");
        if (whatson_filter) {
            sql.sqlAppend(" AND " + TABLE_NAME + ".show_whatson=1");
        }
		// The range includes the start and excludes the end, both as UTC ISO strings. For example,
		// from 00:00 and no 'to' covers [00:00, next 00:00).
		if (from != null) {
			sql.sqlAppend(" AND " + TABLE_NAME + ".time_start >= ?1" +
                    " AND " + TABLE_NAME + ".time_start < ?2");
            sql.sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString(from));
            sql.sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString((to == null) ? new Date(from.getTime() + 86400000L) : to));
		}
		// -1 means "no top filter"; any other value, including 0, is compared with top_filter_ref.
		if (topFilter != -1) {
			sql.sqlAppend(" AND " + TABLE_NAME + "." + KEY_TOP_FILTER_REF + "=" + topFilter);
		}
		// An event matches when it is linked to one of the given categories directly or to a child
		// of one, through parent_ref. For example, with "3", an event in category 12 whose
		// parent_ref is 3 is kept.
		if (!TextUtils.isEmpty(categories)) {
			sql.sqlAppend(" AND (event_event_category_links.event_category IN (" + categories + ")" +
			        " OR event_category.parent_ref IN (" + categories + "))");
		}
		// Combined with the inner colour join, this keeps only events that have at least one
		// coloured category.
		if (enableCategoryColorInSchedule) {
			sql.sqlAppend(" AND " + "main_event_category.background_color IS NOT NULL");
		}
        // Each bound takes the smaller edge as minimum and the larger as maximum, so the filter
        // works whichever way round LocationUtil orders left and right, or top and bottom.
        if (location != null) {
        	 sql.sqlAppend(" AND venue.gps_long >= " + (locBoundingBox.left < locBoundingBox.right ? locBoundingBox.left : locBoundingBox.right) +
        			 " AND venue.gps_long <= " + (locBoundingBox.left < locBoundingBox.right ? locBoundingBox.right : locBoundingBox.left) +
        			 " AND venue.gps_lat >= " + (locBoundingBox.top < locBoundingBox.bottom ? locBoundingBox.top : locBoundingBox.bottom) +
        			 " AND venue.gps_lat <= " + (locBoundingBox.top < locBoundingBox.bottom ? locBoundingBox.bottom : locBoundingBox.top)
            );
        }

        if (selected_event_serials != null) {
            sql.sqlAppend(" AND " + TABLE_NAME + ".serial IN (" + TextUtils.join(",", selected_event_serials) + ")");
        }

        // sortBy is inserted as raw ORDER BY text, for example "event.time_start"; empty leaves
        // the order to SQLite.
        if (!TextUtils.isEmpty(sortBy)) {
        	sql.sqlAppend(" ORDER BY " + sortBy);
        }

        return sql;
    }

    /** Filter the Schedule/Events list.
    * @param from Min start day (inclusive).
    * @param to If non null, max start day (exclusive), otherwise from + 1 day.
    * @param topFilter If not -1, filter by top_filter; could be a day or a stage.
    * @param categories Ids of the category the event must belong in. */
   public static Cursor eventsCursor(Date from, Date to, int topFilter, String categories, Location location, double radius, String sortBy, boolean whatson_filter) {
    	// Same query as the loader version but run at once; returns null after logging if it
    	// fails.
    	final SqlQuery sql = eventsQuery(from, to, topFilter, categories, location, radius, sortBy, whatson_filter);
		Cursor c = null;
		try {
			c = Database.getDB().query(sql.getSql(), sql.selectionArgs);
		} catch(Throwable t) {
			Logger.e(TAG + ".eventsCursor( " + from + ", " + topFilter + " )", t);
		}
		return c;
    }



////////////////////////////////////////
// Functions related to EventCategory //
////////////////////////////////////////
@Override
public SQLiteCursor categories()
{
	SQLiteCursor ret = null;

	try
	{
		// The event_category serial is aliased as _id for adapters. categorySerial() calls this
		// and uses the result only when exactly one row comes back.
		String query = "SELECT DISTINCT event_category as _id FROM event_event_category_links where event = ?1";
		ret = (SQLiteCursor)Database.getDB().query(query, new String[]{String.valueOf(serial())});
	}
	catch(Throwable ex)
	{
		Logger.e("Event.categories()", ex.toString());
	}
	return ret;
}

public static SQLiteCursor allCategories() {
	SQLiteCursor ret = null;
	try {
		// The LEFT JOIN plus count(links.event) lists categories with no events too, with
		// num_events 0, ordered by sort_order and then by name, ignoring case.
		final String sql =
			"SELECT cat.serial as _id, count(links.event) as num_events " +
			"FROM event_category as cat " +
			"LEFT JOIN event_event_category_links as links ON cat.serial = links.event_category " +
			"GROUP BY cat.serial " +
			"ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC";

		ret = (SQLiteCursor) Database.getDB().query(sql);
	} catch(Throwable ex) {
		Logger.e(TAG + ".allCategories()", ex.toString());
	}

	return ret;
}

/**
 * Column order here fixes cursor indexes: getPositionOfCurrentTime looks them up with index(), and
 * eventsQuery adds background_color after the last one. The serial is aliased to _id for
 * CursorAdapter.
 */
public static final Projection PROJECTION_EVENTS = new Projection("event.serial _id",
		"event.name",
		"event.time_start",
		"event.time_stop",
		"event.show_whatson",
		"event.picture_url",
		"event.subtitle",
		"event.time_display",
		"event.access_restriction",
		"event.access_effect",
		"event.registration_requirement",
		"event.original_serial",
		"event.display_style",
		"venue.address_street",
		"venue.name",
		"venue.gps_lat",
		"venue.gps_long"
		);




@Override
public String related() {
	// The related_events column is read as text holding a list of serials, which relatedCursor
	// places directly inside IN ( ).
	return getString("related_events");
}

@Override
public Cursor relatedCursor() {
    Cursor ret = null;

    try
    {
    	// The serial list goes into the SQL text unchanged. If related_events is empty the
    	// statement has an empty IN list, and any failure is logged with null returned.
    	ret = Database.DB.query("SELECT serial FROM " + TABLE_NAME + " WHERE serial IN (" + related() + ") ORDER BY time_start");
    }
    catch(Throwable ex)
    {
    	Logger.e("Event.relatedCursor()", ex.toString());
    }

    return ret;
}

public static SQLiteCursor dates_events_top_filter() {
    SQLiteCursor retval = null;
    try
    {
		// GROUP BY 1 groups on the first selected column, top_filter_ref, giving per filter the
		// two-digit day of month ('%d') of its earliest and latest start.
		retval = (SQLiteCursor)Database.DB.query("SELECT " + KEY_TOP_FILTER_REF + ", strftime('%d',MIN(time_start)), " +
                                                "strftime('%d',MAX(time_start)) FROM "+TABLE_NAME+" GROUP BY 1");
    } catch(Throwable ex) { Logger.e("Event.dates_events_top_filter()", ex.toString()); }
    return(retval);
}

    public static String[] search_format(String query) {
    	// Wraps the term for a substring LIKE. For example, "jazz" becomes "%jazz%". Any % or _
    	// inside the term still act as wildcards.
    	return new String[] { "%" + query + "%" };
    }

    public static SQLiteCursor search_event(String searchTerm) {
        SQLiteCursor retval = null;
        try {
        	// Searches the event table's search column; the venue join adds no column or filter
        	// here.
        	retval = (SQLiteCursor) Database.getDB().query("SELECT e.serial AS _id" +
                                                           " FROM " + TABLE_NAME + " AS e" + 
                                                           " LEFT JOIN venue AS v ON e.venue = v.serial" +
                                                           " WHERE e.search LIKE ?1 " +
                                                           " ORDER BY e.time_start", search_format(searchTerm));
        } catch(Throwable t) {
        	Logger.e(TAG + ".search( " + searchTerm + " )", t.toString());
        }
        return retval;
    }

    public static SQLiteCursor search_multi(String searchTerm) {
        SQLiteCursor retval = null;
        try {
        	// Merges venues and events into one result. The second column ranks the kind, 1 for
        	// place and 3 for event, and the fourth is a sort key, name for venues and time_start
        	// for events. ORDER BY 2,4 therefore lists all matching venues by name before events
        	// by start time. Both branches bind the same ?1 pattern. UNION drops duplicate rows.
        	retval = (SQLiteCursor) Database.getDB().query("SELECT e.serial AS _id, 3, '" + Event.TYPE + "', e.time_start" +
                                                           " FROM " + TABLE_NAME + " AS e" + 
                                                           " LEFT JOIN venue AS v ON e.venue = v.serial" +
                                                           " WHERE e.search LIKE ?1 " +
                                                           " UNION SELECT serial AS _id, 1, 'place', name" +
                                                           " FROM venue" +
                                                           " WHERE name LIKE ?1 " +
                                                           " ORDER BY 2,4", search_format(searchTerm));
        } catch(Throwable t) {
        	Logger.e(TAG + ".search( " + searchTerm + " )", t.toString());
        }
        return retval;
    }

	/**
	 * Filled by onRow. 0 means not set, which lets event_type_serial() look up the first linked
	 * type.
	 */
	int event_type_serial_;
	/**
	 * Set by onRow only from the value 1; the instance formatting helpers pass it to the static
	 * formatters.
	 */
	private boolean show_whatson;
	/**
	 * Filled by onRow, like the fields below it, and valid only after hydrate() has run.
	 */
	int top_filter_ref;
	int feedback_set_ref;
	int venue_serial_;
	/**
	 * Null when the time_start column is NULL; formatDate then shows the no_time text.
	 */
	Date timeStart;
	Date timeStop;



    /**
     * Return a cursor over the eventtypes this event belongs to
     */
    public Cursor eventTypes() {
        Cursor mCursor = null;
        try
        {
        	// The LEFT JOINs keep types without a category. DISTINCT can still give one row per
        	// group_name for a type linked to several categories. Ordering is by category, then
        	// group, then the type's own sort keys.
        	String sql = "SELECT DISTINCT eetl.event_type as _id, etetcl.group_name" +
					" FROM event_event_type_links eetl" +
					" JOIN event_type et ON et.serial = eetl.event_type" +
					" LEFT JOIN event_type_event_type_category_links etetcl ON etetcl.event_type = et.serial" +
					" LEFT JOIN event_type_category etc ON etc.serial = etetcl.event_type_category" +
					" WHERE eetl.event = ?1" + 
                    " ORDER BY etc.sort_order, etetcl.group_name, et.sort_order, et.name_index, et.name_last, et.name COLLATE NOCASE";
 			mCursor = Database.getDB().query(sql, new String[]{ String.valueOf(serial()) });
        }
        catch(Throwable ex)
        {
        	Logger.e(TAG + ".eventTypes( " + serial() + " )", ex.toString());
        }

        return mCursor;
    }


    // try and get Youtube and Music for event via its event type, returns null if none found
    public static Pair<String, String> getIndexMediaLinks(int event_serial) {
        Pair<String, String> media_links = null;
        
        String youtubeLink;
        String musicLink;
        Cursor cur = null;

        try
        {
        	// Keeps only type rows where at least one of the two links is non-empty. AND binds
        	// tighter than OR, so the parentheses are needed for the e.serial filter to apply to
        	// both alternatives. LIMIT 1 picks one such type.
        	String sql = "SELECT et.youtube_link, et.music_link" +
        			" FROM " +  Event.TABLE_NAME + " e" +
        			" JOIN event_event_type_links eetl ON eetl.event = e.serial" + 
        			" JOIN event_type et ON eetl.event_type = et.serial" + 
        			" WHERE (et.youtube_link IS NOT NULL AND et.youtube_link <> '' OR et.music_link IS NOT NULL AND et.music_link <> '') AND e.serial = ?1" + 
        			" LIMIT 1";
        	cur = Database.getDB().query(sql, new String[]{ String.valueOf(event_serial) });

            if(cur!=null) {
	            // With LIMIT 1 the count is 0 or 1. On 0 the method returns null; otherwise the
	            // pair may still hold one null or empty element.
	            if(cur.getCount()==1) {
	            	cur.moveToFirst();
	            	youtubeLink = cur.getString(0);
	            	musicLink = cur.getString(1);
	                
	            	media_links = new Pair<String, String>(youtubeLink, musicLink);
	            }

            	cur.close();
            }
        }
        catch(Throwable ex)
        {
        	Logger.e(TAG + ".getIndexMediaLinks( " + event_serial + " )", ex.toString());
        }

        return media_links;
    }

    public static int getSerial_from_originalSerial(String originalSerial) {
    	// The original serial is quoted with DatabaseUtils.sqlEscapeString, so quotes inside it
    	// cannot end the string. 0 means no match.
    	return db_int("SELECT serial FROM " + TABLE_NAME + " WHERE original_serial" +
    	        " = " + DatabaseUtils.sqlEscapeString(String.valueOf(originalSerial)), 0);
    }

    public static String getOriginalSerial_from_serial(int serial) {
    	// The int serial is compared with a quoted value. Returns null when no row matches.
    	return db_ascii("SELECT original_serial FROM " + TABLE_NAME + " WHERE serial" +
                        " = '"+serial+"'", null);
    }

    public int categorySerial() {
        // A direct event_category_ref above 0 wins. Otherwise an event with exactly one category
        // link uses that category. With zero or several links, or a failed cursor, the value stays
        // at what getInt returned.
        int categorySerial = getInt("event_category_ref", 0);

        if (categorySerial <= 0) {
            Cursor cursorCategories = categories();
            if (cursorCategories != null) {
                // Two or more links count as ambiguous, so no category is picked.
                if (cursorCategories.getCount() == 1) {
                    cursorCategories.moveToFirst();
                    categorySerial = cursorCategories.getInt(0);
                }
                cursorCategories.close();
            }
        }
        return categorySerial;
    }

    public int masterEventRef() {
    	String query = "SELECT event_ref from " + Event.TABLE_NAME + " WHERE serial = " + serial();
    	// -1 means no row; a NULL event_ref yields whatever db_int returns for NULL.
    	int master_event_ref = (int)db_int(query, -1);

    	return master_event_ref;
    }

    @Override
    public int parentRef() {
        // Reads one parent from the link table. If several parents are linked, which one comes
        // back is not fixed by the query.
        String query = "SELECT event_parent from event_event_links WHERE event_child = " + serial();
        int parent_ref = (int)db_int(query, -1);

        return parent_ref;
    }
    
    public String groupEvent() {
        // "" means no group or a failed query, which eventsByGroupEvent treats as "no group".
        String query = "SELECT group_event from " + Event.TABLE_NAME + " WHERE serial = " + serial();
        String group_event = (String)db_ascii(query, "");

        return group_event;
    }
    
	/**
     * Look for events with a non-null field group_event that matches this one.
     */
    public SQLiteCursor eventsByGroupEvent() {
    	SQLiteCursor cur = null;
    	
		String group_event = groupEvent();
		// Returns null rather than an empty cursor when the event has no group, so callers must
		// check for null.
		if(TextUtils.isEmpty(group_event)) {
			return cur;
		}

		try
        {
        	// The result includes this event itself, since the query does not exclude its serial.
        	String sql = "SELECT DISTINCT serial as _id FROM " + TABLE_NAME + " where group_event = ?1 ORDER BY time_start";
            cur = (SQLiteCursor)Database.getDB().query(sql, new String[]{ group_event });

        }
        catch(Throwable ex)
        {
        	Logger.e(TAG + ".events( " + serial() + " )", ex.toString());
        }

        return cur;
    }


    public static int numEvents() {
        int ret = 0;

        try
        {
	        final SQLiteCursor c = (SQLiteCursor)Database.getDB().query("SELECT count(serial) FROM " + Event.TABLE_NAME);
	
	        if(c != null) {
	            // COUNT yields a single row; any failure leaves 0, which makes firstDay and
	            // lastDay use their fixed-date branch.
	            if (c.getCount() > 0) {
	                if (c.moveToFirst()) { 
	                    ret = c.getInt(0);
	                }
	            }
	            c.close();
	        }
        }
        catch(Throwable t)
        {
        	Logger.e(TAG + ".numEvents()", t);
        }

        return ret;
    }

    /**
     * The caller supplies the whole query. It must have exactly one placeholder for the event
     * serial and put a count in its first column.
     */
    public static boolean hasSpeakers(String query, long eventSerial) {
        boolean ret = false;
        
        try
        {
	        final SQLiteCursor c = (SQLiteCursor) Database.getDB().query(query, new String[] { Long.toString(eventSerial) });
	        if(c != null) {
	            if (c.getCount() > 0) {
	                if (c.moveToFirst()) { 
	                    int speakersCount = c.getInt(0);
	                    // Only a positive count gives true; a negative or missing value stays
	                    // false.
	                    if (speakersCount > 0) {
	                        ret = true;
	                    }
	                }
	            }
	            c.close();
	        }

        }
        catch(Throwable t)
        {
        	Logger.e(TAG + ".hasSpeakers()", t);
        }
        
        return ret;
    }

    public String getDateTimeString(Context context) {
        String time_play = getTimeDisplay();
        // Prefers the stored time_display. Since getDateTimeFormatted passes a null display,
        // formatDate then formats the real times.
        return (!TextUtils.isEmpty(time_play)) ? time_play : getDateTimeFormatted(context);
    }

    // Returns the background color of the first colored category of this event
    public String getCategoryBgColor() {
        try {
			// LIMIT 1 without ORDER BY returns whichever coloured category SQLite yields first;
			// null when none has a colour.
			String sql = "SELECT event_category.background_color FROM event_category JOIN event_event_category_links ON event_category = event_category.serial WHERE event = ?1 AND event_category.background_color IS NOT NULL LIMIT 1";
            final Cursor cur = Database.getDB().query(sql, new String[] { String.valueOf(serial()) });
            // The finally block closes the cursor on the early return as well.
            try {
                if(cur.getCount() > 0) {
                    cur.moveToFirst();
                    return cur.getString(0);
                }
            } finally {
                cur.close();
            }
        } catch(Throwable ex) {
            Logger.e(TAG + ".categories()", ex.toString());
        }
        return null;
    }

    // Returns the first category of this event that has a background color
    public EventCategory getCategoryWithColor() {
        try {
			String sql = "SELECT event_category.serial FROM event_category JOIN event_event_category_links ON event_category = event_category.serial WHERE event = ?1 AND event_category.background_color IS NOT NULL LIMIT 1";
            final Cursor cur = Database.getDB().query(sql, new String[] { String.valueOf(serial()) });
            try {
                if(cur.getCount() > 0) {
                    cur.moveToFirst();

                    // The same query shape as getCategoryBgColor, so both pick a coloured category
                    // in the same way.
                    EventCategory category = new EventCategory(cur.getInt(0));
                	return category;
                }
            } finally {
                cur.close();
            }
        } catch(Throwable ex) {
            Logger.e(TAG + ".getCategoryWithColor()", ex.toString());
        }
        return null;
    }



//// EVENT ROW ACCESS CONTROL
	public void applyEventRowAccessControl(final FragmentActivity activity, final View view,
	                                       final IOnFinishListener listener) {

        // Sets up one list row for this event in three steps: restriction state, registration
        // label and favourite button. The status is read once and used by the switch and again for
        // the favourite button.
        Restrictions.EventRestrictionStatus restrictionStatus = getRestrictionStatus(activity);

		switch(restrictionStatus) {
            case NORMAL:
                // Hides the disable overlay so a NORMAL row shows no leftover overlay.
                view.findViewById(R.id.layer_disable).setVisibility(View.GONE);
                break;
			case HIDDEN:
				// HIDDEN hides the whole row and sets up nothing else; the code below still runs
				// on its children.
				view.setVisibility(View.GONE);
				break;
			case DISABLED:
				// The disabled row gets the overlay, the restriction message in the subtitle and
				// EventAdapter's disabled click listener.
				view.findViewById(R.id.layer_disable).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.subtitle)).setText(activity.getString(R.string.access_restriction_msg));
				view.setOnClickListener(EventAdapter.ItemClickListenerDisabled);
				break;
	        default:
		        break;

		}

        // Show the event_registration label if needed.
        RegistrationSession.RegistrationStatus reg_status = null;
        TextView tv = (TextView) view.findViewById(R.id.event_registration);
        String res = getRegistrationRequirement();
        // Only the exact string "1" means registration is required. Then the label shows the
        // status from RegistrationSession, keyed by original_serial().
        if (res != null && res.equals("1")) {
            reg_status = RegistrationSession.getRegistrationStatus(activity, original_serial());
            // With a null status the label's visibility is not changed here.
            if (reg_status != null) {
                tv.setVisibility(View.VISIBLE);

                String txt = reg_status.text;
                int color = reg_status.color;
                Drawable left = reg_status.leftDrawable;
                tv.setText(txt);
                tv.setTextColor(color);
                if (left != null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null); // left, top, right, bottom
                }
            }
        } else {
            // Events without the requirement always hide the label.
            tv.setVisibility(View.GONE);
        }

        // Style the background if needed.
        if (isStyled()) {
            // Only sets the highlight; a non-styled event leaves the row background unchanged.
            view.setBackgroundResource(R.color.event_row_highlight);
        }

        // Favorites
        View icon_fav = view.findViewById(R.id.favorite);
        // Copies the page tag from the row to the favourite icon.
        icon_fav.setTag(R.id.tag_GA_page_uri, view.getTag(R.id.tag_GA_page_uri));
        // Only unrestricted rows get a working favourite button; HIDDEN and DISABLED rows have it
        // disabled.
        if (restrictionStatus == Restrictions.EventRestrictionStatus.NORMAL) {
            // NONE is used when there is no registration status.
            RegistrationSession.STATE state = RegistrationSession.STATE.NONE;
            if(reg_status != null) {
                state = reg_status.registrationState;
            }

            // The callback posts to the UI thread only while the activity is alive. Without a
            // listener it calls this method again on the same view, redrawing the row with the new
            // favourite and registration state.
            Boolean isFav = ViewUtil.isFavoriteSelected(icon_fav, Event.TYPE, serial(), activity, null, state,
                                                        new IOnFinishListener() {
                @Override
                public void onFinish(final boolean success) {
                    if(activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) {
                                listener.onFinish(success);
                            } else {
                                applyEventRowAccessControl(activity, view, null);
                            }
                        }
                    });
                    }
                }
            });
            View icon_fav_separator = view.findViewById(R.id.favorite_separator);
            // Updates the icon and its separator to show the favourite state.
            ViewUtil.configureFavButtonUI(icon_fav, icon_fav_separator, isFav);
            icon_fav.setEnabled(true);
        } else {
            icon_fav.setEnabled(false);
        }
    }

    /**
     * Gets an sql cursor load for a list of events
     * @param mContext
     * @param eventSerials
     * @return
     */
    public static SqlCursorLoader getEventsFromSerialsOrderByDateCursorLoader(Context mContext, Integer[] eventSerials) {
        // Serials are joined into a bare IN list, for example {4,9} gives "4,9". The filter starts
        // with " AND" because getEventsOrderByDateCursorLoader adds "WHERE 1" first.
        String filter = " AND " + TABLE_NAME + ".serial IN (" + TextUtils.join(",", eventSerials) + ")";
        return getEventsOrderByDateCursorLoader(mContext, filter);
    }

    /**
     * Gets an sql cursor load for a list of events from a csv (speed)
     * @param mContext
     * @param eventSerialsCSV
     * @return
     */
    public static SqlCursorLoader getEventsFromSerialsOrderByDateCursorLoader(Context mContext, String eventSerialsCSV) {
        // The CSV goes into the SQL unchanged, so it must already be a comma-separated list of
        // serials.
        String filter = " AND " + TABLE_NAME + ".serial IN (" + eventSerialsCSV + ")";
        return getEventsOrderByDateCursorLoader(mContext, filter);
    }

    /**
     * Gets an sql cursor load for a list of events (via original serials)
     * @param mContext
     * @param eventOriginalSerials
     * @return
     */
    public static SqlCursorLoader getEventsFromOriginalSerialsOrderByDateCursorLoader(Context mContext, String[] eventOriginalSerials) {
        // The leading '0' keeps the IN list non-empty. For example, {"A1","B2"} gives
        // "'0','A1','B2'" and an empty array gives "'0'". Each value is escaped with
        // sqlEscapeString.
        StringBuilder serials = new StringBuilder("'0'");
        for (String originalSerial : eventOriginalSerials) {
            serials.append(',').append(DatabaseUtils.sqlEscapeString(String.valueOf(originalSerial)));
        }
        // Matches on original_serial instead of the local serial.
        String filter = " AND " + TABLE_NAME + ".original_serial IN (" + serials + ")";
        return getEventsOrderByDateCursorLoader(mContext, filter);
    }

    /**
     * Gets an sql cursor load for a list of events
     * @param mContext
     * @param where_filter
     * @return
     */
    public static SqlCursorLoader getEventsOrderByDateCursorLoader(Context mContext, String where_filter) {

        final SqlQuery sql = new SqlQuery();
        // Uses PROJECTION_EVENTS, so cursor columns have the same indexes as in eventsQuery with
        // the colour column off; without its DISTINCT, each event appears once.
        sql.sqlAppend("SELECT " + PROJECTION_EVENTS.columnsSql() + " FROM " + TABLE_NAME);
		sql.sqlAppend(" LEFT JOIN venue ON " + TABLE_NAME + ".venue = venue.serial");
        // where_filter must start with " AND" since it is appended after "WHERE 1". An empty
        // filter selects every event.
        if (!TextUtils.isEmpty(where_filter)) {
            sql.sqlAppend(" WHERE 1 ");
            sql.sqlAppend(where_filter);
        }
        // Sorts by start time and then by name, so events that start together have a fixed order.
        sql.sqlAppend(" ORDER BY " + TABLE_NAME + ".time_start, "+ TABLE_NAME + "." + FIELD_NAME);
        return new SqlCursorLoader(mContext, sql);
    }



	/* Pass cursor and automatically works out whether or not something should be playing currently
	* It then based off the position of available events say the active event is at the top of the screen
	* @param cur Cursor to scroll
	* @return position to be passed to listview setSelection
	*/
	public static int getPositionOfCurrentTime(Cursor cur) {

		// Column indexes come from PROJECTION_EVENTS, so the cursor must use that projection in
		// that order.
		int schedule_cursor_index_start = Event.PROJECTION_EVENTS.index("event.time_start");
		int schedule_cursor_index_stop = Event.PROJECTION_EVENTS.index("event.time_stop");

		if(cur != null && cur.getCount() > 0) {

			// Resets to before the first row so the loop starts at row 0 whatever position the
			// caller left.
			cur.moveToPosition(-1);
			long currentTimeInMilli = System.currentTimeMillis();

			while(cur.moveToNext()) {
				String schedule_cursor_time_start = cur.getString(schedule_cursor_index_start);
				String schedule_cursor_time_stop = cur.getString(schedule_cursor_index_stop);

				// Rows with a missing or unparseable start or stop are skipped and never chosen.
				Date st = DateUtil.datetime_from_iso(schedule_cursor_time_start);
				Date st_stop = DateUtil.datetime_from_iso(schedule_cursor_time_stop);

				if(st == null || st_stop == null) {
					continue;
				}

				long mSt = st.getTime();
				long mSt_stop = st_stop.getTime();

				// A running event is chosen only when over half its length and under 4 hours
				// remain. For example, at 20:00, 19:00–23:00 has 3 of 4 hours left (75%) and is
				// chosen; 18:00–20:30 has 0.5 of 2.5 hours left (20%) and is passed over.
				if(mSt <= currentTimeInMilli && mSt_stop >= currentTimeInMilli) {
					// This one is running
                    long duration = mSt_stop - mSt;
                    if (duration < 0) {
                        continue;
                    }
                    // A zero-length event whose start and stop both equal now is chosen at once.
                    if (duration == 0) {
                        break;
                    }
                    // count as current if more than half of it and less than 4 hours remain
                    long time_remaining = mSt_stop - currentTimeInMilli;
                    // Float division; integer division would turn any fraction below 1 into 0.
                    float percent_remaining = time_remaining / (float) duration;
                    float hours_remaining = time_remaining / (float) (60f * 60f * 1000f);
                    if (percent_remaining > 0.5 && hours_remaining < 4) {
                        break;
                    }
				}

				// The first event that starts now or later stops the scan. Rows are assumed sorted
				// by start time, so earlier rows have already started.
				if(st.getTime() >= currentTimeInMilli) {	// this event has not started yet
					break;
				}
			}

			// If no row broke the loop, moveToNext has left the cursor at getCount(), so this
			// fails and the method returns 0, the top of the list.
			if(cur.getPosition() < cur.getCount()) {
                return cur.getPosition();
			}
		}

		return 0;
	}
}
