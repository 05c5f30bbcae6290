package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.util.Util;

/**
 * This is the base class If you need top filters along with your fragments. <br>
 * <br>
 * <i>Override the appropriate methods in order to use this class.</i> <br>
 */
public abstract class AbsTopFiltersPager_F extends TabsPager_F {

    @Override
    protected Fragment getCustomFragmentInstance(int position) {
        // The same position-to-serial mapping is used in onTabChanged, so each page's fragment
        // matches the filter selected for its tab.
        final int topFilterSerial = TopFilter_F.getSerialFromPosition(position);

        final Fragment fragment = getNewFragment();

        // The serial is written into this bundle, so overrides of getArgs should return a new
        // Bundle on every call.
        final Bundle args = getArgs();
        args.putInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL", topFilterSerial);
        fragment.setArguments(args);

        return fragment;
    }

    protected Bundle getArgs() {
        return new Bundle();
    }

    /*
     * Default top filters tab
     */
    @Override
    protected View getTabView(int indexStartOne) {
        final View tabView = View.inflate(getActivity(), R.layout.tab_view_top_filter, null);

        // The index is 1-based. For example, the first tab looks up drawable
        // "custom_tab_indicator_1". A missing resource gives 0, and the layout's own background is
        // kept.
        final int resId = Util.getResourceId(getActivity(), "drawable", "custom_tab_indicator_"
                + indexStartOne);
        if (resId > 0) {
            tabView.setBackgroundResource(resId);
        }

        return tabView;
    }

    @Override
    protected void onTabChanged(int position) {
        final int topFilterSerial = TopFilter_F.getSerialFromPosition(position);
        TopFilter.select(this.getActivity().getApplicationContext(), topFilterSerial);
    }

    /**
     * You must override this method and provide a new fragment
     */
    protected abstract Fragment getNewFragment();
}
