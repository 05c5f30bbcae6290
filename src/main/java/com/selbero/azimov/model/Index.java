package com.selbero.azimov.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.model.favorites.IndexFavorites;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.Date;

/**
 * Represents a row from the <code>event_type</code> table
 *
 */
public class Index extends EventObj {

    /**
     * Our string TAG for logging
     */
    @SuppressWarnings("unused")
    private static final String TAG = "Index";

    /**
     * Intent extra keys used when launching the details activity
     */
    public static final String KEY_SERIAL = "com.selbero.azimov.model.Index.KEY_SERIAL";
    public static final String KEY_EVENT_SERIAL_COME_FROM = "com.selbero.azimov.model.Index.KEY_EVENT_SERIAL_COME_FROM";



    /**
     * The database table name
     */
    public static final String TABLE_NAME        = "event_type";

    /**
     * Our object type
     */
    public static final String TYPE              = "event_type";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCategoryTableName() {
        return "event_type_category";
    }

    /**
     * Our object type
     */
    @Override
    public String getType() {
        return TYPE;
    }

    public String getAddress(){
        return getString("address");
    }



    public static void launchDetailsActivityFromEventSerial (Activity activity, long eventSerial){
        // The activity class name comes from settings and defaults to "Event_Activity".
        Class<?> classToLaunch = Util.getClassFromString(Settings.getString("CONFIG_class_event_activity", "Event_Activity"));
        Intent intent = new Intent(activity,classToLaunch);
        // The long serial is narrowed to int here and in the extras below; serials beyond int
        // range would wrap.
        Event e = new Event((int) eventSerial);

        // Without an event type (serial 0 or below) the event itself is shown. With one, the index
        // details are shown unless a speakers count query is configured and reports speakers for
        // this event. Both paths start the same configured activity, and only the extras tell it
        // what to show.
        boolean useEvent = false;
        int eventTypeSerial = e.event_type_serial();
        if(eventTypeSerial > 0){
	        String qry = Settings.getString("get_speakers_count_query");
	        if(qry != null){
		        if(Event.hasSpeakers(qry, eventSerial)){
			        useEvent = true;
		        }
	        }
        } else {
            useEvent = true;
        }

        if (useEvent) {
            // This key is written out instead of taken from Event, and it must match the key the
            // activity reads for events.
            intent.putExtra("com.selbero.azimov.model.Event.KEY_SERIAL",(int)eventSerial);
        } else {
            intent.putExtra(KEY_SERIAL, eventTypeSerial );
            // The originating event serial travels along so the activity can tell it was reached
            // from an event.
            intent.putExtra(KEY_EVENT_SERIAL_COME_FROM, (int)eventSerial );
        }
        activity.startActivity(intent);
    }

    public static void launchDetailsActivityFromEventTypeSerial (Activity activity, long event_type_serial){
        Class<?> classToLaunch = Util.getClassFromString(Settings.getString("CONFIG_class_event_activity", "Event_Activity"));
        Intent intent = new Intent(activity,classToLaunch);
        intent.putExtra(KEY_SERIAL, (int) event_type_serial);
        activity.startActivity(intent);
    }

    // //////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////

    /**
     * Constructor, which builds an Index given a serial
     * 
     * @param serial The db primary key for this row
     */
    public Index(int serial) {
        // The base class loads the row with this serial from event_type.
        super(serial, TABLE_NAME);
    }
    
    // //////////////////////////////////////////////////////////////////////
    // GroupMe message
    // //////////////////////////////////////////////////////////////////////

	/**
	 * Get the GroupMe message for this object
	 */
    @Override
    public String getGroupMeMessage(Context context) {
	    return ShareUtil.buildShareString( context, "SEMANTICS_detail_groupme_msg", this );
    }

	/**
	 * Get the Twitter message for this object
	 */
	@Override
	public String getTwitterMessage(Context context) {
		return ShareUtil.buildShareString(context, "SEMANTICS_detail_index_twitter_msg_body", this);
	}

	/**
	 * Get the Email subject for this object
	 */
	@Override
	public String getEmailSubject(Context context) {
		return ShareUtil.buildShareString(context, "SEMANTICS_detail_index_email_msg_subject", this);
	}

	/**
	 * Get the Email message for this object
	 */
	@Override
	public String getEmailMessage(Context context) {
		return ShareUtil.buildShareString(context, "SEMANTICS_detail_index_email_msg_body", this);
	}

	/**
	 * Get a text message for this object
	 */
	@Override
	public String getSmsMessage(Context context) {
		return ShareUtil.buildShareString(context, "SEMANTICS_detail_index_sms_msg_body", this);
	}

	/**
	 * Get a facebook message for this object
	 */
	@Override
	public String getFacebookMessage(Context context) {
		return ShareUtil.buildShareString(context, "SEMANTICS_detail_index_facebook_msg_description", this);
	}
	
	/**
	 * Get a facebook link for this object
	 */
	@Override
	public String getFacebookLink(Context context) {
		return ShareUtil.buildShareString(context, "SEMANTICS_detail_index_facebook_msg_link", this);
	}

    // //////////////////////////////////////////////////////////////////////
    // DataObject interface
    // //////////////////////////////////////////////////////////////////////
    
