/*
 * Keeps the current user's favorite venues in a SQLite table where removal only sets active to 0,
 * so the same row is reused when the venue is favorited again. isFavorite and getVenueActiveState
 * read that flag. addVenue inserts a row for a venue never saved, reactivates a row set to 0 and
 * leaves an active one as it is, while deactivateVenue clears the flag and stamps the time.
 * invertVenueFavorite combines these into a toggle, and getVenuesByNameCursor returns the active
 * venues sorted by name for lists.
 */
package com.selbero.azimov.model.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.UrbanAirship;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Date;

/**
 * The //Venue// favorites
 */
public class VenueFavorites extends ModelFavorites {

    @SuppressWarnings("unused")
    private static final String TAG = VenueFavorites.class.getSimpleName();

    // ===============================================================================================================
    // = DATABASE
    // ===============================================================================================================

    // table
    public static final String TABLE_NAME = "VenueFavorites";

    // column keys
    private static final String COL_ID = BaseColumns._ID;
    private static final String COL_SERIAL = "serial";
    private static final String COL_PID = "pid";
    private static final String COL_NAME = "name";
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_ACTIVE = "active";

    // create table syntax
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + COL_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_SERIAL + " INTEGER, " + COL_PID + " TEXT, " + COL_NAME
            + " TEXT, " + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ", " + COL_ACTIVE
            + " INTEGER DEFAULT(1)" + " );";

    // ===============================================================================================================
    // = QUERIES/FILTER
    // ===============================================================================================================

    /**
     * Check whether the //venue// is favorited or not
     */
    public static boolean isFavorite(Context _context, int _serial) {
        // True when at least one row for this serial and user has active 1; moveToFirst returns
        // false on an empty cursor.
        SQLiteDatabase db = getDb(_context);
        String[] projection = new String[] { COL_SERIAL };
        String selection = COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " = 1";
        String[] selectionArgs = new String[] { Integer.toString(_serial), Model.getPid(_context) };

        Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, null);

        boolean isFavorite = cursor.moveToFirst();
        cursor.close();

        return isFavorite;
    }

    /**
     * Provides the //active// mark of the //venue// with key = _serial for the current user.
     * 
     * @return The //active// value of the last matching row, or -1 if the //venue// was never saved
     */
    public static int getVenueActiveState(Context _context, int _serial) {
        // Reads every row for the serial and user and keeps the flag of the last one. The result
        // is -1 with no row, 0 when inactive and 1 when active, and addVenue branches on these
        // three values.
        SQLiteDatabase db = getDb(_context);
        String[] projection = new String[] { COL_ACTIVE };
        String selection = COL_SERIAL + " = ? AND " + COL_PID + " = ?";
        String[] selectionArgs = new String[] { Integer.toString(_serial), Model.getPid(_context) };
        Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, null);
        int state = -1;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                state = cursor.getInt(0);
            }
            cursor.close();
        }

        return state;
    }

    // ===============================================================================================================
    // = SETTER/INVERTER
    // ===============================================================================================================

    /**
     * Add the //venue// to favorites
     */
    public static void addVenue(Context _context, int _serial) {
        // Builds a Venue from the serial and delegates to the Venue overload.
        Venue venue = new Venue(_serial);
        addVenue(_context, venue);
    }

    /**
     * The UrbanAirship tag is added on every call, even when the venue is already active, before
     * the table is touched.
     */
    public static void addVenue(Context _context, Venue venue) {
        int serial = venue.serial();
        String sserial = String.valueOf(serial);

        // tag with UA
        UrbanAirship.addVenueTag(_context, venue);

        // add the value to the favorites table
        int _active = getVenueActiveState(_context, serial);
        // Never saved: insert, leaving active and timestamp to the column defaults (1 and the
        // current time).
        if (_active == -1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_SERIAL, sserial);
            contentValues.put(COL_PID, Model.getPid(_context));
            contentValues.put(COL_NAME, venue.name());

            SQLiteDatabase db = getDb(_context);
            db.insert(TABLE_NAME, null, contentValues);
        } else if (_active == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_ACTIVE, 1);

            getDb(_context).update(TABLE_NAME, contentValues, COL_SERIAL + " = ? AND " + COL_PID + " = ?", new String[] {
                    sserial, Model.getPid(_context) });
        }
    }

    /**
     * Remove the //venue// from the favorites. The entry is not deleted but only marked "0"
     */
    public static void deactivateVenue(Context _context, int _serial) {
        Venue venue = new Venue(_serial);
        deactivateVenue(_context, venue);
    }

    public static void deactivateVenue(Context _context, Venue venue) {
        ContentValues contentValues = new ContentValues();
        // The string "0" is stored as integer 0 under the column's INTEGER affinity, so the "= 1"
        // checks treat the row as inactive. The UTC ISO time replaces the insert-time default.
        contentValues.put(COL_ACTIVE, "0");
        contentValues.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(new Date()));

        // Updates every row for the serial and user; a venue never added has no row, so nothing
        // changes.
        getDb(_context).update(
                TABLE_NAME,
                contentValues,
                COL_SERIAL + " = ? AND " + COL_PID
                        + " = ?", new String[] { String.valueOf(venue.serial()), Model.getPid(_context) });
    }

    /**
     * Invert the state of the //venue// with key = _serial So if the //venue// is not favorite add it as favourite and vice versa
     */
    public static void invertVenueFavorite(Context _context, int _serial) {
        Venue venue = new Venue(_serial);
        invertVenueFavorite(_context, venue);
    }

    /**
     * Returns true when this call added the venue and false when it deactivated it; the int
     * overload drops this value.
     */
    public static boolean invertVenueFavorite(Context _context, Venue venue) {
        boolean result = false;
        if (isFavorite(_context, venue.serial())) {
            deactivateVenue(_context, venue);
        } else {
            result = true;
            addVenue(_context, venue);
        }
        return result;
    }

    /**
     * Returns the favored //venues// ordered by name
     * 
     * @return Cursor
     */
    public static Cursor getVenuesByNameCursor(Context _context) {
        // The serial is exposed under the _id name, so list adapters that need an _id column key
        // each row by venue serial. The caller must close the cursor.
        SQLiteDatabase db = getDb(_context);
        String[] projection = new String[] { COL_SERIAL + " as " + BaseColumns._ID };

        String selection = COL_PID + " = ? AND " + COL_ACTIVE + " = 1";
        String[] selectionArgs = new String[] { Model.getPid(_context) };

        String sortOrder = COL_NAME;

        Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    public static SqlCursorLoader getVenuesByNameCursorLoader(Context _context) {
        SqlQuery sqlQuery = new SqlQuery();

        return new SqlCursorLoader(_context, Database.getDB().getSQLiteDatabase(), sqlQuery.getSql(),
                sqlQuery.selectionArgs);
    }

}
