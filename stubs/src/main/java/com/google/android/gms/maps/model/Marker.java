package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps Android API's Marker (not served for this build): a marker kept
 * in the stand-in map's list of markers.
 */
public final class Marker {

    private final List<Marker> markers;
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        markers.remove(this);
    }
}