    // Fields.
    public static final String FIELD_FIRSTNAME  = "name_first";
    public static final String FIELD_LASTNAME   = "name_last";
    public static final String FIELD_NAME       = "name";
    public static final String FIELD_ORDER      = "sort_order";
    
    // Query that hydrates our data object from the base class.
    static final RowQuery HYDRATE_QUERY = new RowQuery("SELECT et.name, et.picture_url, et.top_filter_ref FROM event_type AS et WHERE et.serial = ?1")
    {
        @Override String signature(DataObject obj)
        {
            // For serial 42 this gives "hydrate( 42 )".
            return new StringBuffer("hydrate( ").append(obj.serial()).append(" )").toString();
        }

        @Override void onRow(DataObject obj, Cursor cursor) throws SQLException
        {
            // We're given an Index as type-check earlier
            Index index = (Index)obj;
            // Column indexes follow the SELECT list: 0 is name, 1 is picture_url and 2 is
            // top_filter_ref. Reordering the SELECT means renumbering these.
            index.mName = cursor.getString(0);
            // The picture url may be missing, in which case it stays null
            index.mPicture_url = SqliteDB.string(cursor, 1, null);
            index.mTopFilterRef = cursor.getInt(2);
        }
    };
    
    @Override
    protected void do_hydrate()
    {
        HYDRATE_QUERY.run(this);
    }
    


	// ////////////////////////////////////////////////////////////////////////////////////	
	// Event information
	// ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Get the number of events for this type
	 * 
	 * @return the number of events or <code>0</code> if none
	 */
	public int eventCount() {

		// No result gives the 0.0 default, and intValue truncates the count.
		return db_double(
				"SELECT COUNT(*) FROM event_event_type_links WHERE event_type" + "=" + serial(), 0.0).intValue();

	}
    
    /**
     * Returns the FIRST event for an Index
     * This also gives the NEXT event if it exists, otherwise the first event is returned
     * 
     * @return the serial of the event or <code>-1</code> if none
     * 
     * The time difference to each event is computed so that upcoming
     * events are preferred, the closest one first.
     */
    public int nextOrFirstEvent() {
        int QUERY_RESULT = -1;
        try {
            // time_diff is now minus start in seconds, so it is negative for upcoming events, and
            // future is 1 for them. Sorting future first and then time_diff descending picks the
            // nearest upcoming event: with starts one and three hours ahead, the diffs are -3600
            // and -10800, and -3600 wins. When nothing is upcoming, the largest positive diff
            // wins, which is the earliest past event, so the first event is returned.
            String query = "SELECT DISTINCT link.event AS _id, (STRFTIME('%s','now') - STRFTIME('%s', event.time_start)) AS time_diff, "
                    + " ((STRFTIME('%s','now') - STRFTIME('%s', event.time_start)) < 0) AS future "
                    + " FROM event_event_type_links AS link "
                    + " JOIN event ON link.event = event.serial WHERE link.event_type = ?1 "
                    + " ORDER BY future DESC, time_diff DESC LIMIT 1";

            String[] queryArgs = { String.valueOf(serial()) };
            SQLiteCursor c = (SQLiteCursor) Database.getDB().query(query, queryArgs);

            if (c != null) {
                // LIMIT 1 allows at most one row, and anything else leaves the result at -1. Any
                // failure is logged and also returns -1.
                if (c.getCount() == 1 && c.moveToFirst()) {
                    QUERY_RESULT = c.getInt(0);
                }
                c.close();
            }
        } catch (Throwable e) {
            Logger.e("Index.nextOrFirstEvent()", e.toString());
        }
        return QUERY_RESULT;
    }
	
	/**
	 * Returns the FIRST event for an Index. 
	 * 
	 * @return the serial of the event or <code>-1</code> if none
	 */
	public int firstEventSerial() {
	    int result = db_double("SELECT serial FROM event WHERE event_type=" + serial() + " ORDER BY time_start ASC LIMIT 1", -1.0).intValue();
	    
	    // Both 0 and -1 are taken as no direct match, and the link table is then searched for the
	    // event with the earliest start.
	    if ((result==0) || (result == -1)) {
	        result = db_double("SELECT DISTINCT event.serial FROM event " +
                    "JOIN event_event_type_links AS link ON link.event = event.serial " +
                    "WHERE link.event_type = " + serial() + " ORDER BY event.time_start ASC LIMIT 1", -1.0).intValue();
	    }
	    
		return result;
	}
	
	/**
	 * Returns the FIRST event time start for an Index.
	 * 
	 * @return the utc string of the event or <code>null</code> if none
	 */
	public String eventTimeStartFirst() {
	    String result = db_utf8("SELECT time_start FROM event WHERE event_type=" + serial() + " ORDER BY 1 ASC", null);
	    
	    // An empty string is treated like null and also triggers the link table lookup. ORDER BY 1
	    // sorts on the first selected column, time_start.
	    if (TextUtils.isEmpty(result)) {
	        // Hit the DB again based on the event link table
	        result = db_utf8("SELECT DISTINCT event.time_start FROM event JOIN event_event_type_links AS link ON link.event = event.serial " +
	        		"WHERE link.event_type = " + serial() + " ORDER BY 1 ASC LIMIT 1", null);
	    }
		return result;
	}

