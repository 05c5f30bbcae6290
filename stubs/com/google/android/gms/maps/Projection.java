// Stand-in for Google Maps Android API v2 (Play Services, not served by Maven Central and not rebuilt here):
// converts between the map's screen and the earth: here, the visible region of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion mVisibleRegion;

    Projection(VisibleRegion visibleRegion) {
        mVisibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }

    /**
     * The region a view of widthDp x heightDp shows around the target at the zoom level, in the Web
     * Mercator projection the maps use (the world is 256 dp wide at zoom 0).
     */
    static Projection of(LatLng target, float zoom, float widthDp, float heightDp) {
        double world = 256.0 * Math.pow(2.0, zoom);
        double cx = (target.longitude + 180.0) / 360.0 * world;
        double sin = Math.sin(Math.toRadians(target.latitude));
        double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        LatLng sw = new LatLng(latitudeAt(cy + heightDp / 2, world), longitudeAt(cx - widthDp / 2, world));
        LatLng ne = new LatLng(latitudeAt(cy - heightDp / 2, world), longitudeAt(cx + widthDp / 2, world));
        return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
    }

    private static double longitudeAt(double x, double world) {
        return Math.max(-180.0, Math.min(180.0, x / world * 360.0 - 180.0));
    }

    private static double latitudeAt(double y, double world) {
        double n = Math.PI - 2.0 * Math.PI * Math.max(0, Math.min(world, y)) / world;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
