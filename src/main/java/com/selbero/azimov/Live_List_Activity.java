/*
 * Hosts Live_List_F in the single-fragment layout, adding it only on the first creation of the
 * activity.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.Live_List_F;

public class Live_List_Activity extends Azimov_Activity {

    public static final String TAG = "Live_List_Activity";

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
        // After recreation the fragment manager restores Live_List_F on its own, so skipping the
        // add keeps R.id.layout from getting a second copy.
        if ( savedInstanceState == null ) {
            FragmentTransaction ft = getFragmentTransaction();
            
            Live_List_F f = new Live_List_F();
            ft.add( R.id.layout, f );
            
            ft.commit();
        }
    }
}
