/*
 * Stores each user's notes and star ratings on events and event types in a local SQLite table,
 * keyed by the pid from Model.getPid plus a type string and a serial. saveNote chooses insert,
 * update or delete from the Note's id and content. The five-argument saveNote first looks up the
 * existing row, so that saving again updates it instead of adding another. The serial CSV helpers
 * feed the event and index favorites loaders. getNotesByRating builds one UNION query that tags
 * event-type notes with their category, and exportAllNotes reads that cursor into Note objects
 * that exportNotes emails as plain text.
 */
package com.selbero.azimov.model.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

public class NoteFavorites extends ModelFavorites {

    @SuppressWarnings("unused")
    private static final String TAG = IndexFavorites.class.getSimpleName();

    // table
    public static final String TABLE_NAME = "NoteFavorites";

    // column keys
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_SERIAL = "serial";
    public static final String COL_PID = "pid";
    public static final String COL_TYPE = "type";
    public static final String COL_TEXT = "note";
    public static final String COL_RATING = "rating";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_ACTIVE = "active";

    // create table syntax
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + COL_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_SERIAL + " INTEGER, " + COL_PID + " TEXT, "
            + COL_TYPE + " TEXT, " + COL_TEXT + " TEXT, " + COL_RATING + " FLOAT" + ", " + COL_TIMESTAMP
            + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ", " + COL_ACTIVE + " INTEGER DEFAULT(1)" + " );";

    /**
     * In-memory form of one row; id -1 marks a note that is not stored yet, which saveNote uses to
     * choose insert over update.
     */
    public static class Note {
        public static final String KEY_ID = "id";
        public int id = -1;
        public String type = "UNKNOWN";
        public int serial = -1;
        public String text = "";
        public float rating = 0;
    }

    /**
     * Blank text together with a rating of zero or less means "remove": id 7 with text "" and
     * rating 0 deletes row 7, while id -1 with the same content writes nothing. Each update also
     * rewrites pid with the current user and forces active back to 1.
     */
    public static void saveNote(Context context, Note note) {
        SQLiteDatabase db = getDb(context);
        ContentValues values = new ContentValues();
        values.put(COL_TYPE, note.type);
        values.put(COL_SERIAL, note.serial);
        String pid = Model.getPid(context);
        values.put(COL_PID, pid);
        values.put(COL_TEXT, note.text);
        values.put(COL_RATING, note.rating);
        values.put(COL_ACTIVE, 1);

        boolean remove = false;
        if (DataUtil.isStringEmpty(note.text) && note.rating <= 0) {
            remove = true;
        }

        if (note.id >= 0) {
            // existing note
            if (remove) {
                db.delete(TABLE_NAME, COL_ID + " = ?", new String[] { String.valueOf(note.id) });
            } else {
                db.update(TABLE_NAME, values, COL_ID + " = ?", new String[] { String.valueOf(note.id) });
            }
        } else {
            // new note - don't save empty note
            if (!remove) {
                db.insert(TABLE_NAME, null, values);

                String ratingS = "";
                if (note.rating > 0) {
                    ratingS = " " + note.rating + " Stars";
                }
                String typeName = EventObj.getName(note.type, note.serial);
            }
        }
        db.close();
    }

    /**
     * Gets the stored id through loadNote, so a second save for the same type and serial updates
     * that row; with no match the id stays -1 and saveNote inserts, unless the note is empty.
     */
    public static void saveNote(Context context, String type, int serial, String text, float rating) {
        Note note = new Note();
        Note oldNote = loadNote(context, type, serial);
        note.id = oldNote.id;
        note.type = type;
        note.serial = serial;
        note.text = text;
        note.rating = rating;
        saveNote(context, note);
    }

