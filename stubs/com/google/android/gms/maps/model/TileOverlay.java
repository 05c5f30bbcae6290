// Stand-in for Google Maps Android API v2 (Play Services, not served by Maven Central and not rebuilt here):
// a tile overlay on a GoogleMap, made by GoogleMap.addTileOverlay; it keeps its options and can be removed.
package com.google.android.gms.maps.model;

public final class TileOverlay {

    /** What an overlay needs from the map that made it. */
    public interface Host {
        void removeTileOverlay(TileOverlay overlay);
    }

    private final Host mHost;
    private final TileOverlayOptions mOptions;

    public TileOverlay(Host host, TileOverlayOptions options) {
        mHost = host;
        mOptions = options;
    }

    /** The tiles come from here (a map reads its overlays' tiles through it). */
    public Tile getTile(int x, int y, int zoom) {
        return mOptions.tileProvider != null ? mOptions.tileProvider.getTile(x, y, zoom) : TileProvider.NO_TILE;
    }

    public void remove() {
        mHost.removeTileOverlay(this);
    }
}
