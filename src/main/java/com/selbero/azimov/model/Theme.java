/*
 * Resolves theme values from the theme table for Android, keeping only rows whose os is android or
 * all, and falls back to app resources when the table, row or value is absent or unusable.
 * getColor and getDrawable query the type and value by name; image values that are URLs are
 * decoded only from files already in the FileCache. downloadThemeFiles fetches the pre-main URLs
 * into that cache and reports once through the listener.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;

public class Theme extends DataObject {
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    final static public String TABLE_NAME 	= "theme";

    public enum TYPE { color, dimen, font_spec, font, image, size }

    @Override
    void do_hydrate() {
	// NOOP
    }
    
    /**
     * Download all pre-main theme files for android.
     * @param ctx
     * @param onFinishListener
     */
    static public void downloadThemeFiles(Context ctx, final OnFinishListener onFinishListener) {
	// Only pre-main rows whose value is an http or https URL are downloaded.
	String query = "SELECT value FROM theme WHERE (os='android' OR os='all') AND (value LIKE 'http://%' OR value LIKE 'https://%') AND requirement='pre-main'";
	Cursor c = null;
	if(SqliteDB.tableExists(Database.getDB(), TABLE_NAME))
	{
		try {
			c = Database.getDB().query( query );
		} catch (SQLException e) { }
	}
	if(c!=null){
		// The count lives in a one-element final array so the anonymous listener can decrement it.
		// With 3 URLs, onFinish(true) fires on the third callback that brings a file or runs on a
		// new thread; a callback with no file and newThread false leaves the count unchanged.
		final int nbResources[] = new int[] { c.getCount() };
		if(nbResources[0]>0){
		    while( c.moveToNext() ) {
			String value = c.getString(0);
			FileCache.getInstance( ctx ).getFile( value, new FileCache.Listener() {
			    @Override
			    public void resourceLoaded( String uri, File resource, String error, boolean newThread ) {
				if(resource!=null || newThread){
				    nbResources[0] = nbResources[0]-1;
				    if(nbResources[0]==0)
					onFinishListener.onFinish(true);
				}
			    }
			});
		    }
		}else{
		    // No matching rows count as an unsuccessful finish, as does a missing table or failed
		    // query below.
		    onFinishListener.onFinish(false);;
		}
		c.close();
	}else{
	    onFinishListener.onFinish(false);;
	}
    }
    
    /**
     * Returns null when the theme table is missing or the query throws; otherwise the caller must
     * close the cursor.
     */
    static private Cursor getTypeValue(String name) {
	String query = "SELECT type, value FROM theme WHERE (os='android' OR os='all') AND name=?1";
	Cursor c = null;
	if(SqliteDB.tableExists(Database.getDB(), TABLE_NAME))
	{
		try {
			c = Database.getDB().query( query, new String[]{name} );
		} catch (SQLException e) { }
	}
		
	return c;
    }
    
    
    /**
     * Resolve a drawable 
     * @param ctx
     * @param name
     * @param resourceId fallback drawable resource
     */
    static public Drawable getDrawable( Context ctx, String name, int resourceId ) {
	Cursor c = getTypeValue(name);
	Drawable d = null;
	
	if (c != null && c.moveToFirst()) {
	    final String type = c.getString(0);
	    final String value = c.getString(1);
	    
	    if(TYPE.color.toString().equals(type)) {
		int color = 0;

		try {
		    // The stored value has no leading #, so "FF0000" parses to 0xFFFF0000; a value that
		    // fails to parse leaves color at 0.
		    color = Color.parseColor("#"+value);
		} catch(IllegalArgumentException e) {	}

		// 0 is the not-found marker, so a value that parses to 0 ("00000000", fully transparent)
		// also falls back to the resource.
		if(color != 0) {
		    d = new ColorDrawable(color);
		}
	    }else if(TYPE.image.toString().equals(type)){
		// Image rows are resolved by value, and any other type leaves d null, which falls back
		// below.
		d = getDrawable( ctx, name, value );
	    }

	}

	if(c != null)
	    c.close();

	if(d==null){
	    d = ctx.getResources().getDrawable(resourceId);
	}
	
	return d;
    }
    
    static private Drawable getDrawable( Context ctx, String name, String dimen_value) {
	Drawable d = null;
	
	// A URL value is only taken from files already cached; a cache miss or a decode failure yields
	// null.
	if (dimen_value.startsWith("http://") || dimen_value.startsWith("https://") ){
	    final Bitmap bmp = getBitmapCached(ctx, dimen_value);
	    if(bmp!= null)
		d = new BitmapDrawable( ctx.getResources(), bmp );
	} else {
	    // A non-URL value looks up a drawable resource named after the theme name, not after the
	    // value.
	    final int resId = Util.getResourceId(ctx, "drawable", name );
	    if(resId != 0)
		d = ctx.getResources().getDrawable(resId);


	}

	return d;
    }
    
    static private Bitmap getBitmapCached(Context ctx, String url) {
	Bitmap result = null;

	if (url != null) {
	    File f = FileCache.getInstance(ctx).getFileCached(url);
	    if (f != null) {
		try {
		    result = BitmapFactory.decodeFile(f.getAbsolutePath());
		} catch (Throwable t) {
		}

	    }
	}
	
	return result;
    }
    
    
    /**
     * Resolve a color 
     * @param ctx
     * @param name
     * @param resourceId fallback color resource
     */
    static public int getColor( Context ctx, String name, int resourceId ) {
    	Cursor c = getTypeValue(name);
    	int color = 0;
    	
    	if (c != null && c.moveToFirst())
    	{
    	    final String type = c.getString(0);
    	    final String value = c.getString(1);
    	    
    	    // Only rows of type color are used; any other type, a parse failure or a parsed 0
    	    // falls back to resourceId.
    	    if(TYPE.color.toString().equals(type)){
    		try {
    		    color = Color.parseColor("#"+value);
    		} catch(IllegalArgumentException e) {	}
    	    }

    	}

    	if(c != null)
    	    c.close();

    	if(color==0){
    	    color = ctx.getResources().getColor(resourceId);
    	}
        return color;
    }
}