    /**
     * Returns the FIRST event time stop for an Index.
     * 
     * @return the utc string of the event or <code>null</code> if none
     */
    public String eventTimeStopFirst() {
        String result = db_utf8("SELECT time_stop FROM event WHERE event_type=" + serial() +
                " ORDER BY 1 ASC", null);
        
        // As in eventTimeStartFirst, an empty result falls back to the link table, sorted on
        // time_stop.
        if (TextUtils.isEmpty(result)) {
            // Hit the DB again based on the event link table
            result = db_utf8("SELECT DISTINCT event.time_stop FROM event JOIN event_event_type_links AS link ON link.event = event.serial " +
                    "WHERE link.event_type = " + serial() + " ORDER BY 1 ASC LIMIT 1", null);
        }
        return result;
    }
	
	public String event_timedisplay() {
		return db_utf8("SELECT time_display FROM event WHERE event_type=" + serial() + " ORDER BY time_start ASC", null);
	}

    /**
	 * Get the category reference for this index item
	 * 
	 * @return the category serial or <code>0</code> if none
	 */
    public int event_type_category_ref() {
        // 0 means no category reference.
        return this.getInt("event_type_category_ref", 0);
    }
	
	@Override
	public SQLiteCursor categories()
	{
		SQLiteCursor QUERY_RESULT = null;
		try 
		{
			String query = 
			   "SELECT DISTINCT event_type_category as _id FROM " + 
			   "event_type_event_type_category_links where event_type = ?1";
			
			String[] queryArgs = {String.valueOf(serial())};
			QUERY_RESULT = (SQLiteCursor) Database.getDB().query(query, queryArgs);
		}
		catch (Throwable e) 
		{
			Logger.e("Index.categories()", e.toString());
		}
		
		return QUERY_RESULT;
	}
	
	@Override
	public String related()
	{
		// No related content for Index
		return null;
	}
	
    @Override
    public Cursor relatedCursor()
    {
        // No related content for Index
        return null;
    }
	
	/**
	 * Get the related elements for this index item
	 * 
	 * @return a <code>Cursor</code> containing similar index items or <code>null</code>
	 */
	public SQLiteCursor similar() {
		SQLiteCursor QUERY_RESULT = null;

		try {

			// Returns up to three other event types sharing at least one category with this one.
			// ?1 binds the same serial in both places. Order is random, so successive calls
			// differ.
			String query = "SELECT links.event_type FROM event_type_event_type_category_links AS links "
					+ "JOIN event_type AS evtp " + "WHERE " + "links.event_type = evtp.serial " + "AND "
					+ "links.event_type != ?1 " + "AND "
					+ "links.event_type_category IN (SELECT DISTINCT event_type_category "
					+ "FROM event_type_event_type_category_links WHERE event_type = ?1) "
					+ "ORDER BY random() LIMIT 3";
			String[] queryArgs = { String.valueOf(serial()) };
			QUERY_RESULT = (SQLiteCursor) Database.getDB().query(query, queryArgs);

		} catch (Throwable e) {
			Logger.e("Index.similar()", e.toString());
		}

		return QUERY_RESULT;
	}
	
    public int top_filter_ref(){
        // mTopFilterRef is only filled by HYDRATE_QUERY, so hydration must run first or the field
        // reads its initial 0.
        hydrate();
        return mTopFilterRef;
    }

    private int mTopFilterRef;
    
	//////////////////////////////////////////////////////////////////////
	// Accessors
	//////////////////////////////////////////////////////////////////////

    @Override
    public String description() {
        String description = getString("description");
        // The resource array holds pattern and replacement pairs, so its length must be even or
        // the last i + 1 reads past the end. Pairs apply in order on the running result. With
        // {"a","b","b","c"}, "a" first becomes "b" and then "c".
        if(description != null && description.length() > 0){
	        // The array holds pairs of pattern and replacement
	        String[] replacePatterns = Model.CONTEXT.getResources().getStringArray(R.array.text_replace_special_chars);
	        for (int i = 0; i < replacePatterns.length; i++, i++) {
		        description = description.replace(replacePatterns[i], replacePatterns[i + 1]);
	        }
	    }
		return description;
	}

	public String hashtag() {
		return getString("hashtag", "");
	}

    /**
     * 
     * @return the venue reference or <code>-1</code> if none
     */
    public int venueRef() {
        // -1 means no venue_ref is set; venue() below also tries the events.
        return getInt("venue_ref", -1);
    }
    
    public int venue() {
        int rc = getInt("venue_ref", -1);
        // -1 means the event type has no venue of its own. The venue is then taken from its events
        // only when they all share exactly one distinct venue. With two or more venues, or none,
        // -1 stays.
        if (rc == -1) {
            // An event type can appear with more than one venue
            // link
            int cnt = Database.getDB().getInt("event", "count(distinct venue)", "event_type= ?1",
                            new String[] { String.valueOf(mSerial) }, "event_type", null, null, 0);
            
            if (cnt == 1) {
                rc = Database.getDB().getInt("event", "venue", "event_type = ?", new String[] { String.valueOf(mSerial)}, null, null, null, -1);
            }
            
        }
        return rc;
    }
    
