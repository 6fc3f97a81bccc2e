/*
 * Supplies URLs for 512-pixel tiles of a signal-level overlay by filling a format string with the
 * current carrier and the tile's z, x and y. The format is either the built-in one or a value read
 * from shared preferences. The carrier starts as "all" and can be switched later.
 */
package net.gallebex.mobip.thecoverageproject.messurements;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class SignalMapTiles extends UrlTileProvider {

    private static final String FORMAT = "http://tiles.example:3000/tiles/%s/%d/%d/%d.png";

    /**
     * Setting that names the tile server's URL format (carrier, z, x, y), FORMAT by default.
     */
    public static final String PREF_TILE_URL = "pref_signal_map_tiles_url";

    private String format = FORMAT;

    private String carrier = "all";

    public SignalMapTiles() {
        super(512, 512);
    }

    public SignalMapTiles(Context context) {
        super(512, 512);
        // A custom format must keep the %s, %d, %d, %d order, standing for carrier, z, x and y.
        format = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_TILE_URL, FORMAT);
    }

    public SignalMapTiles(String aCarrier) {
        super(512, 512);
        carrier = aCarrier;
    }

    public void switchToCarrier(String newCarrier){
        carrier = newCarrier;
    }

    /**
     * The format takes carrier, z, x, y, while this method receives x, y, z. A malformed result
     * returns null.
     */
    @Override
    public synchronized URL getTileUrl(int x, int y, int z) {

        // Return the imagery URL
        URL url = null;
        try {
            url = new URL(String.format(format, carrier, z, x, y));
        } catch (MalformedURLException e) {
        }
        return url;
    }


}
