/*
 * Shows the push message list: onCreate loads the shared fragments_activity layout and, on first
 * creation only, places a PushMessageList_F in R.id.layout.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.PushMessageList_F;

/**
 * Activity hosting PushMessageList_F.
 */
public class PushMessageList_Activity extends Azimov_Activity {

    public static final String KEY_MESSAGE_ID    = "PushMessageList_Activity.KEY_MESSAGE_ID";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState); 
        
        if(!requiresInit) {
            
            // load layouts
            setContentView(R.layout.fragments_activity);
            
            // After a configuration change the fragment manager restores the list fragment itself,
            // so adding it again would show two copies.
            if(savedInstanceState == null) {
                FragmentTransaction ft  = getFragmentTransaction();        
                int content_id          = R.id.layout;
                
                if(savedInstanceState == null) {
                    ft.add(content_id, new PushMessageList_F());
                }           
                
                ft.commit();
            }
        }
    }   
}
