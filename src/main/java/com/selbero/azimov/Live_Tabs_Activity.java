package com.selbero.azimov;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.Tabs_F;
import com.selbero.azimov.fragments.WebView_F;
import com.selbero.azimov.interfaces.OnTabsChangedListener;

/**
 * Pairs a tab bar, built from live_tabs_labels, with a web view that loads each tab's URL.
 */
public class Live_Tabs_Activity extends Azimov_Activity implements OnTabsChangedListener, WebView_F.OnProgressChangedListener {

    public static final String TAG = "Live_Tabs_Activity";

    /* ************************************************
     * Activity Lifecycle
     * ************************************************ */

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        
        // if this instance was closed and required a refresh no need to continue
        if ( this.requiresInit ) {
            return;
        }
        
        setContentView( R.layout.fragments_activity );
        if ( savedInstanceState == null ) {
            FragmentTransaction ft = getFragmentTransaction();
            // 1: add the webview
            ft.add( R.id.layout, new WebView_F() );
            // 2: add the tab view
            Tabs_F tabs_fragment = new Tabs_F();
            Bundle b = new Bundle();
            // The tab names come from the same array that onTabsChanged reads, so the labels and
            // their positions line up.
            b.putStringArray( "KEY_NAMES_ARRAY", getResources().getStringArray( R.array.live_tabs_labels ) );
            tabs_fragment.setArguments( b );
            ft.add( R.id.layout_topbar1, tabs_fragment );
            
            ft.commit();
        }
        if ( this.getResources().getBoolean( R.bool.dualPane ) && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
        }
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );
        // the web view exists now: load the tab Tabs_F selects by default
        if ( !this.requiresInit && savedInstanceState == null ) {
            onTabsChanged( 1 );
        }
    }

    /* ************************************************
     * Interface Implementations
     * ************************************************ */
    // ****Implements OnTabsChangedListener
    /**
     * OnTabsChangedListener method.  Prepares a new url for the webview.
     */
    @Override
    public void onTabsChanged( int tab_id ) {
        // tab_id is 1-based, so tab 1 uses labels[0] and urls[0]. live_tabs_urls must have at
        // least as many entries as live_tabs_labels, in the same order.
        String[] labels = getResources().getStringArray( R.array.live_tabs_labels );
        String[] urls = getResources().getStringArray( R.array.live_tabs_urls );
        // -1 for tab_id to resolve to right array index
        String url = urls[tab_id - 1];
        // use the string resource to determine if the tab should use the configured Twitter or Facebook url
        // Twitter
        if ( labels[tab_id - 1].equals( getString( R.string.Twitter) ) ) {
            // A tab whose label matches the Twitter string loads the configured Twitter URL
            // instead of its array URL.
            url = Settings.getString( "info_twitter_url" );
        }
        // Facebook
        if ( labels[tab_id - 1].equals( getString(R.string.Facebook) ) ) {
            url = Settings.getString( "info_facebook_url" );
        }
        // find the fragment to change the web view
        Fragment layout_webview = getSupportFragmentManager().findFragmentById( R.id.layout );
        // If the main slot holds no WebView_F, the tab change loads nothing.
        if ( layout_webview != null && layout_webview instanceof WebView_F ) {
            ( (WebView_F)layout_webview ).prepareNewUrl( url, null );
        }
    }

    @Override
    public void onProgressChanged( int progress ) {
    }
}
