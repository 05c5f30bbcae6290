/*
 * Represents one row of the venue table, identified by its serial, and answers questions about it
 * with SQL queries against Database.getDB(). Name, street and coordinates come from one shared
 * hydration query, which fills cached fields; the other getters read single columns on demand.
 * Several getters first check whether a column or table exists, so the same code works across
 * database schemas that lack them. Static helpers build the venue list for the map, filtered by
 * day, map region, selected categories, zoom and viewport. Favorite handling is passed on to
 * VenueFavorites.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.favorites.VenueFavorites;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Venue extends DataObject {

    /**
     * Declared as a double because it is the fallback passed to db_double; the int getters cast it
     * back, so a missing value comes out as -1.
     */
    public static final double NO_VENUE_CATEGORY = -1;
    public static final String KEY_NAME = "com.selbero.azimov.model.Venue.KEY_NAME";
    public static final String KEY_LAT = "com.selbero.azimov.model.Venue.KEY_LAT";
    public static final String KEY_LONG = "com.selbero.azimov.model.Venue.KEY_LONG";
    public static final String KEY_FILTERBY_TOPFILTER = "com.selbero.azimov.model.Venue.KEY_FILTERBY_TOPFILTER";

    public static final String TABLE_NAME = "venue";
    public static final String TYPE = "venue";
    public static final String KEY_TOP_FILTER_REF = "top_filter_ref";

    private static final String TAG = "Venue";

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * One static query shared by all venues. onRow reads columns by position, so the indices 0 to
     * 5 must stay in step with the SELECT list. onRow casts to Venue, so this query suits Venue
     * instances only.
     */
    private static final RowQuery HYDRATION_QUERY
            = new RowQuery("SELECT name, address_street, gps_lat, gps_long, picture_url, picture_big_url FROM venue WHERE serial = ?1") {

        @Override
        String signature(DataObject dbObject) {
            // Builds a text key such as "hydrate( 42 )" for serial 42.
            return new StringBuffer("hydrate( ").append(dbObject.serial()).append(" )").toString();
        }

        @Override
        void onRow(DataObject dbObject, Cursor cursor) throws SQLException {
            Venue venue = (Venue) dbObject;
            venue.mName = SqliteDB.utf8(cursor, 0);
            venue.address_street_ = SqliteDB.utf8(cursor, 1);
            // The coordinates are kept as Double objects; location() and latLng() treat a null
            // value as having no position.
            venue.gps_lat_ = SqliteDB.doubleObj(cursor, 2);
            venue.gps_long_ = SqliteDB.doubleObj(cursor, 3);
            // The picture URLs fall back to null, while the street is turned into "" by
            // address_street().
            venue.mPicture_url = SqliteDB.string(cursor, 4, null);
            venue.mPicture_big_url = SqliteDB.string(cursor, 5, null);
            
        }
    };
    /**
     * These fields are filled only by HYDRATION_QUERY, so each getter calls hydrate() before
     * reading them.
     */
    String address_street_;
    Double gps_lat_;
    Double gps_long_;

    public Venue(int serial) {
        super(serial);
    }

    /**
     * Returns the name of the corresponding metadata table for this data object
     * type.
     *
     * @return table name
     */
    @Override
    public String getTableName() {
        return Venue.TABLE_NAME;
    }

    /**
     * Hydrates the data object.
     */
    final void do_hydrate() {
        HYDRATION_QUERY.run(this);
    }

    /**
     * A null or empty name is replaced by the localized VenueTBA placeholder.
     */
    public static String getName(Context context, String name) {
        String newName;
        if (TextUtils.isEmpty(name)) {
            newName = context.getString(R.string.VenueTBA);
        } else {
            newName = name;
        }
        return newName;
    }

    public static String getName(Context context, int serial) {
        // Creates a temporary Venue only to look up the stored name for this serial.
        return getName(context, new Venue(serial).name());
    }

    // ==== [ PUBLIC ] =========================================================
    /**
     * Returns the venue category ref of this venue, or -1 if there is none.
     *
     * @return venue category ref
     */
    public int venueCategoryRef() {
        // Adding 0 and casting truncates the double to an int, so the fallback NO_VENUE_CATEGORY
        // becomes -1.
        return (int) (0 + db_double("SELECT venue_category_ref FROM venue WHERE serial = " + serial(), NO_VENUE_CATEGORY));
    }

    // ==== [ PUBLIC ] =========================================================
    /**
     * Returns the top filter venue ref of this venue, or -1 if there is none.
     *
     * @return top filter venue ref
     */

    public int topFilterVenueRef() {
        // Tries the top_filter_venue_ref column first, then top_filter_ref, and returns -1 when
        // neither column exists. Note that topFilterRef() reads top_filter_ref directly and uses
        // -2 as its default instead.
        return SqliteDB.fieldExists(Database.getDB(), TABLE_NAME, "top_filter_venue_ref")
                ? (int) (0 + db_double("SELECT top_filter_venue_ref FROM venue WHERE serial = " + serial(), NO_VENUE_CATEGORY))
                : (SqliteDB.fieldExists(Database.getDB(), TABLE_NAME, KEY_TOP_FILTER_REF)
                ? (int) (0 + db_double("SELECT top_filter_ref FROM venue WHERE serial = " + serial(), NO_VENUE_CATEGORY))
                : -1);
    }

    public String facebook_places_ref() {
        return getString("facebook_places_id", null);
    }

    public String foursquarePlaceId() {
        return getString("foursquare_id", null);
    }

    public String website_link() {
        String result = getString("website_link", null);
        // Falls back to web_link only when website_link gives null; an empty string is returned as
        // it is.
        if (result == null) {
            result = getString("web_link", null);
        }
        return result;
    }

    public String address_street() {
        hydrate();
        // A missing street becomes "", so address() and addressLine() can compare it with equals
        // without a null check.
        return null == address_street_ ? "" : address_street_;
    }

    public int parent_ref() {
        // Gives 0 when the column is absent, which makes isBuilding() true for every venue in that
        // schema.
        return SqliteDB.fieldExists(Database.getDB(), TABLE_NAME, "parent_ref") ? getInt("parent_ref", 0) : 0;
    }

    public boolean isFloor() {
        return SqliteDB.fieldExists(Database.getDB(), TABLE_NAME, "is_floorplan") ? (getInt("is_floorplan", 0) > 0) : false;
    }

    public boolean isBuilding() {
        // A parent_ref of zero or less marks a top-level venue.
        return parent_ref() <= 0;
    }

    public boolean hasTiles() {
        // True for any child venue, any floor plan, or a venue whose top filter venue ref is above
        // 1. For example, a top-level venue that is not a floor plan and has ref -1 gives false.
        return !isBuilding() || isFloor() || (topFilterVenueRef() > 1);
    }

    public String tilesUrl() {
        // Joins overlay_map through the venue's overlay_map_ref to get the tiles URL. Gives null
        // when that column does not exist.
        return (SqliteDB.fieldExists(Database.getDB(), TABLE_NAME, "overlay_map_ref")) ?
                Database.getDB().getString("overlay_map AS m JOIN venue AS v", "m.tiles_url",
                        "v.overlay_map_ref = m.serial AND v.serial = ?", new String[] { String.valueOf(serial()) },
                        null, null, null, null)
                : null;
    }

    public Double gpsLat() {
        hydrate();
        return gps_lat_;
    }

    public Double gpsLong() {
        hydrate();
        return gps_long_;
    }

    // ======= GEO-LOCATION UTILS ============================================
    /**
     * Formatted distance to this venue.
     *
     * @param context the context
     * @return distance text
     */
    public String distance(Context context) {
        return LocationUtil.distance(context, location());
    }

    public Location location() {
        hydrate();
        return location(gps_lat_, gps_long_);
    }

    /**
     * Gives null when either coordinate is null; otherwise builds a Location with an empty
     * provider name.
     */
    public static Location location(Double gps_lat, Double gps_long) {
        if (null == gps_lat || null == gps_long) {
            return null;
        }
        Location loc = new Location("");
        loc.setLatitude(gps_lat);
        loc.setLongitude(gps_long);
        return loc;
    }

    public LatLng latLng() {
        hydrate();
        return latLng(gps_lat_, gps_long_);
    }

    public static LatLng latLng(Double gps_lat, Double gps_long) {
        if (null == gps_lat || null == gps_long) {
            return null;
        }
        // Unlike location(), this also treats 0 on either axis as having no position. So a venue
        // at latitude 0 still has a Location but no LatLng.
        if (gps_lat == 0 || gps_long == 0) {
            return null;
        }
        return new LatLng(gps_lat, gps_long);
    }

    public boolean isDirectionsAvailable() {
        // Passes the full formatted address(), not just the street, so a city alone is enough for
        // the address check.
        return isDirectionsAvailable(gpsLat(), gpsLong(), address());
    }

    public static boolean isDirectionsAvailable(Double gps_lat, Double gps_long, String streetAddress) {
        // Needs the CONFIG_enable_schedule_distance setting (true by default), a usable LatLng and
        // a non-empty address.
        return Settings.getBoolean("CONFIG_enable_schedule_distance", true)
                && (null != Venue.latLng(gps_lat,gps_long))
                && (!TextUtils.isEmpty(streetAddress));
    }

    public Float maxZoom() {
        // The max_zoom column is stored as text. "17.5" gives 17.5f, while an empty or unparseable
        // value leaves the result null.
        String maxZoomString = getString("max_zoom");
        Float maxZoom = null;
        if (!TextUtils.isEmpty(maxZoomString)) {
            try {
                maxZoom = Float.parseFloat(maxZoomString);
            } catch (NumberFormatException nfe) {

            }
        }
        return maxZoom;
    }
    // =========================================================================

    public String addressCity() {
        return getString("address_city", "");
    }

    public String addressProvince() {
        return getString("address_province", "");
    }

    public String addressCountry() {
        return getString("address_country", "");
    }

    public String addressZip() {
        return getString("address_zip", "");
    }

    /**
     * Joins up to three lines: street, then "city, province", then "country, zip". A comma is
     * added only when both parts of a line are present. Example: street "1 Main St", city "Lyon",
     * no province, country "France", zip "69001" gives "1 Main St\nLyon\nFrance, 69001".
     */
    public final String address() {

        String addrStreet = this.address_street();
        String addrCity = this.addressCity();
        String addrProvince = this.addressProvince();
        String addrCountry = this.addressCountry();
        String addrZip = this.addressZip();

        StringBuilder addr = new StringBuilder();
        addr.append(addrStreet);

        if (!addrCity.equals("") || !addrProvince.equals("")) {
            if (!addrStreet.equals("")) {
                addr.append("\n");
            }
            if (!addrCity.equals("") && !addrProvince.equals("")) {
                addr.append(addrCity).append(", ").append(addrProvince);
            } else {
                addr.append(addrCity).append(addrProvince);
            }
        }

        if (!addrCountry.equals("") || !addrZip.equals("")) {
            // Checks all the text built so far, not just the street, so a line break comes before
            // country and zip whenever any earlier line was written.
            if (!addr.toString().equals("")) {
                addr.append("\n");
            }
            if (!addrCountry.equals("") && !addrZip.equals("")) {
                addr.append(addrCountry).append(", ").append(addrZip);
            } else {
                addr.append(addrCountry).append(addrZip);
            }
        }

        return addr.toString();
    }

    /**
     * Joins the selected non-empty parts with ", " in a fixed order: street, city, province,
     * country, zip. Example: street and zip selected, city selected but empty, gives "1 Main St,
     * 69001".
     */
    public final String addressLine(boolean use_addressStreet, boolean use_city, boolean use_province, boolean use_country, boolean use_zip) {

        String addrStreet = this.address_street();
        String addrCity = this.addressCity();
        String addrProvince = this.addressProvince();
        String addrCountry = this.addressCountry();
        String addrZip = this.addressZip();

        String result = "";

        result = append_String(result, use_addressStreet, addrStreet);
        result = append_String(result, use_city, addrCity);
        result = append_String(result, use_province, addrProvince);
        result = append_String(result, use_country, addrCountry);
        result = append_String(result, use_zip, addrZip);

        return result;
    }

    /**
     * toAppend must not be null, because equals is called on it. An unselected or empty part
     * leaves base unchanged.
     */
    public static String append_String(String base, boolean use_string, String toAppend) {
        String result = base;
        if (use_string && !toAppend.equals("")) {
            if (!result.equals("")) {
                result += ", ";
            }
            result += toAppend;
        }
        return result;
    }

    public String description() {
        return getString("description", "");
    }

    public String phone() {
        return getString("phone", "");
    }

    public int topFilterRef() {
        return getInt(KEY_TOP_FILTER_REF, -2);
    }

    public String pinPictureUrl() {
        return getString("pin_picture_url");
    }
        
    public String title() {
        return getString("title", "");
    }

    @Override
    public String subtitle() {
        return getString("subtitle", "");
    }

    //==========================================================================
    /**
     * Is this venue selected as a favorite?
     *
     * @return isFavorite
     */
    @Override
    public boolean isFavorite(Context context) {
        // Favorites are looked up by serial, while setFavorite and invertFavorite pass the whole
        // Venue to VenueFavorites.
        return VenueFavorites.isFavorite(context, mSerial);
    }

    @Override
    public void setFavorite(Context context) {
        VenueFavorites.addVenue(context,this);
    }

    @Override
    public void removeFavorite(Context context) {
        VenueFavorites.deactivateVenue(context,mSerial);
    }

    @Override
    public boolean invertFavorite(Context context) {
        return VenueFavorites.invertVenueFavorite(context, this);
    }

    public static Cursor favoritesCursor(Context context) {
        return VenueFavorites.getVenuesByNameCursor(context);
    }

    /**
     * Return the number of venues in the database.
     *
     * @return nb return the number of venues
     */
    public static int nb_venues() {
        // Gives 0 for an empty table and also after any error, which is only logged.
        int nb = 0;

        try {

            SqliteDB db                 = Database.getDB();
            SQLiteCursor cursor     = (SQLiteCursor) db.query("SELECT COUNT(serial) FROM venue");

            if(cursor.moveToFirst()) {
                nb  = cursor.getInt(0);
            }

            cursor.close();

        } catch(Throwable e) {
            Logger.e("Venue.nb_venues()", e.toString());
        }

        return nb;

    }

    /**
     * Number of scheduled events at this venue.
     *
     * @return nb_events
     */
    public final int nb_events() {
        int nb = 0;
        try {

            SQLiteCursor cursor     = (SQLiteCursor) Database.getDB()
                    .query( "SELECT COUNT(e.serial) FROM event e JOIN venue v ON e.venue=v.serial WHERE v.serial="
                            + serial());

            // COUNT returns one row, so this loop runs once. Without a row, nb stays 0.
            while( cursor.moveToNext()) {
                nb = cursor.getInt(0);
            }
            cursor.close();

        } catch(Throwable e) {
            Logger.e("Venue.nb_events()", e.toString());
        }

        return nb;

    }

    /**
     * Finds the earliest event at this venue starting now or later. The result is the localized
     * event count prefix, then the formatted start and stop times and the event name. Gives null
     * when there is no such event or when formatting fails.
     */
    public String nextEvent(Context context) {
        String result = null;
        try {

            SQLiteCursor cursor     = (SQLiteCursor) Database.getDB()
                .query("SELECT time_start, time_stop, name FROM event WHERE venue=" + serial() + " AND time_start >= '"
                   + SqliteDB.datetime(new Date()) + "' ORDER BY time_start");

            if(cursor.moveToFirst()) {
                try {
                    // The date patterns come from string resources. An invalid pattern throws
                    // IllegalArgumentException, which is caught below and leaves result null.
                    SimpleDateFormat customNextTimeStartFormat = new SimpleDateFormat(context.getString(R.string.map_box_line_2_time_start_format));
                    SimpleDateFormat customNextTimeStopFormat = new SimpleDateFormat(context.getString(R.string.map_box_line_2_time_stop_format));
                    // nb_events() runs a separate COUNT query for the total number of events, not
                    // just the upcoming ones.
                    result = context.getString(R.string.x_events_next, nb_events()) + customNextTimeStartFormat.format(DateUtil.datetime_from_iso(cursor.getString(0)))
                            + "-" + customNextTimeStopFormat.format(DateUtil.datetime_from_iso(cursor.getString(1))) + " " + cursor.getString(2);
                } catch (IllegalArgumentException iae) {                   
                    iae.printStackTrace();
                }
            }
            cursor.close();

        } catch(Throwable e) {
            Logger.e("Venue.nextEvent()", e.toString());
        }

        return result;
    }

    /**
     * Gives the pair [date, date + 24 h], the same window that placesQuery binds to ?1 and ?2. The
     * 86,400,000 ms offset fits in an int and counts exactly 24 hours from the given instant, not
     * calendar midnight.
     */
    public static String[] list_venues_params(Date date) {
        return new String[] {
                SqliteDB.datetime(date),
                SqliteDB.datetime(new Date(date.getTime() + (1000 * 60 * 60 * 24)))
        };

    }

    /**
     * Return the venues during this day.
     *
     * @param date      the day
     * @return cursor   the cursor
     */
    public static Cursor places(Context context, Date date, int topFilterSerial) {

        Cursor cursor = null;
        // Passes null zoom and bounds, so this list has neither a zoom filter nor a viewport
        // filter.
        SqlQuery query = placesQuery(context, date, topFilterSerial,null,null);

        try {

            // Stays null if the query throws; callers must handle a null cursor.
            cursor                              = Database.getDB().query(query);

        } catch(Throwable e) {
            Logger.e("Venue.places(Date, " + topFilterSerial + ")", e.toString());
        }

        return cursor;

    }

    public static SqlCursorLoader placesCursorLoader(Context context, Date date, int topFilterSerial, float currentZoom, LatLngBounds latLngBounds){
        SqlQuery query = placesQuery(context, date, topFilterSerial, currentZoom, latLngBounds);
        return new SqlCursorLoader(context, query);
    }

    /**
     * Each optional clause after "WHERE 1" starts with AND, so any mix of filters gives valid SQL.
     * Only top-level venues (parent_ref=0) are included. DISTINCT is needed because the event join
     * gives one row per event. A topFilterSerial of -1 disables both the region join and its
     * condition.
     */
    public static SqlQuery placesQuery(Context context, Date date, int topFilterSerial, Float currentZoom, LatLngBounds latLngBounds){
        SqlQuery query = new SqlQuery();

        query.sqlAppend("SELECT DISTINCT(v.serial) AS venue FROM " + TABLE_NAME + " v");
        if (date != null) query.sqlAppend(" JOIN event e ON e.venue=v.serial");
        if (topFilterSerial != -1) query.sqlAppend(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial");
        query.sqlAppend(" WHERE 1");
        query.sqlAppend(" AND v.parent_ref=0");
        if (topFilterSerial != -1) query.sqlAppend(" AND vmrl.map_region=" + topFilterSerial);
        query.sqlAppend(venueCategoryFilters(context));
        if (date != null) {
            // A half-open window: events starting at or after date, and before date plus 24 hours.
            query.sqlAppend(" AND e.time_start >= ?1 AND e.time_start < ?2");
            query.sqlArgsAppend(SqliteDB.datetime(date));
            query.sqlArgsAppend(SqliteDB.datetime(new Date(date.getTime() + (1000 * 60 * 60 * 24))));
        }
        // A null min_zoom counts as 0 and a null max_zoom as 23. Example: zoom 15 with min_zoom 10
        // and max_zoom null passes.
        if (currentZoom != null) query.sqlAppend(" AND IFNULL(v.min_zoom, 0) <=" + currentZoom + " AND IFNULL(v.max_zoom, 23) >=" + currentZoom);
        if (latLngBounds != null){
            double minLng = latLngBounds.southwest.longitude;
            double maxLng = latLngBounds.northeast.longitude;
            double minLat = latLngBounds.southwest.latitude;
            double maxLat = latLngBounds.northeast.latitude;
            // An inclusive box test. Venues with NULL coordinates fail the comparisons in SQL and
            // are left out.
            query.sqlAppend(" AND v.gps_long >= " + minLng + " AND v.gps_long <= " + maxLng + " AND v.gps_lat >= " + minLat + " AND v.gps_lat <= " + maxLat);
        }

        return query;
    }

    /**
     * Sponsors relevant to the venue.
     *
     * @return cursor
     */
    public SQLiteCursor sponsors() {
        // Gives null after an error. DISTINCT collapses repeated link rows for the same sponsor.
        SQLiteCursor result = null;
        try{
            String query = "select distinct(sponsor.serial) from sponsor "
                + " join sponsor_venue_links link on sponsor.serial = link.sponsor "
                + " where link.venue=?1";
            result = (SQLiteCursor) Database.getDB().query(query, new String[] { String.valueOf(serial()) });

        } catch (Throwable t) {
            Logger.e("Venue.sponsors()", t.toString());
        }

        return result;
    }

        /**
         * Turns the selected categories [3, 7] into " AND ( v.venue_category_ref=3 OR
         * v.venue_category_ref=7 ) ". An empty selection gives "", which means no category filter.
         * The clause refers to the alias v, so the query must name the venue table v.
         */
        public static String venueCategoryFilters(Context context) {
            String filters = "";
            ArrayList<Integer> categoryFilters = VenueCategory.getSelected(context);
            for (Integer catSerial : categoryFilters) {
                if (filters.length()!= 0) {
                    filters += " OR ";
                }
                filters += " v.venue_category_ref=" + catSerial + " ";
            }

            if (filters.length() != 0) {
                filters = " AND ( " + filters + " ) ";
            }

            return filters;
        }

    /**
     * Return the top level venues
     *
     * @return cursor loader for top level venues
     */
    public static SqlCursorLoader getTopLevelVenuesCursorLoader(Context context, int venueCatSerial) {
        SqlQuery query = new SqlQuery();
        // The serial is exposed as _id, the column name that Android cursor adapters require.
        query.sqlAppend("SELECT serial as _id FROM venue WHERE parent_ref=0");
        // A venueCatSerial of -1 lists the top-level venues of every category.
        if (venueCatSerial != -1) query.sqlAppend(" AND venue_category_ref=" + venueCatSerial);
        query.sqlAppend(" ORDER BY name");

        return new SqlCursorLoader(context, query);
    }

    /**
     * The sub venues.
     *
     * @return cursor
     */
    public final Cursor subvenues() {

        Cursor cursor = null;
        try {

            // Lists only direct children of this venue, sorted by name without regard to case. The
            // cursor stays null after an error.
            String query = "select serial from venue where parent_ref = "
                    + "?1 ORDER BY name COLLATE NOCASE";
            cursor = Database.getDB().query(query, new String[] { String
                    .valueOf(serial()) });

        } catch (Throwable t) {
            Logger.e("Venue.subvenues()",t.toString());
        }

        return cursor;
    }

    public final SQLiteCursor relatedVenues() {
        SQLiteCursor result = null;
        try{

            SqliteDB db = Database.getDB();
            // Gives null when the link table is absent, as well as after an error, so callers must
            // check for null.
            if(!SqliteDB.tableExists(db, "venue_related_venue_links")){
                return null;
            }

            String query = "select related_venue from venue_related_venue_links where venue = ?1";
            return (SQLiteCursor) db.query(query, new String[] { String.valueOf(serial()) });

        } catch (Throwable t) {
            Logger.e("Venue.relatedVenues()", t.toString());
        }

        return result;
    }

    /**
     * Events scheduled at this venue during the time frame
     *
     * @param start_time
     * @param stop_time
     * @return cursor object to events
     */
    public final SQLiteCursor events(Date start_time, Date stop_time) {

        // With both bounds, matches events that start or end within the range, bounds included.
        // With only a start, matches events starting after it or running at that moment. With no
        // start, no time condition is added, and stop_time is ignored.
        String if_str = "";
        if (start_time != null) {
            if (stop_time != null) {
                if_str = "(event.time_start BETWEEN '"
                    + SqliteDB.datetime(start_time) + "' AND '"
                    + SqliteDB.datetime(stop_time)
                    + "' or event.time_stop BETWEEN '"
                    + SqliteDB.datetime(start_time) + "' AND '"
                    + SqliteDB.datetime(stop_time) + "'" + ")";
            } else {
                if_str = "(event.time_start > '"
                    + SqliteDB.datetime(start_time) + "' or '"
                    + SqliteDB.datetime(start_time)
                    + "' between event.time_start and event.time_stop)";
            }
        }

        SQLiteCursor cursor = null;

        String query = "";
        // isBuilding() is checked first, so a top-level venue marked as a floor plan takes the
        // building branch. Buildings match on venue_main_ref when that column exists, and on venue
        // otherwise.
        if(isBuilding()){
            String venueField = "venue";
            if(SqliteDB.fieldExists(Database.getDB(),"event","venue_main_ref"))
                venueField = "venue_main_ref";


            query = "SELECT serial as _id,  time_start  FROM event "
                    + " WHERE event." + venueField  + "= ?1 "
                    + (if_str.length() > 0 ? " AND " : "") + if_str
                    + " ORDER BY 2";



        } else if (isFloor()) {
            // For a floor, picks the events held in the venues whose parent_ref is this venue's
            // serial.
            query = "SELECT event.serial as _id, event.time_start"
                    + " FROM event JOIN venue as v WHERE event.venue = v.serial AND v.parent_ref = ?1 "
                    + (if_str.length() > 0 ? " AND " : "") + if_str
                    + " ORDER BY 2";
        } else {
            // Any other venue lists only the events held directly at this venue.
            query = "SELECT serial as _id,  time_start  FROM event "
                + " WHERE event.venue = ?1 "
                + (if_str.length() > 0 ? " AND " : "") + if_str
                + " ORDER BY 2";
        }

        try {
            // Each branch uses ?1 for this venue's serial, so one argument array serves all three.
            // ORDER BY 2 sorts the rows by time_start.
            cursor = (SQLiteCursor) Database.getDB().query(query, new String[] { Integer.
                toString(serial()) });

        } catch (Throwable t) {
            Logger.e("Venue.events()", t.toString());
        }
        return cursor;
    }
    
}
