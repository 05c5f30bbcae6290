/*
 * Hosts a details screen whose fragment class is named in Settings and built by reflection, then
 * passes it the serial that callers such as TopFilterList_Activity put under KEY_SERIAL. The two
 * listener callbacks forward selections: an index selection opens details through Index, and a
 * venue category selection starts EventType_ListABC_Activity with that category serial.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.interfaces.HasSerial;
import com.selbero.azimov.interfaces.OnIndexSelectedListener;
import com.selbero.azimov.interfaces.OnVenueCategorySelectedListener;
import com.selbero.azimov.model.Index;

public class TopFilterDetails_Activity extends Azimov_Activity implements
      OnIndexSelectedListener, OnVenueCategorySelectedListener {

   public static final String TAG = "TopFilterDetails_Activity";

   public static final String KEY_SERIAL = "serial";
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // When the base class sets requiresInit, setup stops here, so no layout or fragment is
      // created in this pass.
      if (requiresInit) {
         return;
      }

      setContentView(R.layout.fragments_activity);

      // Fragments are added only on a fresh start, because after recreation the fragment manager
      // restores the existing one.
      if (savedInstanceState == null) {
         FragmentTransaction ft = getFragmentTransaction();

         Fragment mContentFragment = null;

         String fragmentClassName = Settings
            .getString("top_filter_details_fragment_class");
         // Any failure here is printed and leaves the fragment null, including a null class name
         // from Settings or a class that is not a Fragment. The transaction is then committed with
         // no replace.
         try {
            Class<?> fragmentClass = Class.forName(fragmentClassName);
            mContentFragment = (Fragment) fragmentClass.newInstance();
         }
         catch (Exception e) {
            e.printStackTrace();
         }

         if (mContentFragment != null) {
            if (getIntent() != null && getIntent().hasExtra(KEY_SERIAL)
                  && mContentFragment instanceof HasSerial) {
               // The default 0 is never returned, since hasExtra was checked first.
               long serial = getIntent().getLongExtra(KEY_SERIAL, 0);
               ((HasSerial) mContentFragment).setSerial(serial);
            }
            ft.replace(R.id.layout, mContentFragment);
         }

         ft.commit();
      }
   }

   @Override
   public void onIndexSelected(long serial) {
      // The long serial is narrowed to int, so values outside the int range wrap.
      Index.launchDetailsActivityFromEventTypeSerial(this, (int) serial);
   }

    @Override
    public void onVenueCategorySelected(long serial) {
        Intent intent = new Intent(this, EventType_ListABC_Activity.class);
        intent.putExtra("event_category_serial", (int) serial);
        startActivity(intent);
    }
}
