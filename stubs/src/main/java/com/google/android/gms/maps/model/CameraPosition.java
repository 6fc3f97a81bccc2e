package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's CameraPosition (not served for this build): where
 * the map looks and how close.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