    /**
     * Returns a Note even when nothing matches, with id -1 and the default text and rating, so
     * callers never need a null check. Type is compared with LIKE, which in SQLite ignores ASCII
     * case, and only the first matching row is read.
     */
    public static Note loadNote(Context context, String type, int serial) {
        Note note = new Note();
        note.type = type;
        note.serial = serial;

        SQLiteDatabase db = getDb(context);
        String[] projection = new String[] { COL_ID, COL_TEXT, COL_RATING };
        String pid = Model.getPid(context);
        String selection = COL_PID + " = ? AND " + COL_TYPE + " LIKE ? AND " + COL_SERIAL + " = ?";
        String[] selectionArgs = new String[] { pid, type, String.valueOf(serial) };
        Cursor c = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                note.id = c.getInt(0);
                note.text = c.getString(1);
                note.rating = c.getFloat(2);
            }
            c.close();
        }
        db.close();

        return note;
    }

    /**
     * Matches on row id alone, with no pid filter; ?1 is the numbered form of the first argument.
     * With no match the Note keeps id -1 and type "UNKNOWN".
     */
    public static Note loadNote(Context context, int noteId) {
        SQLiteDatabase db = getDb(context);
        String[] projection = new String[] { COL_TYPE, COL_SERIAL, COL_TEXT, COL_RATING };
        String selection = COL_ID + " = ?1";
        String[] selectionArgs = new String[] { String.valueOf(noteId) };
        Cursor c = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, null);
        Note note = new Note();
        if (c != null) {
            if (c.moveToFirst()) {
                note.id = noteId;
                note.type = c.getString(0);
                note.serial = c.getInt(1);
                note.text = c.getString(2);
                note.rating = c.getFloat(3);
            }
            c.close();
        }
        db.close();

        return note;
    }

    /**
     * Deletes every row of the current user with this type and serial, matching the type with LIKE
     * as loadNote does.
     */
    public static void removeNote(Context context, String type, int serial) {
        SQLiteDatabase db = getDb(context);
        String where = COL_PID + " = ? AND " + COL_TYPE + " LIKE ?" + " AND " + COL_SERIAL + " = ?";
        String[] args = new String[] { Model.getPid(context), type, String.valueOf(serial) };
        db.delete(TABLE_NAME, where, args);
        db.close();
    }

    /**
     * Collects the serials of active "event" notes and passes them to EventFavorites, so the
     * loader lists the noted events by date.
     */
    public static SqlCursorLoader getEventsNotesByDateCursorLoader(Context context) {
        String csv = getActiveNotesSerialCSV(context, "event");
        return EventFavorites.getEventsByDateCursorLoader(context, csv);
    }

    /**
     * Same for "event_type" notes, handed to IndexFavorites.
     */
    public static SqlCursorLoader getIndexesNotesCursorLoader(Context context) {
        String csv = getActiveNotesSerialCSV(context, "event_type");
        return IndexFavorites.getIndexesCursorLoader(context, csv);
    }

    /**
     * Joins the serials of the current user's active rows of the given type, in query order, into
     * one comma-separated string. For example, serials 12 and 40 give "12,40", and no rows give an
     * empty string.
     */
    public static String getActiveNotesSerialCSV(Context context, String type) {
        final SQLiteDatabase db = getDb(context);
        final String pid = Model.getPid(context);
        final String ratedColName = COL_SERIAL;
        final String tableName = TABLE_NAME;

        String[] columns = new String[] { ratedColName };
        String selection = COL_PID + " = ? AND " + COL_ACTIVE + " = 1" + " AND " + COL_TYPE + " IS ?";
        String[] selectionArgs = new String[] { pid, type };
        Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

        StringBuilder sb = new StringBuilder();
        while (cursor.moveToNext()) {
            // Adds the comma only before the second and later values, so the string never starts
            // or ends with a separator.
            if (sb.length() != 0)
                sb.append(",");
            sb.append(cursor.getString(0));
        }

        cursor.close();

        return sb.toString();
    }

    /**
     * Lists the current user's active notes. Notes of any type other than event_type get the
     * literal category 'cat' and order 'catOrder'. Each active event_type note has its category
     * looked up in the main Database and gets its own UNION branch carrying that name and sort
     * order as literals. Event types with no category, or an empty category name, are left out of
     * the result. The caller owns the returned cursor and must close it.
     */
    public static Cursor getNotesByRating(Context context) {

        final SQLiteDatabase db = getDb(context);

        final String pid = Model.getPid(context);

        final String tableName = TABLE_NAME;

        // pid is escaped into the text because the finished query runs through rawQuery without
        // bind arguments.
        String sql = "SELECT *, 'cat' AS event_type_category, 'catOrder' AS catOrder FROM "
                + tableName + " WHERE " + COL_TYPE + "  IS NOT 'event_type'" + " AND " + COL_ACTIVE + " =1"
                + " AND " + COL_PID + " = " + DatabaseUtils.sqlEscapeString(pid) + " ";

        String[] columns = new String[] { COL_SERIAL }; // column to return
        String selection = COL_PID + " = ? AND " + COL_ACTIVE + " = 1" + " AND " + COL_TYPE + " IS ?";
        String[] selectionArgs = new String[] { pid, "event_type" };
        // get types
        Cursor typeCursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

        while (typeCursor.moveToNext()) {
            int pos = typeCursor.getColumnIndexOrThrow(COL_SERIAL);
            int type = typeCursor.getInt(pos);

            // type is an int, so it is concatenated directly; only the first category row is used
            // below.
            String catsSql = "SELECT c.name AS event_type_category, c.sort_order AS sort"
                    + " FROM event_type AS t JOIN event_type_event_type_category_links AS l"
                    + " JOIN event_type_category AS c ON t.serial = l.event_type"
                    + " AND c.serial= l.event_type_category AND t.serial = " + type;

            Cursor cursor = Database.getDB().query(catsSql);
            if (cursor.moveToFirst()) {
                String cat = cursor.getString(cursor.getColumnIndexOrThrow("event_type_category"));
                String sort = cursor.getString(cursor.getColumnIndexOrThrow("sort"));
                if (!TextUtils.isEmpty(cat)) {
                    // Each branch begins with "UNION" and ends with a space, which keeps tokens
                    // apart when branches are appended. The sort value is quoted, so catOrder
                    // compares as text and "10" sorts before "9".
                    sql += "UNION SELECT *, " + DatabaseUtils.sqlEscapeString(cat) + " AS event_type_category"
                            + ", " + DatabaseUtils.sqlEscapeString(String.valueOf(sort)) + " AS catOrder FROM "
                            + tableName + " WHERE " + COL_TYPE
                            + "  IS 'event_type'" + " AND " + COL_SERIAL + " = " + type
                            + " AND " + COL_ACTIVE + " = 1" + " AND " + COL_PID + " = "
                            + DatabaseUtils.sqlEscapeString(pid) + " ";
                }
            }
            cursor.close();

        }
        typeCursor.close();
        // Orders by type first, which puts "event" rows before "event_type" rows, then by category
        // order, then by rating ascending.
        sql += "ORDER BY " + COL_TYPE + ", catOrder" + ", " + COL_RATING;
        Cursor cursor = db.rawQuery(sql, null);

        return cursor;
    }

    /**
     * Counts rows of every user, active or not, so any stored note makes this true.
     */
    public static boolean hasNotes(Context context) {
        String sql = "SELECT count(*) FROM " + NoteFavorites.TABLE_NAME;
        SQLiteDatabase db = getDb(context);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int col = 0;
        int max = c.getInt(col);
        c.close();
        db.close();
        return (max > 0);
    }

    /**
     * The array is sized from getCount, so every row fills one slot in the cursor's order.
     */
    public static void exportAllNotes(Context context) {
        Cursor c = getNotesByRating(context);
        Note[] notes = new Note[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
            Note note = new Note();
            note.id = c.getInt(c.getColumnIndexOrThrow(NoteFavorites.COL_ID));
            note.type = c.getString(c.getColumnIndexOrThrow(NoteFavorites.COL_TYPE));
            note.serial = c.getInt(c.getColumnIndexOrThrow(NoteFavorites.COL_SERIAL));
            note.rating = c.getFloat(c.getColumnIndexOrThrow(NoteFavorites.COL_RATING));
            note.text = c.getString(c.getColumnIndexOrThrow(NoteFavorites.COL_TEXT));
            notes[i++] = note;
        }
        c.close();
        exportNotes(context, notes);
    }

    /**
     * Each note becomes one block: its display name, then the date and time for "event" notes, the
     * rating only when above zero and the text only when non-empty, followed by a blank line. The
     * subject joins two string resources, and the result goes to Util.email with null for the
     * remaining arguments.
     */
    public static void exportNotes(Context context, Note... notes) {
        StringBuffer subject = new StringBuffer();
        subject.append(context.getString(R.string.export_note_subject)).append(" ")
                .append(context.getString(R.string.app_name));
        StringBuffer sb = new StringBuffer();
        for (Note note : notes) {
            sb.append(EventObj.getName(note.type, note.serial)).append("\n");
            if (note.type.equals("event")) {
                Event event = new Event(note.serial);
                sb.append(event.getDateTimeString(context)).append("\n");
            }
            if (note.rating > 0) {
                sb.append(context.getString(R.string.export_note_body_my_rating)).append(" ").append(note.rating)
                        .append("\n");
            }
            if (!TextUtils.isEmpty(note.text)) {
                sb.append(context.getString(R.string.export_note_body_my_notes)).append(" ").append(note.text)
                        .append("\n");
            }
            sb.append("\n");
        }
        Util.email(context, null, subject.toString(), sb.toString(), null, null);
    }

}
