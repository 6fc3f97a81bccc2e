/*
 * Draws at once without marker animation, taking every earlier marker off the map first.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for android-maps-utils' DefaultClusterRenderer (it needs the real map's projection and
 * marker animation, see README). render() takes the previous markers off the map and puts one
 * marker per cluster (labelled with its size) or one per item, calling the hooks that subclasses
 * override.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {

    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context context;
    private final GoogleMap map;
    private final Map<Marker, Cluster<T>> shown = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
    }

    public void render(Collection<Cluster<T>> clusters) {
        for (Marker marker : shown.keySet()) {
            marker.remove();
        }
        shown.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                shown.put(map.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    // Item markers are mapped to their group too, so getCluster, and a tap, give
                    // the group for a single item's marker, where the library gives null.
                    shown.put(marker, cluster);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return shown.get(marker);
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // The library shows a group as a cluster only above four items; here four already count.
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                new IconGenerator(context).makeIcon(String.valueOf(cluster.getSize()))));
    }
}
