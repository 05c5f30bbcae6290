/*
 * Gives table-backed records keyed by an integer serial a shared base, where each subclass names
 * its table through getTableName. Field-backed accessors call hydrate, which runs the subclass's
 * do_hydrate at most once per object, while getString, getInt and getImage query the row by serial
 * on every call. The nested Query classes each wrap one SQL statement and the cursor of its last
 * run: run closes the previous cursor, binds arguments (the serial by default), passes rows to
 * onRow or onField, and logs any failure instead of throwing. PictureQuery tries its blob query
 * first, then its URL query, and falls back to a placeholder drawable.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbero.azimov.R;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;

import java.io.File;
import java.util.Date;
import java.util.Vector;

/**
 * This abstract class is the base for all DataObjects, it uses the serial field as link
 * to the given data.
 *
 * It also has some important methods, such as hydrate, which is only run when some property
 * is accessed. Classes must implement it with very specific data fields, queries, etc.
 *
 */
public abstract class DataObject {

    /**
     * True once hydration has started; it is set before do_hydrate runs, so a failed do_hydrate is
     * not retried and its fields keep their current values.
     */
    boolean mHydrated;
    
    public static final int LIST_ALL = -1;
    
    public static final String KEY_SERIAL = "serial";
    public static final String KEY_NAME = "name";
    
    protected int mSerial;
    protected String mName;
    protected String mPicture_url;
    protected String mPicture_big_url;

    /**
     * Objects built this way count as already hydrated and carry serial LIST_ALL, so hydrate never
     * queries for them.
     */
    DataObject() {
        this.mHydrated = true;
        this.mSerial = LIST_ALL;
    }

    public DataObject(int serial) {
        this.mHydrated = false;
        this.mSerial = serial;
    }

    /**
     * Subclasses fill mName and the other fields here; hydrate guarantees this is called at most
     * once per object.
     */
    abstract void do_hydrate();

    void hydrate() {
        if (!this.mHydrated) {
            // Setting the flag first means an accessor such as name() called from inside
            // do_hydrate returns at once instead of recursing into another query.
            this.mHydrated = true;
            do_hydrate();
        }
    }
    
    public int serial() {
        return this.mSerial;
    }

    /**
     * Reads the serial column of the row matching this serial, with LIST_ALL as the default, so
     * the result is true only when a real serial value comes back.
     */
    public boolean exist() {
        return getInt(KEY_SERIAL, LIST_ALL) != LIST_ALL;
    }

    public String name() {
        hydrate();
        return mName;
    }
    
    /**
     * Not a hydrated field: the subtitle column is read from the table on each call, with an empty
     * default.
     */
    public String subtitle() {
        return getString("subtitle", "");
    }

    public String picture_url() {
        hydrate();
        return mPicture_url;
    }
    
    /**
     * The listener is passed straight to ImageUtil together with the URL; the single-argument
     * overloads below choose which URL to use.
     */
    public Bitmap picture(String url, FileCache.Listener listener) {
        return ImageUtil.getBitmapFromUrl(url, listener);
    }
    public Bitmap picture(FileCache.Listener listener) {
        return picture(picture_url(), listener);
    }
    
    public String picture_big_url() {
        hydrate();
        return mPicture_big_url;
    }

    public Bitmap picture_big(FileCache.Listener listener) {
        return picture(picture_big_url(), listener);
    }
    
    public boolean isFavorite(Context context) {
        return false;
    }
    
    public void setFavorite(Context context) {
        
    }
    public void removeFavorite(Context context) {
        
    }
    
    public boolean invertFavorite(Context context) {
        return false;
    }
    
    public String getType() {
        return "DataObject";
    }
    
    public String original_serial() {
        return this.getString("original_serial");
    }

    /**
     * Maps a type name to its subclass; an unrecognised name returns null, and a null name throws
     * NullPointerException at the first equals.
     */
    public static DataObject getObject(String type, int serial) {
        DataObject dataObject = null;
        
        if (type.equals("event")) {
            dataObject = new Event(serial);
        } else if (type.equals("event_type")) {
            dataObject = new Index(serial);
        } else if (type.equals("venue")) {
            dataObject = new Venue(serial);
        }
        
        return dataObject;
    }
    
    public String getString(String name) {
        return getString(name, null);
    }

    /**
     * Hydrates first, then still reads the column fresh from the database; the value is not cached
     * on the object.
     */
    public String getString(String name, String _default) {
        hydrate();
        return getString(name, _default, getTableName(), mSerial);
    }
    

    /**
     * Selects one column of the row whose serial matches; a null from the database is replaced by
     * the default, so a null column and a missing row give the same result.
     */
    public static String getString(String name, String _default, String table, int serial) {
        String result = Database.getDB().getString(table, name, "serial = ?", new String[]{String.valueOf(serial)}, null, null, null, _default);
        return (result == null) ? _default : result;
    }

