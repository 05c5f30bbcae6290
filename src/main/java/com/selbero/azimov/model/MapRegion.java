/*
 * Answers questions about the map regions in the map_region table: which region is current, its
 * overlay tile URL, name and ocean flag, and which region a venue belongs to. The current region's
 * serial is kept in preferences under map_region and falls back to the first visible region in
 * sort order. The region queries select PROJECTION_MAP_REGION_LIST and see only rows with
 * show_main_map=1. The cursor helpers catch SQLException and return null in its place.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.text.TextUtils;

import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * Model class for the map regions stored in the database
 */
public class MapRegion extends DataObject {

    /**
     * Preference key that holds the chosen region's serial.
     */
    public static final String PREF_NAME = "map_region";
    private static final String TAG = MapRegion.class.getSimpleName();

    /**
     * Column order here fixes the cursor indexes looked up with index(); the serial is aliased to
     * _id, the column name Android cursor adapters require.
     */
    public static final Projection PROJECTION_MAP_REGION_LIST = new Projection(
            "map_region.serial _id",
            "map_region.name",
            "map_region.tiles_url",
            "map_region.gps_lat",
            "map_region.gps_long",
            "map_region.zoom_level",
            "map_region.show_main_map",
            "map_region.min_zoom",
            "map_region.max_zoom",
            "map_region.sort_order",
            "map_region.subtitle",
            "map_region.ocean_map");

    @Override
    public String getTableName() {
        return "map_region";
    }

    @Override
    void do_hydrate() {
    }

    public static int getCurrentMapRegionSerial(Context context) {
        // A stored serial is returned as is, even if that region is no longer shown; without one,
        // the first visible region is used, which is -1 when there is none.
        return Prefs.getInstance(context).contains(PREF_NAME)
                ? Prefs.getInstance(context).get(PREF_NAME, 0)
                : getFirstMapRegionSerial();
    }

    public static void setCurrentMapRegionSerial(Context context, int serial) {
        Prefs.getInstance(context).put(PREF_NAME, serial);
    }

    public static String getCurrentOverlayUrl(Context context) {
        return getOverlayUrl(getCurrentMapRegionSerial(context));
    }

    public static boolean isCurrentMapRegionInOcean(Context context) {
        return isMapRegionInOcean(getCurrentMapRegionSerial(context));
    }

    public static boolean isMapRegionInOcean(int serial) {
        String o = getMapRegionString(serial, "map_region.ocean_map");
        // Ocean counts as true only when the column text is exactly "1"; null or any other value
        // gives false.
        return "1".equals(o);
    }

    public static int getCount() {
        Cursor countCursor = getMapRegionsCursor();
        // A failed query yields 0 rather than an error.
        if (countCursor == null) {
            return 0;
        }
        int count = countCursor.getCount();
        countCursor.close();
        return count;
    }

    public static int getFirstMapRegionSerial() {
        // Stays -1 when no region is visible or the query fails.
        int serial = -1;
        Cursor mrCursor = getMapRegionsCursor();
        if (mrCursor != null) {
            int serialIndex = PROJECTION_MAP_REGION_LIST.index("_id");
            if (mrCursor.moveToFirst()) {
                serial = mrCursor.getInt(serialIndex);
            }
            mrCursor.close();
        }
        return serial;
    }

    public static SqlQuery getMapRegionsQuery() {
        SqlQuery query = new SqlQuery();
        // Regions hidden from the main map are left out, and ties in sort_order are broken by
        // name, then subtitle.
        String sql = "SELECT " + PROJECTION_MAP_REGION_LIST.columnsSql() + " FROM map_region "
                + "WHERE map_region.show_main_map=1 "
                + "ORDER BY map_region.sort_order, map_region.name, map_region.subtitle";

        query.sqlAppend(sql);
        return query;
    }

    public static SqlQuery getMapRegionQuery(int id) {
        SqlQuery query = new SqlQuery();
        // The id is concatenated into the SQL, and the show_main_map filter means a hidden region
        // returns no row even when its serial exists.
        String sql = "SELECT " + PROJECTION_MAP_REGION_LIST.columnsSql() + " FROM map_region "
                + "WHERE map_region.show_main_map=1 "
                + "AND serial=" + id
                ;

        query.sqlAppend(sql);
        return query;
    }

    public static SqlCursorLoader getMapRegionsCursorLoader(Context context) {
        SqlQuery query = getMapRegionsQuery();
        // Runs the same SQL and selection args as getMapRegionsQuery, so loader rows come in the
        // same order as getMapRegionsCursor.
        return new SqlCursorLoader(context, Database.getDB().getSQLiteDatabase(),
                query.getSql(), query.selectionArgs);
    }

    public static Cursor getMapRegionCursorFromVenueSerial(int venueSerial) {
        int mapRegionSerial = getMapRegionSerialFromVenueSerial(venueSerial);
        return getMapRegionCursor(mapRegionSerial);
    }

    public static int getMapRegionSerialFromVenueSerial(int venueSerial) {
        Cursor venueCursor = null;
        // Stays -1 when the venue has no link row or the query fails; with several link rows, only
        // the first returned is used.
        int serial = -1;
        try {
            venueCursor = Database.getDB().query("SELECT map_region " +
                    "FROM venue_map_region_links WHERE venue=" + venueSerial);
        } catch (SQLException e) {
        }

        if (venueCursor != null) {
            if (venueCursor.moveToFirst()) {
                serial = venueCursor.getInt(0);
            }
            venueCursor.close();
        }
        return serial;
    }

    public static Cursor getMapRegionCursor(int id) {
        Cursor c = null;
        try {
            SqlQuery query = getMapRegionQuery(id);
            // An SQLException is caught here, so callers receive null and must check for it.
            c = Database.getDB().query(query);
        } catch (SQLException e) {
        }
        return c;
    }

    public static Cursor getMapRegionsCursor() {
        Cursor c = null;
        try {
            SqlQuery query = getMapRegionsQuery();
            // Passes only the SQL text, whereas getMapRegionCursor passes the SqlQuery object.
            c = Database.getDB().query(query.getSql());
        } catch (SQLException e) {
        }
        return c;
    }

    public static String getOverlayUrlFromVenueSerial(int venueSerial){
        int mapRegionSerial = getMapRegionSerialFromVenueSerial(venueSerial);
        String overlayUrl = getOverlayUrl(mapRegionSerial);
        return overlayUrl;
    }

    public static String getMapRegionString(int id, String columnName) {
        SQLiteCursor c = null;
        String columnString = null;
        try {
            SqlQuery query = getMapRegionQuery(id);
            c = (SQLiteCursor) Database.getDB().query(query);
            // With no row, such as for a hidden or unknown region, the result stays null; the
            // finally block closes the cursor either way.
            if (c.moveToFirst()) {
                int index = PROJECTION_MAP_REGION_LIST.index(columnName);
                columnString = c.getString(index);
            }
        } catch (SQLException e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return columnString;
    }

    public static String getOverlayUrl(int id) {
        String overlayUrl = getMapRegionString(id, "tiles_url");
        return overlayUrl;
    }

    public static String getCurrentMapRegionNameSubtitle(Context context) {
        int serial = getCurrentMapRegionSerial(context);
        String name = getMapRegionString(serial, "name");
        String subtitle = getMapRegionString(serial, "subtitle");
        if (!TextUtils.isEmpty(subtitle)) {
            // For example, name "North" and subtitle "Coast" give "North - Coast", while an empty
            // or null subtitle leaves the name alone.
            name = name + " - " + subtitle;
        }
        return name;
    }
}
