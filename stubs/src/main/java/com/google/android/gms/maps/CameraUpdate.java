package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps Android API's CameraUpdate (not served for this build): a move to
 * a point and zoom, or to the zoom that fits a box into the map view less the padding.
 */
public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(int widthPx, int heightPx, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        if (widthPx == 0 || heightPx == 0) {
            throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet.");
        }
        double spanX = GoogleMap.worldX(bounds.northeast.longitude) - GoogleMap.worldX(bounds.southwest.longitude);
        double spanY = GoogleMap.worldY(bounds.southwest.latitude) - GoogleMap.worldY(bounds.northeast.latitude);
        double width = Math.max(1, (widthPx - 2 * padding) / density);
        double height = Math.max(1, (heightPx - 2 * padding) / density);
        double fit = Math.min(width / (GoogleMap.TILE_DP * spanX), height / (GoogleMap.TILE_DP * spanY));
        float fitZoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        return new CameraPosition(bounds.getCenter(), fitZoom);
    }
}