    /**
     * Unlike getString, this does not hydrate before querying.
     */
    public Integer getInt(String name, Integer _default) {
        return Database.getDB().getInt(getTableName(), name, "serial = ?", new String[]{String.valueOf(mSerial)}, null, null, null, _default);
    }
    
    /**
     * Reads a blob column of this row and decodes it; a missing blob gives null, and a decoding
     * failure is logged and also gives null.
     */
    public Bitmap getImage(String name) {
        Bitmap b = null;
 
        byte[] buffer = Database.getDB().getBlob(getTableName(), name, "serial = ?", new String[]{String.valueOf(mSerial)}, null, null, null);

        if (buffer != null) {
            try {
                b = bitmapFromBlob(buffer);
            } catch (Throwable t) {
                Logger.e(getClass().getSimpleName()+".getImage(" + name + ")", t.toString());
            }
        }
        
        return b;
    }

    public abstract String getTableName();

    /**
     * Maps a null result to the given default but keeps an empty result as an empty string.
     */
    public static String db_ascii(String sql, String _default) {
        return db_ascii(sql, _default, "");
    }
    /**
     * Separates the two empty cases: null_ replaces a null result, empty replaces a zero-length
     * one, and any other value passes through unchanged.
     */
    public static String db_ascii(String sql, String null_, String empty) {
        String s = Database.getDB().getString(sql);
        if (s == null) {
            s = null_;
        } else if (s.equals("")) {
            s = empty;
        }
        return s;
    }
    static String db_utf8(String sql, String _default) {
        String s = Database.getDB().get_utf8(sql);
        return (s != null) ? s : _default;
    }
    static Double db_double(String sql, Double _default) {
        Double d = Database.getDB().get_double(sql);
        return (d != null) ? d : _default;
    }
    /**
     * Converts the numeric result with intValue, which truncates toward zero, so 2.7 gives 2 and
     * -2.7 gives -2.
     */
    public static int db_int(String sql, int _default) {
        Double d = Database.getDB().get_double(sql);
        return (d != null) ? d.intValue() : _default;
    }
    /**
     * True only when the stored number equals exactly 1; 0, 2 or 0.5 all give false, and only a
     * null result falls back to the default.
     */
    boolean db_boolean(String sql, boolean _default) {
        boolean s = _default;
        Double d = Database.getDB().get_double(sql);
        if (d != null) {
            s = (d == 1);
        }
        return s;
    }
    byte[] db_blob(String sql) {
        return Database.getDB().get_blob(sql);
    }
    /**
     * BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so callers must
     * expect null for a non-null buffer as well.
     */
    public static Bitmap bitmapFromBlob(byte[] buffer) {
        Bitmap b = null;
        if (buffer != null) {
            b = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        }
        return b;
    }
    public Bitmap db_image(String sql) {
        Bitmap b = null;
        byte[] buffer = db_blob(sql);
        if (buffer != null) {
            try {
                b = bitmapFromBlob(buffer);
            } catch (Throwable t) {
                Logger.e(getClass().getSimpleName()+".db_image(" + sql + ")", t.toString());
            }
        }
        return b;
    }

    /**
     * Holds one SQL statement and the cursor of its most recent run, which stays open until the
     * next run, reset or relink.
     */
    static class Query {
        final String mSql;
        Cursor mCursor;
        /**
         * Every constructed query is appended here and this code removes none, so each instance
         * and its last cursor stay reachable through this list.
         */
        static final Vector<Query> INSTANCES = new Vector<Query>();
        /**
         * Closes the cursor of every registered query; the size is read once, before the loop
         * starts.
         */
        static void relink() {
            int count = INSTANCES.size();
            for (int ii = 0; ii < count; ++ii) {
                INSTANCES.elementAt(ii).reset();
            }
        }
        
        Query(String sql) {
            this.mSql = sql;
            INSTANCES.addElement(this);
        }
        /**
         * Closes and clears the cursor; when none is open, the call does nothing.
         */
        public final void reset() throws SQLiteException {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }
    }
    
    static abstract class ArrayQuery extends Query {
        ArrayQuery(String sql) {
            super(sql);
        }

        /**
         * Collects one object per row via onRow; if a row throws, the error is logged and the rows
         * already read are still returned, while no rows give a zero-length array.
         */
        DataObject[] run(DataObject data) {
            Vector<DataObject> v = new Vector<DataObject>();
            final String signature = signature(data);
            try {
                reset();
                mCursor = Database.getDB().query(mSql, args(data));
                while (mCursor.moveToNext()) {
                    v.addElement(onRow(data, mCursor));
                }   
            } catch (Throwable t) {
                Logger.e(signature, t.toString());
            }
            DataObject[] ary = new DataObject[v.size()];
            v.copyInto(ary);
            
            return ary;
        }

        abstract String signature(DataObject data);
        abstract String[] args(DataObject data);
        abstract DataObject onRow(DataObject data, Cursor cursor) throws SQLException;
    }
    
    static abstract class RowQuery extends Query {
        RowQuery(String sql) {
            super(sql);
        }
        
