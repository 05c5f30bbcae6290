/*
 * Shows InviteFriends_F in the single-fragment layout, and offers a static helper that starts this
 * screen from any Context.
 */
package com.selbero.azimov;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.InviteFriends_F;

public class InviteFriends_Activity extends Azimov_Activity {

    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // When requiresInit is set after super.onCreate, no layout is set up.
        if ( this.requiresInit ) {
            return;
        }
        
        setContentView( R.layout.fragments_activity );        
        // On recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it.
        if ( savedInstanceState == null ) {
            FragmentTransaction ft = getFragmentTransaction();
            InviteFriends_F f = new InviteFriends_F();
            ft.add( R.id.layout, f );
            ft.commit();
        }
    }
    
    // ****Custom

    public static void launchActivity( Context context ) {
        Intent intent = new Intent( context, InviteFriends_Activity.class );
        context.startActivity( intent );
    }
}
