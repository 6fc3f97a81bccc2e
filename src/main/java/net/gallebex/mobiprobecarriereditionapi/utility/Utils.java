/*
 * Static helpers about the app and its process: package info and version code, the ANDROID_ID
 * setting, whether this API's LongRunningService is running, a formatted current time, and whether
 * the GNSS status callback exists. The lookups that can fail return a neutral value (null, 0, ""
 * or false) instead of throwing.
 */
package net.gallebex.mobiprobecarriereditionapi.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.gallebex.mobiprobecarriereditionapi.LongRunningService;

public class Utils {

    /**
     * Returns null when the package cannot be found.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic package record, without activities, permissions or
            // signatures.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * Whether the LongRunningService of this API is running.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getRunningServices is deprecated, and from Android O it lists only the caller's own
        // services, which is enough to find a service of the calling app.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // Matches on the fully qualified class name only, so any running service with that
                // class name counts.
                if (LongRunningService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getCurrentTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps Western digits whatever the device locale, and the time zone is the
        // device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * GnssStatus.Callback exists from Android N (API 24) on; older versions use GpsStatus.Listener.
     */
    public static boolean isGnssStatusListenerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
