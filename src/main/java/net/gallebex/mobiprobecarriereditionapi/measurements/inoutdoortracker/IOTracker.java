/*
 * Decides whether the device is indoors from the Wi-Fi security state and the GNSS satellite
 * count, and writes the result to ListenablePreferences. The constructor gets the Wi-Fi and
 * location services. When a GPS provider exists, it registers either a GnssStatus callback or a
 * legacy GpsStatus listener, chosen by Utils.isGnssStatusListenerSupported. Each satellite event
 * updates the shared satelliteCount field and then re-runs the indoor decision.
 * removeStatusListener makes the same API check, so it detaches whichever kind was added.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.inoutdoortracker;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

import java.util.Iterator;
import java.util.List;

import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.utility.ConnectivityUtils;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;
import net.gallebex.mobiprobecarriereditionapi.utility.Utils;

public class IOTracker {
    private Context context;
    private LocationManager locationManager;
    private WifiManager manager;
    private GpsStatus mLegacyStatus;
    private GnssStatus.Callback mGnssStatusListener;
    private GpsStatus.Listener mLegacyStatusListener;
    /**
     * -1 means no satellite report has arrived yet, and notifyListener treats it like a high
     * count, so the device is reported outdoor until a real count arrives.
     */
    private int satelliteCount = -1;

    public IOTracker(Context context) {
        this.context = context;
        if (context != null)
            manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Listeners are registered from the constructor, so there is no separate start call, and
        // removeStatusListener is the only way to stop updates.
        initLocationManager();
    }

    private void initLocationManager() {
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // With no GPS provider no listener is added, so satelliteCount stays -1 and nothing here
        // ever triggers notifyListener.
        if (hasGPSDevice()) {
            this.addStatusListener();
        }
    }

    // Indoor only when on a secure Wi-Fi and a known, low number of satellites is seen.
    private void notifyListener() {

        if(ConnectivityUtils.isConnectedToSecureWifi(context,manager)) {
            // Example on a secure Wi-Fi: 2 satellites gives indoor, 4 gives outdoor, and -1 gives
            // outdoor. Counts of 0 to 3 are all treated as indoor.
            if (satelliteCount == -1 || satelliteCount > 3) {
                ListenablePreferences.setIsIndoor(context, false);
            } else {
                ListenablePreferences.setIsIndoor(context, true);
            }
        }else{
            ListenablePreferences.setIsIndoor(context, false);
        }
    }

    /**
     * Checks getAllProviders, which lists providers whether or not they are enabled. A null
     * manager or a null list gives false.
     */
    private boolean hasGPSDevice() {
        boolean hasGPS = false;
        if (this.locationManager != null) {
            List<String> providers = this.locationManager.getAllProviders();
            if (providers != null)
                hasGPS = providers.contains(LocationManager.GPS_PROVIDER);
        }
        return hasGPS;
    }

    private void addStatusListener() {
        // Picks the callback API by platform level: GnssStatus.Callback for newer devices,
        // GpsStatus.Listener otherwise.
        if (Utils.isGnssStatusListenerSupported()) {
            addGnssStatusListener();
        } else {
            addLegacyStatusListener();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void addGnssStatusListener() {

        this.mGnssStatusListener = new GnssStatus.Callback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onFirstFix(int ttffMillis) {

            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                // This takes every satellite in the report, while the legacy path counts only
                // satellites used in a fix, so the two paths can give different counts for the
                // same sky.
                IOTracker.this.satelliteCount =status.getSatelliteCount();
                IOTracker.this.notifyListener();
            }
        };

        // Without fine location permission nothing is registered and the count stays at -1.
        // Permission is only checked here, not requested.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.registerGnssStatusCallback(this.mGnssStatusListener);
        }
    }

    private void addLegacyStatusListener() {

        this.mLegacyStatusListener = new GpsStatus.Listener() {


            @Override
            public void onGpsStatusChanged(int event) {
                // Counters start from zero on every event, so each event reflects only the current
                // snapshot.
                int iTempCountInView =0, iTempCountInUse =0;
                int i=0;

                // When the permission check fails, mLegacyStatus keeps its previous snapshot, and
                // that older data is counted again. If there is no snapshot yet, it is null and
                // nothing is counted.
                if (ActivityCompat.checkSelfPermission(IOTracker.this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mLegacyStatus =locationManager.getGpsStatus(null);

                if (mLegacyStatus != null){

                    Iterable<GpsSatellite>satellites = mLegacyStatus.getSatellites();
                    Iterator<GpsSatellite> sat = satellites.iterator();

                    while (sat.hasNext()) {
                        GpsSatellite satellite = sat.next();
                        String pushText = "Satellite" + i++ + ": " + satellite.getPrn() + "," + satellite.usedInFix()
                                + "," + satellite.getSnr() + "," + satellite.getAzimuth() + "," + satellite.getElevation() + "\n\n";

                        iTempCountInView++;
                        if (satellite.usedInFix()) {
                            iTempCountInUse++;
                        }

                        Logger.e("=======iTempCountInView=======" + iTempCountInView);
                        Logger.e("=======iTempCountInUse=======" + iTempCountInUse);


                    }
                    // The number used in a fix; an empty satellite list gives 0.
                    IOTracker.this.satelliteCount =iTempCountInUse;
                    IOTracker.this.notifyListener();
                }
            }

        };

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.addGpsStatusListener(this.mLegacyStatusListener);
        }
    }

    /**
     * Uses the same support check as addStatusListener, so it detaches the same kind of listener
     * that was added.
     */
    public void removeStatusListener() {
        if (Utils.isGnssStatusListenerSupported()) {
            removeGnssStatusListener();
        } else {
            removeLegacyStatusListener();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void removeGnssStatusListener() {
        locationManager.unregisterGnssStatusCallback(mGnssStatusListener);
    }

    private void removeLegacyStatusListener() {
        // The null checks let removal run without effect when no legacy listener was ever created.
        if (locationManager != null && mLegacyStatusListener != null)
            locationManager.removeGpsStatusListener(mLegacyStatusListener);
    }
}
