package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's Tile (not served for this build): one tile image as
 * its encoded bytes.
 */
public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
