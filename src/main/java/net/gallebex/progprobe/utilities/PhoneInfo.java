package net.gallebex.progprobe.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import net.gallebex.progprobe.service.testing.location.NativeLocation;

/**
 * What the probe tells the servers about this phone.
 */
public class PhoneInfo {

    /**
     * The probe's id. Null when the IMEI can't be read (no telephony, or no permission).
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * SSID of the connected Wi-Fi network as Android reports it, or null without Wi-Fi.
     */
    public static String getSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    public static Location getLocation(Context context) {
        return NativeLocation.getLastLocation(context);
    }

    /**
     * Battery level as a fraction 0..1; 0 when the level is unknown.
     */
    public static float getBattery(Context context) {
        Intent battery = getBatteryIntent(context);
        if (battery == null) {
            return 0f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? 0f : level / (float) scale;
    }

    public static boolean isPlugged(Context context) {
        Intent battery = getBatteryIntent(context);
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static Integer getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Intent getBatteryIntent(Context context) {
        // ACTION_BATTERY_CHANGED is sticky: registering a null receiver returns its last value.
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
