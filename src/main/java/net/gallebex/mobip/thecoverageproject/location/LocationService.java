/*
 * Connects a GoogleApiClient with the fused location API when detectLocation is called. Once
 * connected, it reports the last known position, or a failure when there is none, and then
 * registers for high-accuracy updates. Every result goes to the GetLocation callback kept in a
 * field, so detectLocation must run before any connection or location callback can use it.
 */
package net.gallebex.mobip.thecoverageproject.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Finds the user's location through the fused location API: the last known fix first, then every
 * change while the caller listens.
 */
public class LocationService implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * onLocationDetected or onLocationDetectFailed answers the last-known lookup on connect, and
     * failure is also sent when permission is refused. onLocationChange carries each later update.
     */
    public interface GetLocation {
        void onLocationChange(double latitude, double longitude);

        void onLocationDetected(double latitude, double longitude);

        void onLocationDetectFailed();
    }

    private Context mContext;
    private GoogleApiClient apiClient;
    private GetLocation getLocation;

    public LocationService(Context context) {
        mContext = context;
    }

    /**
     * True when the GPS or the network provider is on.
     */
    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void detectLocation(GetLocation getLocation) {
        this.getLocation = getLocation;
        // Each call builds and connects a new client. Results come later through onConnected, not
        // from this method.
        apiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (location != null) {
                getLocation.onLocationDetected(location.getLatitude(), location.getLongitude());
            } else {
                // A missing last fix does not stop the request below, so updates can still arrive
                // after a failure report.
                getLocation.onLocationDetectFailed();
            }
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates are asked for every 10 s and accepted as often as every 5 s.
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (SecurityException e) {
            getLocation.onLocationDetectFailed();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        getLocation.onLocationChange(location.getLatitude(), location.getLongitude());
    }
}
