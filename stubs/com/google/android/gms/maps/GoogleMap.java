// Stand-in for Google Maps Android API v2 (Play Services, not served by Maven Central and not rebuilt here):
// the map of a SupportMapFragment. It keeps the camera, markers, tile overlays and listeners the
// app sets, tells the camera listener of every camera move (posted to the main thread, as the map does),
// shows a marker's info window (from the app's InfoWindowAdapter) in the map view, and has
// performMarkerClick / performInfoWindowClick / performMarkerDrag to act as a user tapping or dragging on
// the map (a tap on the shown info window view also counts as an info window click).
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Host, TileOverlay.Host {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole info window, or null for the default frame filled by getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The contents of the default frame, or null for title and snippet. */
        View getInfoContents(Marker marker);
    }

    private final Context mContext;
    private final SupportMapFragment mFragment;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mMyLocationEnabled;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<TileOverlay>();

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    GoogleMap(Context context, SupportMapFragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    // ---- what the app sets

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /** The camera listener also hears the camera the map starts with. */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
        postCameraChange();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        mTileOverlays.add(overlay);
        return overlay;
    }

    /** The tile overlays on the map, in the order they were added. */
    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<TileOverlay>(mTileOverlays);
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(mCamera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        mCamera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        postCameraChange();
    }

    /** The camera ends where moveCamera would put it; the listener hears of it when the move is done. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        View view = mFragment.getView();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int w = view != null && view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
        int h = view != null && view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
        return Projection.of(mCamera.target, mCamera.zoom, w / dm.density, h / dm.density);
    }

    /** The newest last known fix of the device's providers while the my-location layer is on; else null. */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(false)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return best;
    }

    private void postCameraChange() {
        final CameraPosition position = mCamera;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    // ---- a user on the map

    /** A tap on the marker: opens its info window and centres the camera on it. */
    public void performMarkerClick(Marker marker) {
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap on the marker's info window. */
    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A long press on a draggable marker, a drag to the position and a release. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (!marker.isDraggable() || !mMarkers.contains(marker)) {
            return;
        }
        hideInfoWindow(marker);
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDrag(marker);
            mOnMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    // ---- Marker.Host, TileOverlay.Host

    @Override
    public void showInfoWindow(final Marker marker) {
        if (!mMarkers.contains(marker)) {
            return;
        }
        hideInfoWindow(mInfoWindowMarker);
        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;    // the map shows no window for a marker without a title
                }
                contents = defaultContents(marker);
            }
            FrameLayout frame = new FrameLayout(mContext);
            frame.setBackgroundColor(0xffffffff);
            int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
            if (contents.getParent() != null) {
                ((ViewGroup) contents.getParent()).removeView(contents);
            }
            frame.addView(contents);
            window = frame;
        } else if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performInfoWindowClick(marker);
            }
        });
        mInfoWindowMarker = marker;
        mInfoWindowView = window;
        ViewGroup mapView = (ViewGroup) mFragment.getView();
        if (mapView != null) {
            mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private View defaultContents(Marker marker) {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mContext);
        title.setText(marker.getTitle());
        ll.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(mContext);
            snippet.setText(marker.getSnippet());
            ll.addView(snippet);
        }
        return ll;
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == mInfoWindowMarker) {
            if (mInfoWindowView.getParent() != null) {
                ((ViewGroup) mInfoWindowView.getParent()).removeView(mInfoWindowView);
            }
            mInfoWindowMarker = null;
            mInfoWindowView = null;
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == mInfoWindowMarker;
    }

    @Override
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        mMarkers.remove(marker);
    }

    @Override
    public void removeTileOverlay(TileOverlay overlay) {
        mTileOverlays.remove(overlay);
    }
}
