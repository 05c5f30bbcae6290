// Stand-in for Google Maps Android API v2 (Play Services, not served by Maven Central and not rebuilt here):
// the map fragment (support-v4 Fragment). Its view is a plain map area that shows the info window of
// the marker whose window is open; getMap() gives the GoogleMap that keeps what the app sets.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xffe5e3df;

    private GoogleMap mMap;

    public SupportMapFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(MAP_BACKGROUND);
        return mapView;
    }

    /** The map, once the fragment is attached to an activity; null before. */
    public GoogleMap getMap() {
        if (mMap == null && getActivity() != null) {
            mMap = new GoogleMap(getActivity(), this);
        }
        return mMap;
    }
}
