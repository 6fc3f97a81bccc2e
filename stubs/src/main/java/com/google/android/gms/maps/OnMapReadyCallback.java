package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API's OnMapReadyCallback (not served for this build).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
