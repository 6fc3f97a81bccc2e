package net.gallebex.mobiprobecarriereditionapi.utility;

import android.util.Log;

/**
 * Log helper of the measurement API: every message goes to logcat under the given tag, or under
 * the API's own tag when none is given.
 */
public class Logger {

    private static final String TAG = "MobiprobeCE";

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