    public boolean isEventFavorite(Context context) {
        boolean rc = false;
        // True when the index itself is a favorite, or when at least one of its events is; the
        // scan stops at the first favorite event.
        if (!isFavorite(context)) {
            Cursor c = events();

            while (c.moveToNext()) {
                if (EventFavorites.isEventFavorite(context, c.getInt(0))) {
                    rc = true;
                    break;
                }
            }
            c.close();                    
        } else {
            rc=true;
        }
        
        return rc;
    }
    
    public void addAllEventsFavorite(Context context) {
        Cursor c = events();

        while (c.moveToNext()) {
            int event_serial = c.getInt(0);
            EventFavorites.addEvent(context, event_serial, 1);
        }
        c.close();
    }

    public void removeAllEventsFavorites(Context context) {
        Cursor c = events();

        while (c.moveToNext()) {
            IndexFavorites.deactivateIndex(context, this);
            EventFavorites.deactivateEvent(context, c.getInt(0));
        }
        c.close();
    }

	@Override
	public boolean isFavorite(Context context) {
		return IndexFavorites.isFavorite(context, mSerial);
	}

	@Override
	public void setFavorite(Context context) {
		IndexFavorites.addIndex(context, this);
	}

	@Override
	public void removeFavorite(Context context) {
		IndexFavorites.deactivateIndex(context, this);
	}
	
	@Override
	public boolean invertFavorite(Context context) {
		return IndexFavorites.invertIndexFavorite(context, this);
	}

    /**
     * Get the favorites object loader specific to this object
     * 
     * @param context
     *            a <code>Context</code>
     * @return the <code>SqlCursorLoader</code> pointing to the relevant view
     */
    public static SqlCursorLoader favorites(Context context) 
    {
        // Get the object loader
        SqlCursorLoader qryLoadFav = IndexFavorites.getIndexesCursorLoader(context);
	    
        // Return it
        return qryLoadFav;
    }

    @Override
    public String picture_big_url(){
        return getString("picture_big_url");
    }

