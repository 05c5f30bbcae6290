/*
 * Shows venue details in a fragment that Util.getFragmentFromString builds from a Settings class
 * name and VenueDetails_F.class. The fragment is given either the inherited deep link bundle or
 * the intent extras. Back first closes an image preview in the details fragment before normal
 * handling. A selected event opens either the event page or the index details, depending on a
 * config flag.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.selbero.azimov.fragments.VenueDetails_F;
import com.selbero.azimov.interfaces.OnEventSelectedListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.Util;

public class Venue_Activity extends Azimov_Activity implements OnEventSelectedListener {

   public static final String TAG = "Venue_Activity";

   @Override
   protected void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      if (requiresInit) {
         return;
      }

      setContentView(R.layout.fragments_activity);

      if (savedState == null) {
         FragmentTransaction ft = getFragmentTransaction();

         Fragment venueFragment = getContentFragment();

         // Pass deepLinkBundle if needed
         if (deepLinkBundle != null) {
            venueFragment.setArguments(deepLinkBundle);
         }
         // Pass intent extras if needed
         else {
            venueFragment.setArguments(getIntent().getExtras());
         }

         ft.add(R.id.layout, venueFragment);
         ft.commit();
      }
   }

   public Fragment getContentFragment() {
      return Util.getFragmentFromString(
            Settings.getString("venue_details_fragment_class"),
            VenueDetails_F.class);
   }

   /*
    * (non-Javadoc)
    * @see
    * android.support.v4.app.FragmentActivity#onKeyDown(int, android.view.KeyEvent
    * )
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;
      // Only KEYCODE_BACK is intercepted. Every other key, and Back with no preview open, falls
      // through to the superclass.
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
         Fragment fr = getSupportFragmentManager().findFragmentById(R.id.layout);
         // Back is consumed only when the shown fragment is a VenueDetails_F in image preview, so
         // one press closes the preview instead of leaving the screen.
         if (fr != null && fr instanceof VenueDetails_F
               && ((VenueDetails_F) fr).isInImagePreview()) {
            ((VenueDetails_F) fr).exitImagePreview();
            handled = true;
         }
         break;
      }

      if (!handled) {
         return super.onKeyDown(keyCode, event);
      }

      return true;
   }

   @Override
   public void onEventSelected(long serial) {
      // With CONFIG_force_detail_event_view false, which is also the value when it is unset, the
      // serial is routed through Index instead of straight to the event page.
      boolean forceEventPage = Settings.getBoolean(
            "CONFIG_force_detail_event_view",
            false);
      if (forceEventPage) {
         Event.launchDetailsActivity(this, serial);
      } else {
         Index.launchDetailsActivityFromEventSerial(this, serial);
      }
   }
}
