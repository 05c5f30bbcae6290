// Stand-in for Google Maps Android API v2 (Play Services, not served by Maven Central and not rebuilt here):
// supplies the tile images of a tile overlay.
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned when there is no tile at those coordinates. */
    Tile NO_TILE = new Tile(-1, -1, null);

    /** The tile at x, y of the given zoom level; NO_TILE if there is none, null if it is not available yet. */
    Tile getTile(int x, int y, int zoom);
}
