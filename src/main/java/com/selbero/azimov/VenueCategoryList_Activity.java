/*
 * Lists venue categories in a VenueCategoryList_F. It gives the base category-list class the
 * "venue_category" table, itself as the category screen and VenueList_Activity as the item screen.
 * The inherited receiver listens for the top-filter broadcast; it is registered in onCreate and
 * removed in onDestroy.
 */
package com.selbero.azimov;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selbero.azimov.fragments.VenueCategoryList_F;

public class VenueCategoryList_Activity extends AbsCategoryList_Activity {
    public static final String TAG = "VenueCategoryList_Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requiresInit) {
            return;
        }

        // Registration comes after the requiresInit return. In that case onDestroy unregisters a
        // receiver that was never added, and the IllegalArgumentException there is caught and
        // printed.
        registerReceiver(mReceiverTopFilterChange, new IntentFilter(
                "com.selbero.azimov.model.TopFilter.INTENT_URL"));

        setContentView(R.layout.fragments_activity);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentTransaction();
            VenueCategoryList_F venueCategoryList_f = new VenueCategoryList_F();
            Bundle args = new Bundle();
            // Intent extras are copied first, so the configured adapterName set next overrides any
            // extra with the same key.
            if (getIntent().getExtras() != null)
                args.putAll(getIntent().getExtras());

            String topFilterAdapterClass = Settings.getString("venue_category_list_adapter_class");
            if (topFilterAdapterClass != null)
                args.putString("adapterName", topFilterAdapterClass);

            venueCategoryList_f.setArguments(args);
            ft.replace(R.id.layout, venueCategoryList_f);
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mReceiverTopFilterChange);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The receiver is removed before super.onDestroy runs.
        super.onDestroy();
    }

    @Override
    protected String getTableName() {
        return "venue_category";
    }

    @Override
    protected Class getCategoryListClass() {
        return VenueCategoryList_Activity.class;
    }

    @Override
    protected Class getListClass() {
        return VenueList_Activity.class;
    }
}
