// Stand-in for Google Maps Android API v2 (Play Services, not served by Maven Central and not rebuilt here):
// a camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this move, from the camera before it. */
    abstract CameraPosition apply(CameraPosition current);
}
