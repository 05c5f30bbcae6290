/*
 * Shows the multi-event picker entries for one category in a tabbed pager, with one tab per sort
 * order, and records an analytics page view named after the category. onCreate adds a
 * MultiEventCategoryTabs_F fragment that receives the launching intent's extras. The pager then
 * calls getCustomFragmentInstance for each position, which copies those arguments and adds an
 * EXTRA_SORT value so each tab's fragment knows its ordering. The category name comes from
 * CachePidCategoryTable when EXTRA_CATEGORY is present, and falls back to "all".
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.selbero.azimov.fragments.MultiEventPickerCategorySortByDate_F;
import com.selbero.azimov.fragments.MultiEventPickerCategorySortByDistance_F;
import com.selbero.azimov.fragments.MultiEventPickerCategory_F;
import com.selbero.azimov.fragments.TabsPager_F;
import com.selbero.azimov.model.baseDb.CachePidCategoryTable;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.util.AnalyticsUtils;

/**
 * This activity contains tabs of {@link MultiEventPickerCategory_F} fragments, one per sort order.
 */
public class MultiEventPickerCategory_Activity extends MultiEventPicker_Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Only on first creation; after recreation the restored tabs fragment is reused rather
        // than added a second time.
        if (savedInstanceState == null) {
            MultiEventCategoryTabs_F tabsFragment = new MultiEventCategoryTabs_F();
            tabsFragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.layout, tabsFragment);
            ft.commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String categoryName = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_CATEGORY")) {
            int cateId = getIntent().getExtras().getInt("EXTRA_CATEGORY");
            CachePidCategoryTable cachePidCategoryTable = CachePidCategoryTable.getInstance(this);
            categoryName = cachePidCategoryTable.getCategoryNameById(cateId);
        }
        // Covers both a missing EXTRA_CATEGORY and an empty or null name from the lookup; for
        // example, with no extra the tracked path becomes Multi-Event Picker/category/all.
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = "all";
        }

        AnalyticsUtils.getInstance(this).trackPageView("Multi-Event Picker/category/" + categoryName);
    }

    public static class MultiEventCategoryTabs_F extends TabsPager_F {
        
        @Override
        protected Fragment getCustomFragmentInstance(int position) {
            MultiEventPickerCategory_F customFragment = null;
            // Copies the tab host's arguments so each tab gets its own bundle; putting EXTRA_SORT
            // straight into getArguments() would make all tabs share one value.
            Bundle b = new Bundle(getArguments());
            
            switch (position) {
                case 0:     // Sort by Date
                    customFragment = new MultiEventPickerCategorySortByDate_F();
                    b.putSerializable("EXTRA_SORT", CachePidTable.SORT.DATE);
                    break;
                    
                case 1:     // Sort by Distance
                    customFragment = new MultiEventPickerCategorySortByDistance_F();
                    b.putSerializable("EXTRA_SORT", CachePidTable.SORT.DISTANCE);
                    break;
                    
                case 2:     // Sort by Name
                    customFragment = new MultiEventPickerCategory_F();
                    b.putSerializable("EXTRA_SORT", CachePidTable.SORT.NAME);
                    break;
            }
            
            customFragment.setArguments(b);
            
            return customFragment;
        }
    }
}