        /**
         * Only the first row reaches onRow; when the query matches nothing, onRow is not called
         * and the object keeps its current field values.
         */
        void run(DataObject data) {
            final String signature = signature(data);
            try {
                reset();
                mCursor = Database.getDB().query(mSql, args(data));
                if (mCursor.moveToFirst()) {
                    onRow(data, mCursor);
                }
            } catch (Throwable t) {
                Logger.e(signature, t);
            }
        }
        
        /**
         * Binds the object's serial as the single argument, matching the ?1 or ? placeholder that
         * subclasses use in their SQL.
         */
        String[] args(DataObject data) {
             return new String[] { Integer.toString(data.serial()) };
        }
        
        abstract String signature(DataObject data);
        abstract void onRow(DataObject data, Cursor cursor) throws SQLException;
    }

    static abstract class FieldQuery extends Query {
        FieldQuery(String sql) {
            super(sql);
        }

        /**
         * Returns what onField produced from the first row, or null when the query matches no row
         * or any step throws.
         */
        Object run(DataObject data, FileCache.Listener listener) {
            Object result = null;
            final String signature = signature(data);
            new Date();
            try {
                reset();
                mCursor = Database.getDB().query(mSql, args(data));
                if (mCursor.moveToFirst()) {
                    result = onField(data, mCursor, listener);    
                }    
            } catch (Throwable t) {
                Logger.e(signature, t.toString());
            }
            return result;
        }

        String[] args(DataObject data) {
             return new String[] { Integer.toString(data.serial()) };
        }
        
        abstract String signature(DataObject data);
        abstract Object onField(DataObject data, Cursor cursor, FileCache.Listener listener) throws SQLException;
    }

    static abstract class PictureBlobQuery extends FieldQuery {
        PictureBlobQuery(String sql) {
            super(sql);
        }
        abstract String signature(DataObject data);
        
        /**
         * Decodes column 0 as image bytes; a null blob or a decoding error yields null, and the
         * error is logged under the owning query's signature.
         */
        Object onField(DataObject data, Cursor cursor, FileCache.Listener listener) throws SQLException {
            Bitmap b = null;
            byte[] buffer = SqliteDB.blob(cursor, 0);
            if (buffer != null) {
                try {
                    b = DataObject.bitmapFromBlob(buffer);
                } catch (Throwable t) {
                    Logger.e(signature(data), t.toString());
                }
            }
            return b;
        }
    }

    static abstract class PictureUrlQuery extends FieldQuery {
        PictureUrlQuery(String sql) {
            super(sql);
        }
        abstract String signature(DataObject data);
        
        /**
         * Reads a URL from column 0 and asks FileCache for the local file, passing the listener
         * along; a null or empty URL, or no file returned, gives null.
         */
        Object onField(DataObject data, Cursor cursor, FileCache.Listener listener) throws SQLException {
            Bitmap b = null;    
            String url = cursor.getString(0);

            if (url != null && !url.equals("")) {
                File file = FileCache.getInstance().getFile(url, listener);
                if (file != null) {
                    try {
                        b =  BitmapFactory.decodeFile(file.getAbsolutePath());
                    } catch (Throwable t) {
                        Logger.e(signature(data), t.toString());
                    }
                }
            }

            return b;
        }
    }

    /**
     * Pairs an optional blob query with an optional URL query; it is not itself a Query, so only
     * the two inner queries are registered for relink.
     */
    static abstract class PictureQuery {
        final PictureBlobQuery blob_;
        final PictureUrlQuery url_;
        
        /**
         * Passing null for either SQL string leaves that query unbuilt, which is how run decides
         * which source to use.
         */
        PictureQuery(String blob_sql, String url_sql) {
            this.blob_ = (blob_sql == null) ? null : new PictureBlobQuery(blob_sql) {
                String signature(DataObject data) { return PictureQuery.this.signature(data); }
            };
            this.url_ = (url_sql == null) ? null : new PictureUrlQuery(url_sql) {
                String signature(DataObject data) { return PictureQuery.this.signature(data); }
            };
        }
        
        /**
         * Both inner queries log under this label, for example "picture(42)" for serial 42.
         */
        final String signature(DataObject data) { return new StringBuffer("picture(").append(data.serial()).append(")").toString(); }
        
        /**
         * Chooses by which query exists, not by result: when a blob query exists and returns null,
         * the URL query is not tried and null is returned.
         */
        final Bitmap run(Context context, DataObject data, FileCache.Listener listener) {
            if (blob_ != null) {
                return (Bitmap) blob_.run(data, listener);
            } else if (url_ != null) {
                return (Bitmap) url_.run(data, listener);
            } else {
                return placeholder(context, data, listener);
            }
        }
        /**
         * Used only when neither query exists; it dereferences the context, so context must not be
         * null on that path.
         */
        Bitmap placeholder(Context context, DataObject data, FileCache.Listener listener) {
            android.content.res.Resources res = context.getResources();
            int id = R.drawable.placeholder_generic;
            return BitmapFactory.decodeResource(res, id);    
        }
    }
}