    public String email_link(){
        // The email column may be absent from this database, so its existence is checked before
        // reading. A missing column gives null.
        if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "email"))
            return null;
        return getString("email");
    }

    public String contact_email_link() {
        if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "contact_email"))
            return null;
        return getString("contact_email");
    }

    @Override
    public String website_link(){
        if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "website_link"))
            return null;
        return getString("website_link");
    }

    @Override
    public String youtube_link(){
        if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "youtube_link"))
            return null;
        return getString("youtube_link");
    }

    @Override
    public String twitter_link(){
        String link = getString("twitter_link");
        // An empty or null link always returns null. A link under the plain http twitter host is
        // pointed at the mobile host, while other hosts and https links pass unchanged.
        if (!TextUtils.isEmpty(link)) {
            if (link.startsWith("http://twitter.com/")) {
                link = link.replace("http://twitter.com/", "http://mobile.twitter.com/");
            }
        } else {
            link = null;
        }
        return link;
    }
    
    @Override
    public String facebook_link(){
        if(!SqliteDB.fieldExists(Database.DB, TABLE_NAME, "facebook_link"))
            return null;
        return getString("facebook_link");
    }
    
    public String phone(){
        return getString("phone", "");
    }

    public String music_link() {
        // Unlike the link getters above, a missing column here gives "" rather than null.
        return !SqliteDB.fieldExists(Database.DB, TABLE_NAME, "music_link") ? "" : getString("music_link", "");
    }

    public String itunes_link() {
        return !SqliteDB.fieldExists(Database.DB, TABLE_NAME, "itunes_link") ? "" : getString("itunes_link");
    }

    public String googleplay_link() {
        return !SqliteDB.fieldExists(Database.DB, TABLE_NAME, "googleplay_link") ? "" : getString("googleplay_link");
    }

    /**
     * This function gets the parent index of this index while handling the hierarchy
     * 
     * The integer will be -1 if this index has no parent
     * 
     */
    @Override
    public int parentRef() {
        // -1 means no row names this type as a child.
        int rc = db_int("SELECT event_type_parent from event_type_event_type_links"
                + " WHERE event_type_child = " + serial(), -1);
        return rc;
    }
    
    
    public static SQLiteCursor event_types(String event_category_serial)
    {
        // 0 asks for every matching row.
        return event_types(event_category_serial, 0);
    }
    
    /**
     * event_category_serials is spliced into IN ( ... ), so it must be a comma-separated list such
     * as "3,7". A max_records of 0 or less means no LIMIT.
     */
    public static SQLiteCursor event_types(String event_category_serials, int max_records)
    {
        
        SQLiteCursor QUERY_RESULT = null;
        try 
        {

            StringBuilder query = new StringBuilder(
            "SELECT ec.event_type AS _id, ec.event_category "+
            "FROM event_categories_types_link ec JOIN event_type e ON e.serial=ec.event_type " +
            "WHERE ec.event_category in ( " + event_category_serials + " ) " );

            query.append (" ORDER BY e.name_index, e.name COLLATE NOCASE");
            if (max_records > 0) query.append(" LIMIT ").append(max_records);
            
            QUERY_RESULT = (SQLiteCursor) Database.getDB().query(query.toString());
        } 
        catch (Throwable e) 
        {
            Logger.e("Index.eventTypes(event_category_serials)", e.toString());
        }

        return QUERY_RESULT;
    }
    
    /**
     * Get a list of event types
     * 
     * @param event_category_serial the serial of the event category for
     * 								which we should get event types
     * @param top_filter_serial the serial to use as the top filter
     * @return the query results <code>SQLiteCursor</code>
     */
    public static SQLiteCursor event_types(int event_category_serial, int top_filter_serial)
    {
    	
        SQLiteCursor QUERY_RESULT = null;
        try 
        {
        	// Do we need to include only items of a particular filter?
        	String top_filter_query = "1";
        	if(top_filter_serial != -1){
        		top_filter_query =  "top_filter_ref=" + top_filter_serial;
        	}
        	// No category, so get all event types
        	if (event_category_serial == -1) 
        	{
        		// This branch returns only _id, while the category branch below also returns
        		// event_category. Callers must not read column 1 without knowing which branch ran.
        		String query = "SELECT serial AS _id FROM event_type WHERE " + top_filter_query + " ORDER BY name_index, name COLLATE NOCASE";
        		QUERY_RESULT = (SQLiteCursor) Database.getDB().query(query, null);
        	}
        	else // Get event types with the supplied category
        	{
	            String query = "SELECT ec.event_type AS _id, ec.event_category " +
	            		       "FROM event_categories_types_link ec JOIN event_type e ON e.serial=ec.event_type " +
	            		       "WHERE ec.event_category = " + event_category_serial + " AND " +
	            		       top_filter_query + " " +
	            		       "ORDER BY e.name_index, e.name COLLATE NOCASE";
	            
	            QUERY_RESULT = (SQLiteCursor) Database.getDB().query(query);
        	}
        } 
        catch (Throwable e) 
        {
            Logger.e("Index.eventTypes(event_Category_serial, topfilter_serial)", e.toString());
        }

        return QUERY_RESULT;
    }

    /**
     * Get a count of events for this event type that occur on
     * or after the provided start and before the provided stop
     * 
     * If <code>null</code> for any of the datetime values 
     * they will be ignored.
     * 
     * @param until_datetime the cutoff datetime as a <code>Date</code>
     */
    public final int numEvents(Date until_datetime, Date after_datetime)
    {
        int QUERY_RESULT = 0;
        try 
        {
            // Generate our filter for date/time
            String num_events_filter = "";
            // until_datetime is the lower bound and after_datetime the upper bound. With both set,
            // an event counts when its start or its stop falls inside that inclusive range, so
            // until must not be later than after or nothing matches. With only until set, an event
            // counts if it starts after it or is running at it. When until is null, after is
            // ignored and all events count.
            if (until_datetime != null)
            {
                if (after_datetime != null)
                {
                    // Both cutoffs are not null, limit to events between them
                    num_events_filter = 
                    "(event.time_start between '" + SqliteDB.datetime(until_datetime) +
                    "' and '" + SqliteDB.datetime(after_datetime) + 
                    "' or event.time_stop between '" + 
                    SqliteDB.datetime(until_datetime) + "' and '" + 
                    SqliteDB.datetime(after_datetime) + "')";
                }
                else 
                {
                    // For anything else just limit events according to the cutoff
                    // date, as we interpret this as till-current-date.
                    num_events_filter = "(event.time_start > '" + 
                    SqliteDB.datetime(until_datetime) + "' or '" +
                    SqliteDB.datetime(until_datetime) + "' between event.time_start and event.time_stop)";
                }                  
            }
            
            String query = "SELECT COUNT(serial) " + 
                           " FROM event " + 
                           " WHERE event_type = ?1 " + 
                           ((num_events_filter.length() > 0)? " AND " : "") +
                           num_events_filter + 
                           " ORDER BY time_start";
            String[] queryArgs = {Integer.toString(serial())};
            SQLiteCursor c = (SQLiteCursor) Database.getDB().query(query, queryArgs);
            
            if (c != null) 
            {
                if (c.getCount() == 1)
                {
                    if (c.moveToFirst()) QUERY_RESULT = c.getInt(0); 
                }
                c.close();
            }
            
            
            // Fall back to the event link table
            if (QUERY_RESULT <= 0) {
                query = "SELECT COUNT(distinct links.event) " +
                        "FROM event_event_type_links as links JOIN event ON links.event = event.serial " +
                        " WHERE links.event_type = ?1" +
                        ((num_events_filter.length() > 0)? " AND " : "") +
                        num_events_filter + 
                        " ORDER BY event.time_start";
                String[] qryArgs2 = {Integer.toString(serial())};
                c = (SQLiteCursor) Database.getDB().query(query, qryArgs2);
                
                if (c != null) 
                {
                    if (c.getCount() == 1) 
                    {
                        if (c.moveToFirst()) QUERY_RESULT = c.getInt(0);
                    }
                    c.close();
                }
            }
            
        } 
        catch (Throwable e) 
        {
            Logger.e("Index.events()", e.toString());
        }
        
        return QUERY_RESULT;
    }
    
    /**
     * Get a list of events for this event type that occur on
     * or after the provided start and before the provided stop
     * 
     * If <code>null</code> for any of the datetime values 
     * they will be ignored.
     * 
     * @param until_datetime the cutoff datetime as a <code>Date</code>
     * @return the query results <code>SQLiteCursor</code>
     */
    public final SQLiteCursor events(Date until_datetime, Date after_datetime)
    {
        SQLiteCursor QUERY_RESULT = null;
        try 
        {
        	// Generate our filter for date/time
        	String event_cutoffs = "";
        	// This builds the same date filter as numEvents, with the same bounds and rules. Keep
        	// the two in step or counts and lists will disagree.
        	if (until_datetime != null)
        	{
        		if (after_datetime != null)
        		{
        			// Both cutoffs are not null, limit to events between them
        			event_cutoffs = 
        			"(event.time_start BETWEEN '" + SqliteDB.datetime(until_datetime) +
        			"' AND '" + SqliteDB.datetime(after_datetime) + 
        			"' OR event.time_stop BETWEEN '" + 
        			SqliteDB.datetime(until_datetime) + "' AND '" + 
        			SqliteDB.datetime(after_datetime) + "')";
        		}
        		else 
        		{
        			// For anything else just limit events according to the cutoff
        			// date, as we interpret this as till-current-date.
        			event_cutoffs = "(event.time_start > '" + 
        			SqliteDB.datetime(until_datetime) + "' OR '" +
        			SqliteDB.datetime(until_datetime) + "' BETWEEN event.time_start AND event.time_stop)";
        		}                  
        	}
            
            String query = "SELECT serial,  time_start " + 
                            "FROM event " + 
                            "WHERE event_type = ?1 " + 
                            ((event_cutoffs.length() > 0)? " AND " : "") +
                            event_cutoffs + 
                            " ORDER BY time_start";
            String[] queryArgs = {Integer.toString(serial())};
            
            SQLiteCursor c = (SQLiteCursor) Database.getDB().query(query, queryArgs);
            // An empty or missing result from the direct event_type column falls back to the link
            // table. Column 0 is the event serial in both queries, and callers read it by index.
            // Only the fallback names it _id, so reading it by name works in one branch only.
            if ((c == null) || c.getCount() <= 0){
                if (c != null) c.close();
                // Fall back to the event link table
                query = "SELECT links.event AS _id, event.time_start " +
                        "FROM event_event_type_links AS links JOIN event ON links.event = event.serial " +
                        " WHERE links.event_type = ?1" +
                        ((event_cutoffs.length() > 0)? " AND " : "") +
                        event_cutoffs + 
                        " ORDER BY event.time_start";
                String[] qryArgs2 = {Integer.toString(serial())};
                QUERY_RESULT = (SQLiteCursor) Database.getDB().query(query, qryArgs2);
            } else {
                QUERY_RESULT = c;
            }
            
            
            
        } 
        catch (Throwable e) 
        {
            Logger.e("Index.events()", e.toString());
        }
        
        return QUERY_RESULT;
    }

    /**
     * Get all events for this item.
     * This is a convenience method for Index.events(null, null);
     * 
     * @return the query results <code>SQLiteCursor</code>
     */
    public final SQLiteCursor events()
    {
        // Passing null for both bounds applies no date filter.
        return events(null, null);
    }
	
    /**
     * Query for event types
     * 
     * @param context A <code>Context</code>
     * @param event_type_category one of the event_type_category serials
     * @param top_filter one of the top filter serial numbers
     * @param orderings optional names of columns as defined in PROJECTION_INDEX. Column names could be "name"
     *            or "serial _id"
     * @return a <code>SqlCursorLoader</code> instance
     */
    public static SqlCursorLoader indexesCursorLoader(Context context, final int event_type_category, final int top_filter,
            String... orderings)
    {
        SqlQuery sqlQuery = indexesQuery(event_type_category, top_filter, orderings);
        
        // Create a loader based off this function.
        SqlCursorLoader loader = new SqlCursorLoader(context, sqlQuery);
        
        return loader;
    }

    /**
     * Query for Indexes
     * 
     * @param event_type_category one of the event_type_category serials or -1 to not filter on category
     * @param topFilter one of the top filter serial numbers
     * @param orderings optional names of columns as defined in PROJECTION_INDEX. Column names could be "name"
     *            or "serial _id"
     * @return a <code>SqlQuery</code>
     */
    public static SqlQuery indexesQuery(final int event_type_category, final int topFilter, String... orderings)
    {
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT DISTINCT " + Index.PROJECTION_INDEX.columnsSql() + " FROM event_type"); 
        query.sqlAppend(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type" ); 
        query.sqlAppend(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category" ); 
        
       
        // Placeholder numbers follow the order of sqlArgsAppend calls. The top filter is ?2 only
        // when a category was bound as ?1; otherwise it becomes ?1. For example, category 5 with
        // filter 2 gives arguments ["5", "2"], while filter 2 alone gives ["2"]. A value of -1
        // drops either condition.
        if (event_type_category != -1) 
        {
            query.sqlAppend(" WHERE event_type_event_type_category_links.event_type_category=?1");
            query.sqlArgsAppend(String.valueOf(event_type_category));
            
        }
        
        // Modify by top filter if needed
        if (topFilter != -1) {
            query.sqlAppend(event_type_category != -1 ? " AND event_type.top_filter_ref = ?2"
                    : " WHERE event_type.top_filter_ref = ?1");
            query.sqlArgsAppend(String.valueOf(topFilter));
        }

        // And now order accordingly.
        String order = ArrayUtil.buildString(" ORDER BY", " event_type.", ",", "", orderings);
        query.sqlAppend(order);
        
        return query;
    }
    
    // Projection for all index indexes we're usually interested in.
    // Not all columns are typically queried, it depends on the view.
    // We leave it up to the SQLite statement to optimize which part
    // of the projection is important.
    public static final Projection PROJECTION_INDEX  = new Projection(
            "event_type.serial _id", 
            "event_type.name", 
            "event_type.subtitle",
            "event_type.picture_url", 
            "(SELECT COUNT(*) FROM event_event_type_links WHERE event_type=event_type.serial) 'event_type.event_count'",
            "event_type_event_type_category_links.group_name",
            "event_type_category.name event_type_category__name"
            );


    /**
     * Get the categories as a <code>Cursor</code>, used for spinner content
     *
     * @return the categories query results <code>SQLiteCursor</code>
     */
    public static SQLiteCursor allCategories()
    {
        return allCategories(-1);
    }
    
    
    public static SQLiteCursor allCategories(int sectionFilter)
    {
    	return allCategories(sectionFilter, null);
    }

    public static SQLiteCursor allCategories(int sectionFilter, String additional_lit)
    {
    	SQLiteCursor QUERY_RESULT = null;
    	try
    	{
    		// The section column is added only when the table has it, so the cursor's column count
    		// varies and callers should find section by name.
    		boolean has_section_field = SqliteDB.fieldExists(Database.getDB(), "event_type_category", "section");
    		
    		String query = "SELECT cat.serial AS _id, count(links.event_type) AS num_events, cat.name, cat.picture_url"+
    						(has_section_field ? ", cat.section AS section" : "") +
    					   " FROM event_type_category AS cat "+
    					   "LEFT JOIN event_type_event_type_category_links AS links "+
    					   "ON cat.serial = links.event_type_category";
    		
    		// -1 lists top-level categories, those whose parent_ref is 0; any other value lists
    		// the children of that category. The LEFT JOIN keeps categories without links, and
    		// their num_events is 0 because COUNT skips the NULL link columns.
    		if(sectionFilter == -1){
    			query += " WHERE cat.parent_ref = 0";
    		} else {
    			query += " WHERE cat.parent_ref = " + sectionFilter ;
    		}
    		
	        // additional_lit is appended as a raw SQL condition joined with AND, so it must be a
	        // complete boolean expression over the cat and links aliases.
	        if (!TextUtils.isEmpty(additional_lit)) {
	            query +=  " AND " + additional_lit;
	        }
				
    		query += " GROUP BY cat.serial ORDER BY cat.sort_order ASC, cat.name ASC";
    					   
    		QUERY_RESULT = (SQLiteCursor) Database.getDB().query(query);
    	}
    	catch (Throwable e)
    	{
    		Logger.e("Index.categories()", e.toString());
    	}

    	return QUERY_RESULT;
    }

    public static SQLiteCursor allCategoriesExceptSponsors()
    {
        return allCategoriesExceptSponsors(null);
    }

    public static SQLiteCursor allCategoriesExceptSponsors(String addition_lit)
    {
        SQLiteCursor QUERY_RESULT = null;
        try
        {
            boolean has_section_field = SqliteDB.fieldExists(Database.getDB(), "event_type_category", "section");

            String query =
                "SELECT cat.serial as _id, count(links.event_type) as num_events, cat.name, cat.picture_url" +
                (has_section_field ? ", cat.section AS section" : "") +
                " FROM event_type_category as cat" +
                " LEFT JOIN event_type_event_type_category_links as links ON cat.serial = links.event_type_category" +
                " WHERE cat.name != 'Sponsors' AND (cat.parent_ref IS NULL OR cat.parent_ref = 0)" +
                (TextUtils.isEmpty(addition_lit) ? "" : " AND " + addition_lit) +
                " GROUP BY cat.serial ORDER BY cat.sort_order ASC, cat.name ASC";

            QUERY_RESULT = (SQLiteCursor) Database.getDB().query(query);
        }
        catch (Throwable e)
        {
            Logger.e("Index.categories()", e.toString());
        }

        return QUERY_RESULT;
    }

    /**
     * Return number of event types in the db
     * @return the number of event types or <code>0</code> if none
     */
    public static int numEventTypes(){
        int rc = 0;
        try
        {
            String query = "SELECT count(serial) FROM event_type";
            SQLiteCursor c = (SQLiteCursor) Database.getDB().query(query);
            if (c != null)
            {
                // COUNT always yields one row, and 0 is returned when the query fails.
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        rc = c.getInt(0);
                    }
                }
                c.close();
            }
        } catch(Throwable e){
            Logger.e("Index.numEventTypes()", e.toString());
        }
        return rc;
    }

	/**
	 * Is this index item a speaker?
	 */
	public boolean isSpeaker (String speaker_cat_range) {
		boolean rc = false;
		String sub_query = "SELECT count(DISTINCT et.serial) FROM event_type AS et JOIN " +
				           "event_type_event_type_category_links AS links JOIN event_type_category as cat " +
				           "WHERE et.serial = links.event_type AND links.event_type_category = cat.serial " +
				           "AND et.serial = " + serial();
		String query;
		
		// With no range given, a category whose name contains "Speaker" qualifies; SQLite LIKE
		// ignores ASCII case. A given range is spliced after IN, so it must carry its own
		// parentheses, as in "(3,4)".
		if (TextUtils.isEmpty(speaker_cat_range)) {
			query = sub_query + " AND cat.name LIKE '%Speaker%'";
		}
		else {
			query = sub_query + " AND cat.serial IN " + speaker_cat_range;
		}
		
		try {
			SQLiteCursor c = (SQLiteCursor) Database.getDB().query(query);
			if ((c != null) && (c.getCount() > 0)) {
				if (c.moveToFirst()) {
					// Any matching category count above zero marks the index as a speaker.
					rc = c.getInt(0)>0;
				}
			}
			if (c != null) c.close();
		} catch (Throwable e) {
			Logger.e("Index.isSpeaker()", e.toString());
		} 
		return rc;
	}
	
	/**
	 * Return the type of this index
	 */
	public String getTypeName() {
		String ret_val = "";
		String query = "SELECT DISTINCT cat.name FROM event_type AS et JOIN " +
		           "event_type_event_type_category_links AS links JOIN event_type_category as cat " +
		           "WHERE et.serial = links.event_type AND links.event_type_category = cat.serial " +
		           "AND et.serial = " + serial();        

		try {
		    Cursor c = Database.getDB().query(query);
		
			if ((c != null) && (c.getCount() > 0) && c.moveToFirst()) {
				ret_val = c.getString(0);
			}
			if (c != null) c.close();
			
		} catch (Throwable e) {
			Logger.e("Index.getTypeName()", e.toString());
			
		}
		
		// Strip a trailing plural "s" from the category name
		if (!TextUtils.isEmpty(ret_val)) {
			// Only one final "s" is removed: "Speakers" becomes "Speaker" and "Class" becomes
			// "Clas". A name that is just "s" is kept because its index is 0. With several
			// categories, the first row's name is used.
			if (ret_val.endsWith("s")) {
				int s_index = ret_val.lastIndexOf("s");
				if (s_index > 0) {
					ret_val = ret_val.substring(0, s_index);
				}
			}
		}
		return ret_val;

	}
	
	/**
	 * A helper method that returns the original serial from the index
	 * 
	 * @param serial the serial to convert to an original serial
	 * @return the original serial (which could be null)
	 */
	public static String getOriginalSerialFromSerial(int serial)
	{
	    // null is returned when no row has this serial.
	    String query = "SELECT original_serial FROM event_type WHERE serial = '" + serial + "'";
	    return db_ascii(query, null);
	}
	
    public SQLiteCursor indexChildren()
    {
        hydrate();
        
        SQLiteCursor QUERY_RESULT = null;
        try 
        {
            // Children are ordered by category order, then group, then their own sort keys. The
            // LEFT JOINs keep children without a category, and a child in several categories
            // appears once per category.
            String query = "SELECT etetl.event_type_child, etetcl.group_name FROM event_type_event_type_links etetl " +
            " JOIN event_type et ON et.serial = etetl.event_type_child " +
            "LEFT JOIN event_type_event_type_category_links etetcl ON etetcl.event_type = et.serial " +
            "LEFT JOIN event_type_category etc ON etc.serial = etetcl.event_type_category " + 
            "WHERE etetl.event_type_parent = ?1 " +
            "ORDER BY etc.sort_order, " +
            "etetcl.group_name, et.sort_order, et.name_index, et.name_last, et.name COLLATE NOCASE"; 
            
            String[] queryArgs = { String.valueOf(serial()) };
            QUERY_RESULT = (SQLiteCursor) Database.getDB().query(query, queryArgs);

        } 
        catch (Throwable e) 
        {
            Logger.e("Index.indexChildren()", e.toString());
        }

        return QUERY_RESULT;
    }
    
    public String filmStatusBoardUrl() {
        return getString("film_status_board_url");
    }

    /**
     * Get the role for this index.
     */
    public String getRole()
    {
        String returnThis = null;
        final String query = "SELECT entity.name FROM event_event_type_links links JOIN entity ON entity.serial=links.entity_ref " +
                                            "WHERE links.event_type = " + serial();
        try
        {
            Cursor c = Database.getDB().query(query);
            if (c != null)
            {
                // Only the first linked entity is taken, and null means no link names an entity.
                if (c.moveToFirst())
                    returnThis = c.getString(0);

                c.close();
            }
        }
        catch (Throwable t)
        {
            Logger.e("Index.getRole()", t);
        }

        return returnThis;
    }
}
