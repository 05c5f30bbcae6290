/*
 * Hosts a Twitter_F that gets this activity's intent extras unchanged as its arguments. The
 * fragment is asked to refresh whenever the base class reports a drawer state change.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.Twitter_F;

public class Twitter_Activity extends Azimov_Activity {

   public static final String EXTRA_INTENT_IMAGE_PATH = "EXTRA_INTENT_IMAGE_PATH";

   public static final String TAG = "Twitter_Activity";

   @Override
   protected void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      if (requiresInit) {
         return;
      }

      setContentView(R.layout.fragments_activity);

      if (savedState == null) {
         FragmentTransaction ft = getFragmentTransaction();
         Twitter_F twitter_f = new Twitter_F();
         // getExtras can be null, and then the fragment gets no arguments.
         twitter_f.setArguments(getIntent().getExtras());
         ft.add(R.id.layout, twitter_f);
         ft.commit();
      }
   }

    @Override
    protected void OnDrawerStateChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout);
        // The instanceof test also covers the case where no fragment sits in the layout yet.
        if (fragment instanceof Twitter_F) {
            ((Twitter_F) fragment).refresh();
        }
    }
}
