/*
 * Shows a list fragment in R.id.layout and, when enabled, a top filter bar above it. On first
 * creation the list fragment's class comes from a setting, with EventTypeList_F passed as the
 * fallback, and it receives the intent extras plus the selected filter serial. After recreation it
 * is only looked up again. Row selections open a details screen, and filter changes are forwarded
 * to the list fragment.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selbero.azimov.fragments.EventTypeList_F;
import com.selbero.azimov.fragments.TopFilter_F;
import com.selbero.azimov.interfaces.OnIndexSelectedListener;
import com.selbero.azimov.interfaces.OnTopFilterChangedListener;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.util.Util;

public class IndexList_Activity extends Azimov_Activity implements OnIndexSelectedListener, TopFilter_F.OnTopFilterChangedListener {

    public static final String TAG = "IndexList_Activity";

    protected Fragment mContentFragment;
    
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // if this instance was closed for refresh then no need to continue
        if ( this.requiresInit ) {
            return;
        }
        
        setContentView( R.layout.fragment_events_listtoday_activity );
        if ( savedInstanceState == null ) {
            FragmentTransaction ft = this.getFragmentTransaction();

            int top_filter_id = -1;
            // The bar is added in its own transaction, separate from ft, only if the setting is on
            // (default true) and TopFilter has entries; otherwise top_filter_id stays -1.
            if ( Settings.getBoolean( "CONFIG_enable_index_tab_top_filter", true ) && !TopFilter.isEmpty() ) {
                getSupportFragmentManager().beginTransaction().add( R.id.layout_topbar1, new TopFilter_F() ).commit();
                top_filter_id = TopFilter.getSelected( this );
            }

            mContentFragment = getContentFragment();
            
            // pass on the extras of the calling intent together with the top-bar filter
            Intent intent = getIntent();
            Bundle args = null;
            if ( intent != null ) {
                args = intent.getExtras();
            }
            if ( args == null ) {
                args = new Bundle();
            }
            // With no filter bar, -1 is stored under this key.
            args.putInt( "com.selbero.azimov.model.TopFilter.KEY_SERIAL", top_filter_id );
            
            // add the fragment
            mContentFragment.setArguments( args );
            ft.add( R.id.layout, mContentFragment );
            ft.commit();
        } else {
            // After recreation the fragment manager restores the fragments itself, so this only
            // looks the list up again for onTopFilterChanged.
            mContentFragment = getSupportFragmentManager().findFragmentById( R.id.layout );
        }
        // Runs on both paths: the right pane is shown only in landscape on layouts whose dualPane
        // flag is true.
        if ( this.getResources().getBoolean( R.bool.dualPane ) && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            findViewById( R.id.layoutright ).setVisibility( View.VISIBLE );
        }
    }
    
    /**
     * Gets the content fragment.
     * 
     * @return the content fragment
     */
    protected Fragment getContentFragment() {
        return Util.getFragmentFromString( Settings.getString("class_fragment_event_type_list"), EventTypeList_F.class );
    }

    /* ************************************************
     * Interface Implementations
     * ************************************************ */
    // ****Implements OnIndexSelectedListener
    public void onIndexSelected( long rowId ) {
        // The cast keeps only the low 32 bits of rowId, so the serial must fit in an int.
        Index.launchDetailsActivityFromEventTypeSerial( this, (int)rowId );
    }

    // ****Implements OnTopFilterChangedListener
    /**
     * Method call when the top bar change; passes the selected filter on to the content fragment.
     */
    @Override
    public void onTopFilterChanged() {
        // A content fragment that does not implement OnTopFilterChangedListener fails the cast;
        // the exception is printed and the change is dropped.
        try {
            ( (OnTopFilterChangedListener)mContentFragment ).onTopFilterChanged( TopFilter.getSelected( this ) );
        }
        catch( ClassCastException e ) {
            e.printStackTrace();
        }
    }
}
