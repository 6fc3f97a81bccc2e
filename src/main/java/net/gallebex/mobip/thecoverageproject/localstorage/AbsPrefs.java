/*
 * Static helpers that read and write typed values in the app's default SharedPreferences file,
 * passing the caller's fallback through as the third argument of each getter. Writes call
 * commit(), which saves synchronously on the calling thread; its boolean result is dropped.
 * Doubles have no SharedPreferences type, so they travel as strings.
 */
package net.gallebex.mobip.thecoverageproject.localstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AbsPrefs {
    protected static void setString(Context mContext, String Key, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString(Key, value).commit();
    }

    /**
     * Reading a key with a getter of another type than the one it was written with makes
     * SharedPreferences throw ClassCastException.
     */
    protected static String getString(Context mContext, String Key, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return prefs.getString(Key, value);
    }

    protected static void setBoolean(Context mContext, String Key, boolean value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean(Key, value).commit();
    }

    protected static boolean getBoolean(Context mContext, String Key, boolean value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(Key, value);
    }

    protected static void setInt(Context mContext, String Key, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putInt(Key, value).commit();
    }

    protected static int getInt(Context mContext, String Key, int value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return prefs.getInt(Key, value);
    }

    protected static void setLong(Context mContext, String Key, long value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putLong(Key, value).commit();
    }

    protected static long getLong(Context mContext, String Key, long value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return prefs.getLong(Key, value);
    }

    /**
     * For example 2.5 is saved as the string "2.5"; Double.toString output parses back to the same
     * double in getDouble.
     */
    protected static void setDouble(Context mContext, String Key, double value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString(Key,
                Double.toString(value)).commit();
    }

    /**
     * A string saved under this key by setString that is not a number makes parseDouble throw
     * NumberFormatException.
     */
    protected static double getDouble(Context mContext, String Key,
                                      double value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return Double.parseDouble(prefs.getString(Key,
                Double.toString(value)));
    }

    /**
     * Clears every key in the default file, including TcpPrefs' settings and the feedback host and
     * port that FeedbackAsync reads, so later reads return their defaults.
     */
    public void clearPreferences(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

}
