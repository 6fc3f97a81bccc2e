/*
 * Static readers of device facts: the battery level from the sticky battery broadcast, the device
 * ID from TelephonyManager, and the API level, model, brand, manufacturer and OS release from
 * Build.
 */
package net.gallebex.mobiprobecarriereditionapi.utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * Battery level in percent from the sticky ACTION_BATTERY_CHANGED broadcast, or -1 when the
     * system has not sent one.
     */
    public static float getCurrentBatteryLevel(Context context) {
        // Registering a null receiver only returns the last sticky intent and leaves nothing
        // registered, so nothing needs unregistering.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return -1;
        }
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Guards against missing extras and division by zero: a missing level or a scale of 0 both
        // return -1.
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Float division keeps fractions, e.g. level 45 on scale 200 gives 22.5, not 22.
        return level * 100f / scale;
    }

    public static int getAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Needs READ_PHONE_STATE; newer Android versions refuse it to ordinary apps with a
     * SecurityException, which the caller handles.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager or a device without an ID gives "" rather than null.
        String imei = telephonyManager == null ? null : telephonyManager.getDeviceId();
        return imei == null ? "" : imei;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
}
