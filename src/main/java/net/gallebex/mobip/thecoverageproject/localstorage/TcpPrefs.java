/*
 * Typed settings for the app on top of AbsPrefs, each backed by a private key and default constant
 * in the default SharedPreferences file. Boolean flags for screens already visited and for exit
 * and welcome state default to false, the drive-test sample count to 0 and the session id to an
 * empty string. The configured drive-test list is stored as one JSON string through Gson and
 * rebuilt into a new list on each read. Because AbsPrefs.clearPreferences wipes the same file, it
 * resets all of these to their defaults.
 */
package net.gallebex.mobip.thecoverageproject.localstorage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.gallebex.mobip.thecoverageproject.model.ModelConfigureTests;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class TcpPrefs extends AbsPrefs {

    /**
     * The key strings are the stored identifiers: changing one makes values already saved under
     * the old key unreachable, so the getter falls back to its default.
     */
    private static final String PREF_KEY_IS_EXIT_FROM_APP = "S_EXIT_FROM_APP";
    private static final boolean PREF_DEFAULT_IS_EXIT_FROM_APP = false;
    private static final String PREF_KEY_IS_WELCOME_SHOWN = "WELCOME_SHOWN";
    private static final boolean PREF_DEFAULT_IS_WELCOME_SHOWN = false;
    private static final String PREF_KEY_IS_ALREADY_VISITED_SIGNAL_LEVEL = "ALREADY_VISITED_SIGNAL_LEVEL";
    private static final boolean PREF_DEFAULT_IS_ALREADY_VISITED_SIGNAL_LEVEL = false;
    private static final String PREF_KEY_IS_ALREADY_VISITED_PERFORMANCE = "ALREADY_VISITED_PERFORMANCE";
    private static final boolean PREF_DEFAULT_IS_ALREADY_VISITED_PERFORMANCE = false;
    private static final String PREF_KEY_IS_ALREADY_VISITED_WIFI_LIST = "ALREADY_VISITED_WIFI_LIST";
    private static final boolean PREF_DEFAULT_IS_ALREADY_VISITED_WIFI_LIST = false;
    private static final String PREF_KEY_IS_ALREADY_VISITED_CHANNEL_LIST = "ALREADY_VISITED_CHANNEL_LIST";
    private static final boolean PREF_DEFAULT_IS_ALREADY_VISITED_CHANNEL_LIST = false;

    private static final String PREF_KEY_DRIVE_TEST_SAMPLE_COUNT = "DRIVE_TEST_SAMPLE_COUNT";
    private static final int PREF_DEFAULT_DRIVE_TEST_SAMPLE_COUNT = 0;

    private static final String PREF_KEY_DRIVE_SESSIONID = "DRIVE_SESSION_ID";
    private static final String PREF_DEFAULT_DRIVE_SESSIONID = "";

    private static final String PREF_KEY_DRIVE_CONFIGURE_TESTS = "DRIVE_CONFIGURE_TESTS";
    private static final String PREF_DEFAULT_DRIVE_CONFIGURE_TESTS = "";
    /**
     * The anonymous TypeToken subclass keeps the generic element type at runtime; with a plain
     * ArrayList class Gson would rebuild elements as maps instead of ModelConfigureTests.
     */
    private static Type typeDriveConfigureTest = new TypeToken<ArrayList<ModelConfigureTests>>() {
    }.getType();

    /**
     * Each set/is pair reads and writes one key, so a flag stays true across launches until it is
     * set false again or cleared.
     */
    public static void setIsAlreadyVisitedSignalLevel(Context mContext, boolean value) {
        setBoolean(mContext, PREF_KEY_IS_ALREADY_VISITED_SIGNAL_LEVEL, value);
    }

    public static boolean isAlreadyVisitedSignalLevel(Context mContext) {
        return getBoolean(mContext, PREF_KEY_IS_ALREADY_VISITED_SIGNAL_LEVEL, PREF_DEFAULT_IS_ALREADY_VISITED_SIGNAL_LEVEL);

    }

    public static void setIsAlreadyVisitedPerformance(Context mContext, boolean value) {
        setBoolean(mContext, PREF_KEY_IS_ALREADY_VISITED_PERFORMANCE, value);
    }

    public static boolean isAlreadyVisitedPerformance(Context mContext) {
        return getBoolean(mContext, PREF_KEY_IS_ALREADY_VISITED_PERFORMANCE, PREF_DEFAULT_IS_ALREADY_VISITED_PERFORMANCE);

    }

    public static void setIsAlreadyVisitedWifiList(Context mContext, boolean value) {
        setBoolean(mContext, PREF_KEY_IS_ALREADY_VISITED_WIFI_LIST, value);
    }

    public static boolean isAlreadyVisitedWifiList(Context mContext) {
        return getBoolean(mContext, PREF_KEY_IS_ALREADY_VISITED_WIFI_LIST, PREF_DEFAULT_IS_ALREADY_VISITED_WIFI_LIST);

    }

    public static void setIsAlreadyVisitedChannelList(Context mContext, boolean value) {
        setBoolean(mContext, PREF_KEY_IS_ALREADY_VISITED_CHANNEL_LIST, value);
    }

    public static boolean isAlreadyVisitedChannelList(Context mContext) {
        return getBoolean(mContext, PREF_KEY_IS_ALREADY_VISITED_CHANNEL_LIST, PREF_DEFAULT_IS_ALREADY_VISITED_CHANNEL_LIST);

    }

    /**
     * Stored as an int with commit(); getDriveTestSampleCount returns 0 until a value has been
     * saved.
     */
    public static void setDriveTestSampleCount(Context mContext, int value) {
        setInt(mContext, PREF_KEY_DRIVE_TEST_SAMPLE_COUNT, value);
    }

    public static int getDriveTestSampleCount(Context mContext) {
        return getInt(mContext, PREF_KEY_DRIVE_TEST_SAMPLE_COUNT, PREF_DEFAULT_DRIVE_TEST_SAMPLE_COUNT);

    }

    /**
     * SharedPreferences treats putString with a null value as removal, so passing null makes
     * getDriveTestSessionId return the empty default.
     */
    public static void setDriveTestSessionId(Context mContext, String sessionID) {
        setString(mContext, PREF_KEY_DRIVE_SESSIONID, sessionID);
    }

    public static String getDriveTestSessionId(Context mContext) {
        return getString(mContext, PREF_KEY_DRIVE_SESSIONID, PREF_DEFAULT_DRIVE_SESSIONID);
    }

    public static void setExitFromApp(Context mContext, boolean value) {
        setBoolean(mContext, PREF_KEY_IS_EXIT_FROM_APP, value);
    }

    public static boolean isExitFromApp(Context mContext) {
        return getBoolean(mContext, PREF_KEY_IS_EXIT_FROM_APP, PREF_DEFAULT_IS_EXIT_FROM_APP);

    }

    public static void setWelcomeShown(Context mContext, boolean value) {
        setBoolean(mContext, PREF_KEY_IS_WELCOME_SHOWN, value);
    }

    public static boolean isWelcomeShown(Context mContext) {
        return getBoolean(mContext, PREF_KEY_IS_WELCOME_SHOWN, PREF_DEFAULT_IS_WELCOME_SHOWN);
    }

    /**
     * The whole list replaces the previous one under a single key; an empty list is saved as "[]"
     * and reads back as an empty list.
     */
    public static void storeDriveTestList(Context mContext, ArrayList<ModelConfigureTests> testsArrayList) {
        Gson gson = new Gson();
        String jsonTestList = gson.toJson(testsArrayList, typeDriveConfigureTest);
        setString(mContext, PREF_KEY_DRIVE_CONFIGURE_TESTS, jsonTestList);
        Logger.e("=======storeDriveTestList==========", jsonTestList);
    }

    /**
     * Returns a new list on every call, so changes to it are not saved until storeDriveTestList
     * runs again. Stored text that is not valid JSON for this type makes fromJson throw
     * JsonSyntaxException.
     */
    public static ArrayList<ModelConfigureTests> getDriveTestList(Context mContext) {
        ArrayList<ModelConfigureTests> testsArrayList = new ArrayList<>();
        Gson gson = new Gson();
        String jsonTestList = getString(mContext, PREF_KEY_DRIVE_CONFIGURE_TESTS, PREF_DEFAULT_DRIVE_CONFIGURE_TESTS);
        Logger.e("=======getDriveTestList==========", jsonTestList);
        ArrayList<ModelConfigureTests> configureTestsItems = gson.fromJson(jsonTestList, typeDriveConfigureTest);
        // A null or empty parse result both leave the empty list created above, so callers never
        // receive null.
        if (configureTestsItems != null && configureTestsItems.size() > 0) {
            for (ModelConfigureTests modelConfigureTests : configureTestsItems) {
                testsArrayList.add(modelConfigureTests);
            }
        }
        return testsArrayList;
    }


}
