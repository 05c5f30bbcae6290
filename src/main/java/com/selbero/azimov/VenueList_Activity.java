/*
 * Hosts a VenueList_F that receives the intent extras as its arguments. On a restored state the
 * fragment manager keeps the existing fragment, so nothing is added again.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.VenueList_F;

public class VenueList_Activity extends Azimov_Activity {

   public static final String TAG = "VenueList_Activity";

   @Override
   protected void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      if (requiresInit) {
         return;
      }

      setContentView(R.layout.fragments_activity);

      if (savedState == null) {
         FragmentTransaction ft = getFragmentTransaction();
         VenueList_F venueList = new VenueList_F();
         venueList.setArguments(getIntent().getExtras());
         ft.add(R.id.layout, venueList);
         ft.commit();
      }
   }
}
