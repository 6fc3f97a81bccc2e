package com.google.android.gms.maps.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Google Maps Android API's TileOverlay (not served for this build). Nothing is
 * drawn: while visible and on the map, it asks its provider, on a background thread, for each
 * tile in view that it does not hold yet, and keeps the tiles it got until clearTileCache.
 */
public final class TileOverlay {

    private static final ExecutorService FETCHER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TileOverlay");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final List<TileOverlay> overlays;
    private final TileProvider provider;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private final Map<String, Boolean> asked = new ConcurrentHashMap<>();
    private List<int[]> inView;
    private float zIndex;
    private boolean visible = true;

    public TileOverlay(List<TileOverlay> overlays, TileOverlayOptions options) {
        this.overlays = overlays;
        this.provider = options.tileProvider;
    }

    /** Called by the stand-in map with the x, y, zoom of each tile in view. */
    public void showTiles(List<int[]> tilesInView) {
        inView = tilesInView;
        if (!visible || tilesInView == null || !overlays.contains(this)) {
            return;
        }
        for (final int[] t : tilesInView) {
            final String key = t[2] + "/" + t[0] + "/" + t[1];
            if (asked.put(key, Boolean.TRUE) == null) {
                FETCHER.execute(new Runnable() {
                    @Override
                    public void run() {
                        Tile tile = provider.getTile(t[0], t[1], t[2]);
                        if (tile != null) {
                            tiles.put(key, tile);
                        } else {
                            asked.remove(key);
                        }
                    }
                });
            }
        }
    }

    public void clearTileCache() {
        tiles.clear();
        asked.clear();
        showTiles(inView);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        showTiles(inView);
    }

    public void remove() {
        overlays.remove(this);
        visible = false;
    }
}
