package net.gallebex.mobip.thecoverageproject.messurements;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Supplies 512-pixel tiles. For example, carrier "all" at z 3, x 4, y 2 maps to
 * .../tiles/all/3/4/2.png.
 */
public class SignalMapTiles extends UrlTileProvider {

    private static final String FORMAT = "http://tiles.example:3000/tiles/%s/%d/%d/%d.png";

    private String carrier = "all";

    public SignalMapTiles() {
        super(512, 512);
    }

    public SignalMapTiles(String aCarrier) {
        super(512, 512);
        carrier = aCarrier;
    }

    public void switchToCarrier(String newCarrier){
        carrier = newCarrier;
    }

    @Override
    public synchronized URL getTileUrl(int x, int y, int z) {

        // Return the imagery URL
        URL url = null;
        // If the URL cannot be formed, null is returned and no tile is drawn.
        try {
            url = new URL(String.format(FORMAT, carrier, z, x, y));
        } catch (MalformedURLException e) {
        }
        return url;
    }


}
