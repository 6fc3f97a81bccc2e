package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' fused LocationListener (not served here): receives the fixes
 * that FusedLocationProviderApi hands on from Android's LocationManager.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
