/*
 * Shows event categories, either inside a top-filter tab pager or as a single list fragment, and
 * passes intent extras down to it. Top filters are used only when a config switch is on and
 * TopFilter is not empty. A receiver for top filter change broadcasts is registered in onCreate
 * and unregistered in onDestroy. The table name and the category-list and list activity classes
 * are handed to the AbsCategoryList_Activity base through its overrides.
 */
package com.selbero.azimov;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selbero.azimov.fragments.AbsTopFiltersPager_F;
import com.selbero.azimov.fragments.EventCategoryList_F;
import com.selbero.azimov.fragments.TabsPager_F;
import com.selbero.azimov.fragments.TopFilter_F;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.util.Util;

public class EventCategoryList_Activity extends AbsCategoryList_Activity {

    @SuppressWarnings("hiding")
    public static final String TAG = "EventCategoryList_Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!requiresInit) {
            // The switch defaults to false, so top filters appear only when they are both enabled
            // and defined.
            mUseTopFilters = Settings.getBoolean(
                    "CONFIG_enable_event_category_top_filter", false)
                    && !TopFilter.isEmpty();

            registerReceiver(
                    mReceiverTopFilterChange,
                    new IntentFilter("com.selbero.azimov.model.TopFilter.INTENT_URL"));

            setContentView(R.layout.fragments_activity);

            // The transaction is always created and committed, but it gets fragments only on a
            // fresh start.
            FragmentTransaction ft = getFragmentTransaction();

            if (savedInstanceState == null) {
                if (mUseTopFilters) {
                    TabsPager_F f = new TopFiltersPager_F();


                    Bundle args = new Bundle();

                    Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

                    // A top filter serial in the extras is turned into a tab position, so that the
                    // pager opens on that filter.
                    if (extras.containsKey("com.selbero.azimov.model.TopFilter.KEY_SERIAL")) {
                        int topFilterSerial = extras.getInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL");
                        int position = TopFilter_F.getPositionFromSerial(topFilterSerial);
                        args.putInt("KEY_SELECTED_TAB_POSITION", position);
                    }

                    if (extras.containsKey(Category.KEY_SERIAL)) {
                        // passing down the category serial
                        args.putInt(Category.KEY_SERIAL, extras.getInt(Category.KEY_SERIAL));
                    }

                    // The pager gets the top filter names as its tab labels, together with any tab
                    // position and category serial gathered above.
                    String[] topFiltersNames = TopFilter.getTopFilterNames(this, true);
                    args.putStringArray("KEY_ARRAY_NAMES", topFiltersNames);
                    f.setArguments(args);
                    ft.add(R.id.layout, f);
                } else {
                    Fragment f = getContentFragment();
                    Bundle args = new Bundle();
                    // What's on's List action starts this without extras
                    if (getIntent().getExtras() != null) {
                        args.putAll(getIntent().getExtras());
                    }
                    f.setArguments(args);
                    ft.add(R.id.layout, f);

                    if (mUseTopFilters) {
                        ft.add(R.id.layout_topbar1, new TopFilter_F());
                    }
                }
            }
            ft.commit();

            // In landscape on dual-pane devices the right pane is shown, and the second top bar
            // and the footer tab bar are hidden.
            if (getResources().getBoolean(R.bool.dualPane)
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById(R.id.layoutright).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_topbar2).setVisibility(View.GONE);
                findViewById(R.id.layout_footer_tabbar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The fragment class comes from the class_fragment_event_category_list setting, with
     * EventCategoryList_F as the fallback.
     */
    protected static Fragment getContentFragment() {
        return Util.getFragmentFromString(Settings.getString("class_fragment_event_category_list"), EventCategoryList_F.class);
    }

    @SuppressWarnings("hiding")
    public static class TopFiltersPager_F extends AbsTopFiltersPager_F {

        @Override
        protected Fragment getNewFragment() {
            return getContentFragment();
        }

        /**
         * Copies the category serial from the pager's own arguments into the base arguments, so
         * each tab's fragment lists the same category. This relies on setArguments having been
         * called, as onCreate does.
         */
        @Override
        protected Bundle getArgs() {
            Bundle bundle = super.getArgs();

            if (getArguments().containsKey(Category.KEY_SERIAL)) {
                bundle.putInt(Category.KEY_SERIAL, getArguments().getInt(Category.KEY_SERIAL));
            }

            return bundle;
        }
    }

    @Override
    protected String getTableName() {
        return "event_category";
    }

    @Override
    protected Class getCategoryListClass() {
        return EventCategoryList_Activity.class;
    }

    @Override
    protected Class getListClass() {
        return EventList_Activity.class;
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mReceiverTopFilterChange);
        } catch (IllegalArgumentException e) {
            // May not be registered if initialization was still required
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
