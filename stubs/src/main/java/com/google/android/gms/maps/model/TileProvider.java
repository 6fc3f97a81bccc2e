package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's TileProvider (not served for this build): gives the
 * image of tile x, y at a zoom level.
 */
public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
