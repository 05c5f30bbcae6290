/*
 * Abstract fragment that builds a tab bar backed by a ViewPager and creates the tabs from its
 * arguments. initDataset finds the TabHost and ViewPager and wires them into an anonymous
 * TabsAdapter. That adapter first asks the subclass for a position's fragment and falls back to
 * its own. It reports each tab change to the subclass hook before handling it itself. addTab
 * registers the same fragment class and argument bundle for every tab. The current tab's tag is
 * saved in onSaveInstanceState and restored on recreation.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.TabsAdapter;
import com.selbero.azimov.util.Util;

public abstract class TabsPager_F extends Azimov_F {
    private final String TAG = "TabsPager_F";

    public static final String KEY_ARRAY_NAMES = "KEY_ARRAY_NAMES";
    public static final String KEY_FRAGMENT_NAME = "KEY_FRAGMENT_NAME";
    public static final String KEY_FRAGMENT_ARGS = "KEY_FRAGMENT_ARGS";
    public static final String KEY_SELECTED_TAB_POSITION = "KEY_SELECTED_TAB_POSITION";

    /**
     * Bundle key for the selected tab's tag, which is the tab's display name because newTabSpec is
     * given tabsNames[i].
     */
    private final String TAB_TAG = "tab";
    protected TabHost mTabHost;
    TabsAdapter mTabsAdapter;
    ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs_pager, container, false);
    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        mTabHost = (TabHost)getView().findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById must have setup() called before any tab is added.
        mTabHost.setup();
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        mTabsAdapter = new TabsAdapter(getActivity(), mTabHost, mViewPager) {
            @Override
            public Fragment getItem(int position) {
                // A null result from the subclass means the adapter's default fragment is used for
                // that position.
                Fragment frag = getCustomFragmentInstance(position);
                if (frag == null) {
                    frag = super.getItem(position);
                }
                return frag;
            }

            @Override
            public void onTabChanged(String tabStringId) {
                // The subclass hook gets the TabHost's zero-based index rather than the tag, and
                // runs before the adapter handles the change.
                TabsPager_F.this.onTabChanged(TabsPager_F.this.mTabHost.getCurrentTab());
                super.onTabChanged(tabStringId);
            }
        };

        // add tabs
        Bundle args = getArguments();
        // Without a names array no tabs are added and no selection is restored.
        if (args != null && args.containsKey(KEY_ARRAY_NAMES)) {
            String[] tabsNames = args.getStringArray(KEY_ARRAY_NAMES);
            Class<?> fragmentName = Util.getClassFromString(args.getString(KEY_FRAGMENT_NAME));
            Bundle fragmentArgs = args.getBundle(KEY_FRAGMENT_ARGS);
            for (int i = 0; i < tabsNames.length; i++) {
                // getTabView takes a 1-based index, so the first tab passes 1.
                View tab = getTabView(i+1);
                TextView textView = (TextView) tab.findViewById(R.id.title);
                textView.setText(tabsNames[i]);
                mTabsAdapter.addTab(mTabHost.newTabSpec(tabsNames[i]).setIndicator(tab), fragmentName, fragmentArgs);
            }

            // restore previous selected tab if any
            if (savedInstanceState != null) {
                // Saved state takes priority over KEY_SELECTED_TAB_POSITION; the tag looked up is
                // the name stored by onSaveInstanceState.
                mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_TAG));
            } else if (args.containsKey(KEY_SELECTED_TAB_POSITION)) {
                // Position is zero-based, as TabHost.setCurrentTab expects.
                mTabHost.setCurrentTab(args.getInt(KEY_SELECTED_TAB_POSITION));
            }
        }
    }

    /**
     * Returns the inflated tab view
     * @param indexStartOne Tab position, starts at 1
     * @return inflated view
     */
    protected View getTabView(int indexStartOne) {
        // The default view is the same for every index; subclasses can use the index to vary it.
        return View.inflate(getActivity(), R.layout.tab_view, null);
    }

    protected abstract Fragment getCustomFragmentInstance(int position);

    protected void onTabChanged(int position) {}

    public Fragment getCurrentFragment() {
        // Finds the page by the tag pattern built in makeFragmentName, e.g. pager id 100 and tab 2
        // give "android:switcher:100:2"; returns null when no fragment has that tag.
        return getFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), mTabHost.getCurrentTab()));
    }

    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TAB_TAG, mTabHost.getCurrentTabTag());
    }
}
