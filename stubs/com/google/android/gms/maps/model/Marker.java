// Stand-in for Google Maps Android API v2 (Play Services, not served by Maven Central and not rebuilt here):
// a marker on a GoogleMap, made by GoogleMap.addMarker; it keeps what its MarkerOptions gave it and asks
// its map to show or hide its info window and to remove it.
package com.google.android.gms.maps.model;

public final class Marker {

    /** What a marker needs from the map that made it. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void removeMarker(Marker marker);
    }

    private final Host mHost;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private final BitmapDescriptor mIcon;
    private final boolean mDraggable;

    public Marker(Host host, MarkerOptions options) {
        mHost = host;
        mPosition = options.position;
        mTitle = options.title;
        mSnippet = options.snippet;
        mIcon = options.icon;
        mDraggable = options.draggable;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /** Moves the marker (used by GoogleMap's drag). */
    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void showInfoWindow() {
        mHost.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mHost.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mHost.isInfoWindowShown(this);
    }

    public void remove() {
        mHost.removeMarker(this);
    }
}
