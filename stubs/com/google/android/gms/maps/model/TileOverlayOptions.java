// Stand-in for Google Maps Android API v2 (Play Services, not served by Maven Central and not rebuilt here):
// the builder of a tile overlay: its tile provider (the z-index is taken and not kept).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    TileProvider tileProvider;

    public TileOverlayOptions() {
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }
}
