// Stand-in for Google Maps Android API v2 (Play Services, not served by Maven Central and not rebuilt here):
// one map tile image (PNG/JPEG bytes) of the given pixel size.
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
