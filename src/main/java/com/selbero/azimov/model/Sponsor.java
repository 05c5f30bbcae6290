/*
 * Represents one row of the sponsor table, found by serial. do_hydrate runs a shared RowQuery that
 * reads the title, logo URL and visit URL for that serial, and onRow copies them into the
 * inherited name and picture-URL fields and into mActionUrl.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;

import com.selbero.azimov.util.SqliteDB;

/**
 * Sponsor
 */
public class Sponsor extends DataObject {
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    
    final static public String TABLE_NAME = "sponsor";
    
    /* SERIAL constructor */
    public Sponsor( int serial ) {
	super( serial );

    }

    /**
     * One static query object serves every Sponsor; onRow casts its DataObject to Sponsor, so it
     * must only be run with Sponsor instances.
     */
    static private final RowQuery HYDRATION_QUERY = new RowQuery(
	     "SELECT title, logo_url, visit_url "
	     +"FROM sponsor "
	     +"WHERE serial = ?1"
	     ) {
	
	@Override
	String signature( DataObject d ) {
	    // The signature names the hydrate call and the serial it ran for.
	    return new StringBuffer("hydrate( ")
		.append( d.serial() )
		.append(" )")
		.toString();
	}
	
	@Override
	void onRow( DataObject d, Cursor c ) throws SQLException {
	    Sponsor s = (Sponsor) d;
	    
	    // Columns are read by position in the SELECT order: 0 title, 1 logo_url, 2 visit_url.
	    s.mName = SqliteDB.string( c, 0, null );
	    s.mPicture_url = SqliteDB.string( c, 1, null );
	    s.mActionUrl = SqliteDB.string( c, 2, null );
	}
    };

    
    @Override
    void do_hydrate() {
	HYDRATION_QUERY.run( this );
    }
    
    /**
     * Holds visit_url once do_hydrate has run, and is null before that.
     */
    private String mActionUrl;
    
    /**
     * getActionUrl.
     */
    public String getActionUrl() {
	return mActionUrl;
    }
}
