/*
 * Shows a TopFilterList_F and passes it the adapter class name from Settings as its "adapterName"
 * argument. A selected filter id is turned into a TopFilterDetails_Activity launch that carries
 * the id under KEY_SERIAL.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.TopFilterList_F;
import com.selbero.azimov.interfaces.OnTopFilterSelectedListener;

public class TopFilterList_Activity extends Azimov_Activity implements
      OnTopFilterSelectedListener {

   public static final String TAG = "TopFilterList_Activity";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (requiresInit) {
         return;
      }

      setContentView(R.layout.fragments_activity);

      if (savedInstanceState == null) {
         FragmentTransaction ft = getFragmentTransaction();
         TopFilterList_F mTopFilterListFragment = new TopFilterList_F();

         Bundle args = new Bundle();

         String top_filter_adapter_class = Settings
            .getString("top_filter_list_adapter_class");
         // When the setting is absent, the bundle stays empty and no adapterName key reaches the
         // fragment.
         if (top_filter_adapter_class != null)
            args.putString("adapterName", top_filter_adapter_class);

         mTopFilterListFragment.setArguments(args);
         ft.replace(R.id.layout, mTopFilterListFragment);
         ft.commit();
      }
   }

   @Override
   public void OnTopFilterSelected(long id) {
      Intent details = new Intent(this, TopFilterDetails_Activity.class);
      // The id is stored as a long, which matches the getLongExtra read in
      // TopFilterDetails_Activity.
      details.putExtra(TopFilterDetails_Activity.KEY_SERIAL, id);
      startActivity(details);
   }
}
