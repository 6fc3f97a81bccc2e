/*
 * Wraps one private SharedPreferences file, FILE_NAME, in static typed getters and setters, plus
 * helpers to watch, dump and clear it. Every method looks the file up again through the passed
 * Context, so callers need no instance and all share one store. Writes go through apply(), which
 * updates the in-memory values at once and saves to disk in the background. Reading a key with a
 * getter of a different type from the one used to write it throws ClassCastException, so each key
 * should keep one type.
 */
package net.gallebex.mobiprobecarriereditionapi.backend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ListenableAbsPrefs {

    /**
     * Name of the preferences file. Every method here reads and writes only this file, so a key
     * written through one helper is visible to all the others.
     */
    private static final String FILE_NAME = "net.gallebex.mobiprobecarriereditionapi.backend.MeasurementData";

    protected static void setString(Context mContext, String strName, String strVal) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(strName, strVal).apply();
    }

    protected static String getString(Context mContext, String strName, String strDefVal) {
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(strName, strDefVal);
    }

    protected static void setBoolean(Context mContext, String strName, boolean boolVal) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(strName, boolVal).apply();
    }

    protected static boolean getBoolean(Context mContext, String strName, boolean boolDefVal) {
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(strName, boolDefVal);
    }

    protected static void setInt(Context mContext, String strName, int intVal) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(strName, intVal).apply();
    }

    protected static int getInt(Context mContext, String strName, int intDefVal) {
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getInt(strName, intDefVal);
    }

    protected static void setLong(Context mContext, String strName, long longVal) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(strName, longVal).apply();
    }

    protected static long getLong(Context mContext, String strName, long longDefVal) {
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getLong(strName, longDefVal);
    }

    /**
     * SharedPreferences has no double type, so the value is saved as its decimal string; for
     * example, 2.5 is stored as "2.5". Read it back only with getDouble.
     */
    protected static void setDouble(Context mContext, String strName, double doubleVal) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(strName, Double.toString(doubleVal)).apply();
    }

    protected static double getDouble(Context mContext, String strName, double doubleDefVal) {
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // The default goes through Double.toString and back, so a missing key returns doubleDefVal
        // unchanged. A key written by setString with non-numeric text makes parseDouble throw
        // NumberFormatException, and one written by setFloat makes getString throw
        // ClassCastException.
        return Double.parseDouble(prefs.getString(strName, Double.toString(doubleDefVal)));
    }

    protected static void setFloat(Context mContext, String strName, float floatVal) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putFloat(strName, floatVal).apply();
    }

    protected static float getFloat(Context mContext, String strName, float floatDefVal) {
        SharedPreferences prefs = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getFloat(strName, floatDefVal);
    }

    /**
     * The listener fires on changes to any key in this file, not just one key. SharedPreferences
     * keeps only a weak reference to it, so the caller must hold the listener and pass the same
     * object to stopListening.
     */
    public static void listen(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        final SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void stopListening(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        final SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }


    /**
     * Returns every stored entry with its value turned into text by toString; for example, an int
     * 3 becomes "3". The result is a new HashMap, so later edits to it do not touch the file.
     */
    public static HashMap<String, String> dump(Context context) {
        final Map<String, ?> dump = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll();

        final HashMap<String, String> outMap = new HashMap<String, String>();
        for (String s : dump.keySet()) {
            outMap.put(s, dump.get(s).toString());
        }

        return outMap;
    }

    /**
     * clear preferences
     *
     * @param mContext application context
     */
    public static void clearPreferences(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }
}
