package net.gallebex.mobiprobecarriereditionapi;

import android.Manifest;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import net.gallebex.mobiprobecarriereditionapi.backend.Communicator;
import net.gallebex.mobiprobecarriereditionapi.backend.ListenableAbsPrefs;
import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;
import net.gallebex.mobiprobecarriereditionapi.utility.DeviceUtils;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

/**
 * Runs on each alarm: stores the location and the current IP, sends the measurement values
 * through Communicator to the report server (Prefs' report host and port), resets the counters
 * and schedules the next alarm. Below the battery threshold it does not report.
 */
public class BackgroundService extends IntentService {

    private static final String TAG = "BackgroundService";
    private static final long IP_RETRY_PAUSE = 500L;

    public BackgroundService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            float batteryLevel = DeviceUtils.getCurrentBatteryLevel(this);
            if (batteryLevel >= 0 && batteryLevel < Prefs.getBatteryLevel(this)) {
                Logger.i(TAG, "Battery at " + batteryLevel + "%: no report");
                return;
            }
            MobiprobeApi.init(this);
            storeLocation();
            ListenablePreferences.setCurrentIp(this, fetchCurrentIp());
            try {
                new Communicator(Prefs.getReportHost(this), Prefs.getReportPort(this))
                        .send(this, ListenableAbsPrefs.dump(this));
            } catch (IOException e) {
                Logger.e(TAG, "Report kept for later: " + e);
            }
            ListenablePreferences.resetCounters(this);
        } finally {
            Alarm.scheduleServiceAlarm(this);
        }
    }

    /**
     * The newest last-known location of the device's providers.
     */
    @SuppressWarnings("MissingPermission")
    private void storeLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            ListenablePreferences.setLocationLatitude(this, newest.getLatitude());
            ListenablePreferences.setLocationLongitude(this, newest.getLongitude());
            ListenablePreferences.setLocationAltitude(this, newest.getAltitude());
            ListenablePreferences.setLocationAccuracy(this, newest.getAccuracy());
            ListenablePreferences.setLocationProvider(this, newest.getProvider());
            ListenablePreferences.setLocationTime(this, newest.getTime());
        }
    }

    /**
     * The device's IPv4 address on its active interface, tried Prefs.getIpRetryCount times while
     * the interface has none yet; "" when there is none.
     */
    private String fetchCurrentIp() {
        for (int attempt = 0; attempt < Prefs.getIpRetryCount(this); attempt++) {
            try {
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                        continue;
                    }
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                Logger.e(e);
            }
            SystemClock.sleep(IP_RETRY_PAUSE);
        }
        return "";
    }

    /**
     * The report alarm: one shot after the report interval, or after the drive-test interval
     * while a drive test runs. Scheduling again replaces the pending alarm.
     */
    public static class Alarm {

        private static PendingIntent getPendingIntent(Context context) {
            Intent intent = new Intent(context, BackgroundService.class);
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        public static void scheduleServiceAlarm(Context context) {
            long interval = Prefs.isDriveTestEnabled(context)
                    ? Prefs.getDriveTestReportsInterval(context) : Prefs.getReportsInterval(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long triggerAt = SystemClock.elapsedRealtime() + interval;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, getPendingIntent(context));
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, getPendingIntent(context));
            }
        }

        public static void cancelServiceAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getPendingIntent(context));
        }
    }
}
