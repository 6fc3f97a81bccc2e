/*
 * Provides typed static get and set helpers over one private Android SharedPreferences file,
 * shared by every subclass key. Each call looks up the file by name from the given Context. Writes
 * go through edit().apply(), which updates the in-memory values at once and saves them to disk
 * asynchronously.
 */
package net.gallebex.mobiprobecarriereditionapi.backend;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    /**
     * Every key from subclasses lives in this one file, so key strings must be unique across all
     * of them.
     */
    private static final String FILE_NAME = "net.gallebex.mobiprobecarriereditionapi.tracker.data";

    protected static void setString(Context mContext, String key, String value){
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // apply() returns before the write reaches disk, and a later get on the same file already
        // sees the new value.
        sp.edit().putString(key, value).apply();
    }

    protected static String getString(Context mContext, String key, String def){
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns def when the key is absent. Android throws ClassCastException if the key holds a
        // different type, so each key must always be written with one type.
        return prefs.getString(key, def);
    }

    protected static void setLong(Context mContext, String key, long value){
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).apply();
    }

    protected static long getLong(Context mContext, String key, long def){
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A key stored by setInt cannot be read here, because Android does not convert int to
        // long.
        return prefs.getLong(key, def);
    }

    protected static void setInt(Context mContext, String key, int value){
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }

    protected static int getInt(Context mContext, String key, int def){
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, def);
    }

    protected static void setBoolean(Context mContext, String key, boolean value){
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }

    protected static boolean getBoolean(Context mContext, String key, boolean def){
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns def only when the key is missing, and a stored false is returned as false.
        return prefs.getBoolean(key, def);
    }
}
