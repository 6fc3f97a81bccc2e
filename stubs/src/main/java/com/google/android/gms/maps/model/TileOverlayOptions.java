package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's TileOverlayOptions (not served for this build): the
 * provider of a tile overlay to add.
 */
public final class TileOverlayOptions {

    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
