/*
 * Holds API credentials for several social services, loaded from the info_auth table row matched
 * by HYDRATE_QUERY. Hydration runs that query, whose onRow copies the selected columns into the
 * fields by position. facebook_app_id is fetched separately through getString the first time it is
 * asked for, and is then kept.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;

public class InfoAuth extends DataObject{
    
    private static final String TABLE_NAME = "info_auth";
    
    private String facebook_key;
    private String facebook_secret;
    private String facebook_app_id;
    private String google_key;
    private String gowalla_key;
    private String gowalla_secret;
    private String twitter_key;
    private String twitter_secret;

    public InfoAuth() {
        super(1);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    
    @Override
    final void do_hydrate() {
        HYDRATE_QUERY.run(this);
    }
    
    static final RowQuery HYDRATE_QUERY = new RowQuery(
            "SELECT facebook_key, facebook_secret, twitter_key_android, twitter_secret_android, gowalla_key, gowalla_secret, google_key FROM " +
            TABLE_NAME + " WHERE serial = $1") {
        @Override
        void onRow(DataObject dbo, Cursor cur) throws SQLException {
            // p is advanced after each read, so the assignment order must match the SELECT column
            // order: twitter_key_android and twitter_secret_android land in twitter_key and
            // twitter_secret, and google_key is the seventh column (index 6).
            int p = 0;
            InfoAuth inf = (InfoAuth) dbo;
            inf.facebook_key = cur.getString(p++);
            inf.facebook_secret = cur.getString(p++);
            inf.twitter_key = cur.getString(p++);
            inf.twitter_secret = cur.getString(p++);
            inf.gowalla_key = cur.getString(p++);
            inf.gowalla_secret = cur.getString(p++);
            inf.google_key = cur.getString(p++);
        }

        @Override
        String signature(DataObject dbo) {
            // Label for this query, built from the object's serial.
            return "hydrate( list, " + dbo.serial() + " )";
        }
    };
    
    public String facebook_key() {
        return facebook_key;
    }

    public String facebook_secret() {
        return facebook_secret;
    }

    public String facebook_app_id() {
        // Cached only after a non-null lookup; a null result is fetched again on every call.
        if (facebook_app_id == null) {
            facebook_app_id = getString("facebook_app_id");
        }
        return facebook_app_id;
    }

    public String twitter_key() {
        return twitter_key;
    }

    public String twitter_secret() {
        return twitter_secret;
    }
}
