/*
 * Reads last-known locations from the platform LocationManager. One method picks the most accurate
 * fix among enabled providers. The other builds a text listing of every provider's enabled state
 * and, for enabled ones, its last fix.
 */
package net.gallebex.progprobe.service.testing.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class NativeLocation {

    private static LocationManager getLocationManager(Context applicationContext) {
        // Goes through the application context of whatever context is passed in.
        return (LocationManager) applicationContext.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public static Location getLastLocation(Context app) {
        LocationManager lm = getLocationManager(app);
        // true limits the list to enabled providers.
        List<String> providers = lm.getProviders(true);

        /* Keep the most accurate last known location among the enabled providers */
        Location bestLocation = null;
        Location l = null;

        for (String provider : providers) {
            l = lm.getLastKnownLocation(provider);
            if (l != null) {
                // A smaller accuracy radius means a better fix, and ties keep the earlier
                // provider. The result is null if no enabled provider has a fix.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }

    public static String getProviders(Context app) {

        StringBuilder sb = new StringBuilder();
        final LocationManager lm = getLocationManager(app);

        // false lists all providers, disabled ones included.
        for (String provider : lm.getProviders(false)) {
            sb.append(" provider:").append(provider).append(" enabled: ").append(lm.isProviderEnabled(provider)).append("\n");
            if (lm.isProviderEnabled(provider)) {
                // StringBuilder appends "null" when an enabled provider has no last fix.
                sb.append(lm.getLastKnownLocation(provider)).append("\n");
            }

        }
        return sb.toString();
    }

}
