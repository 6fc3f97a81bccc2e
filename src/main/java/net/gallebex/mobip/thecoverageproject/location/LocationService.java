package net.gallebex.mobip.thecoverageproject.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device's location settings. (Issue 12 wrote only what the Wi-Fi list needs; issue 11 owns
 * this class.)
 */
public class LocationService {

    private final LocationManager locationManager;

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network location provider is switched on.
     */
    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
