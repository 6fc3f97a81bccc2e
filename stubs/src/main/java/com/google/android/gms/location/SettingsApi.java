package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' SettingsApi (not served here): reports what Android's
 * LocationManager says is enabled. SUCCESS when the providers that the requests need are on,
 * RESOLUTION_REQUIRED when they are there but off, SETTINGS_CHANGE_UNAVAILABLE when missing.
 */
public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager manager = FusedLocationProviderApi.locationManager(client);
        boolean gpsPresent = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        boolean networkPresent = manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        boolean gpsUsable = gpsPresent && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkUsable = networkPresent && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        int code = LocationSettingsStatusCodes.SUCCESS;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            for (String provider : FusedLocationProviderApi.providers(manager, locationRequest.getPriority())) {
                if (!manager.isProviderEnabled(provider)) {
                    code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
                }
            }
        }
        if (!gpsPresent && !networkPresent) {
            code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
        }
        return new PendingResult<>(new LocationSettingsResult(new Status(code),
                new LocationSettingsStates(gpsUsable, networkUsable)));
    }
}
