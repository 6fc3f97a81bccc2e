package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for android-maps-utils' ClusterItem (its clustering needs the real map, see README):
 * an item placed on the map at its position.
 */
public interface ClusterItem {
    LatLng getPosition();
}
