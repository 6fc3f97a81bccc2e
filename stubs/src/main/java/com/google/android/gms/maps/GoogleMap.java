package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API's GoogleMap (not served for this build). No map is
 * drawn: it keeps the camera, the markers and the tile overlays that the code adds (readable
 * through getCameraPosition, getMarkers and getTileOverlays), moves the camera at once (animated
 * moves too), tells the camera listener, gives a tap played on a marker (clickMarker) to the
 * marker click listener, and has its tile overlays fetch the tiles in view.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Size in dp of the whole world at zoom 0, as one 256 dp tile. */
    static final double TILE_DP = 256;
    private static final int MAX_TILE_ZOOM = 21;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private int widthPx;
    private int heightPx;
    private float density = 1;

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Called by SupportMapFragment's view when its size is known. */
    void setViewSize(int widthPx, int heightPx, float density) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.density = density;
        showTiles();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(widthPx, heightPx, density);
        showTiles();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on a marker (the stand-in's own, to play it): the marker click listener is told. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(overlays, options);
        overlays.add(overlay);
        overlay.showTiles(tilesInView());
        return overlay;
    }

    public void clear() {
        markers.clear();
        for (TileOverlay overlay : new ArrayList<>(overlays)) {
            overlay.remove();
        }
    }

    /** The markers on the map (the stand-in's own, to read back what the code put there). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The tile overlays on the map (the stand-in's own, to read back what the code put there). */
    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    private void showTiles() {
        List<int[]> inView = tilesInView();
        for (TileOverlay overlay : new ArrayList<>(overlays)) {
            overlay.showTiles(inView);
        }
    }

    /** x, y, zoom of each tile that the view shows, at the camera's whole zoom level. */
    private List<int[]> tilesInView() {
        List<int[]> tiles = new ArrayList<>();
        if (widthPx == 0 || heightPx == 0) {
            return tiles;
        }
        int z = Math.max(0, Math.min(MAX_TILE_ZOOM, (int) Math.floor(camera.zoom)));
        int n = 1 << z;
        double world = TILE_DP * Math.pow(2, camera.zoom);
        double centreX = worldX(camera.target.longitude) * world;
        double centreY = worldY(camera.target.latitude) * world;
        double halfWidth = widthPx / density / 2;
        double halfHeight = heightPx / density / 2;
        int firstX = (int) Math.floor((centreX - halfWidth) / world * n);
        int lastX = (int) Math.floor((centreX + halfWidth) / world * n);
        int firstY = Math.max(0, (int) Math.floor((centreY - halfHeight) / world * n));
        int lastY = Math.min(n - 1, (int) Math.floor((centreY + halfHeight) / world * n));
        for (int x = firstX; x <= lastX && x < firstX + n; x++) {
            for (int y = firstY; y <= lastY; y++) {
                tiles.add(new int[]{((x % n) + n) % n, y, z});
            }
        }
        return tiles;
    }
}
