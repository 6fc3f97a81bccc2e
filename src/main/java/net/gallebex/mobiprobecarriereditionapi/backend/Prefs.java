/*
 * Holds app configuration: short-call and retry-call thresholds in milliseconds, report intervals,
 * a battery level, drive-test and WiFi-only flags, an IP fetch retry count, the report server host
 * and port, and a list of SMS regexes. Each value goes through the typed helpers of SharedPrefs,
 * with its key and default declared here. The regex list is stored as one Gson JSON string and
 * rebuilt into a fresh list on load.
 */
package net.gallebex.mobiprobecarriereditionapi.backend;

import android.content.Context;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.gallebex.mobiprobecarriereditionapi.measurements.smstracker.SmsRegex;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class Prefs extends SharedPrefs {

    /**
     * Both call thresholds default to 0 ms, which is the value returned until a setter stores
     * another. Renaming any key string here hides previously stored values.
     */
    private static final String PREF_KEY_SHORT_CALL_THRESHOLD = "KEY_SHORT_CALL_THRESHOLD";
    private static final long PREF_DEFAULT_SHORT_CALL_THRESHOLD = 0L;

    private static final String PREF_KEY_RETRY_CALL_THRESHOLD = "KEY_RETRY_CALL_THRESHOLD";
    private static final long PREF_DEFAULT_RETRY_CALL_THRESHOLD = 0L;

    private static final String PREF_KEY_SMS_REGEX_LIST = "KEY_SMS_REGEX_LIST";
    private static final String PREF_DEFAULT_SMS_REGEX_LIST = "";
    /**
     * The TypeToken keeps the SmsRegex element type for Gson despite erasure.
     */
    private static Type typeRegexList = new TypeToken<ArrayList<SmsRegex>>() {
    }.getType();

    private static final String PREF_KEY_REPORTS_INTERVAL = "KEY_REPORTS_INTERVAL";
    private static final long PREF_DEFAULT_REPORTS_INTERVAL = 60000L; //one minute

    private static final String PREF_KEY_DRIVE_TEST_REPORTS_INTERVAL = "KEY_DRIVE_TEST_REPORTS_INTERVAL";
    /**
     * At 10000 ms, the drive-test default is one sixth of the 60000 ms regular report interval.
     */
    private static final long PREF_DEFAULT_DRIVE_TEST_REPORTS_INTERVAL = 10000L; //10 seconds


    private static final String PREF_KEY_BATTERY_LEVEL = "KEY_BATTERY_LEVEL";
    private static final int PREF_DEFAULT_BATTERY_LEVEL = 20;

    /**
     * The key string itself is what is persisted, so it must not change even though its prefix
     * differs from the other keys.
     */
    private static final String PREF_KEY_DRIVE_TEST_ENABLED = "PREF_KEY_DRIVE_TEST_ENABLED";
    private static final boolean PREF_DEFAULT_KEY_DRIVE_TEST_ENABLED = false;

    private static final String PREF_KEY_WIFI_ONLY = "KEY_WIFI_ONLY";
    private static final boolean PREF_DEFAULT_WIFI_ONLY = false;

    private static final String PREF_KEY_FETCH_IP_RETRY_COUNT = "KEY_FETCH_IP_RETRY_COUNT";
    private static final int PREF_DEFAULT_FETCH_IP_RETRY_COUNT = 2;

    /**
     * Where BackgroundService sends its reports (the report server; stubs' ReportServer listens
     * on this port by default).
     */
    private static final String PREF_KEY_REPORT_HOST = "KEY_REPORT_HOST";
    /**
     * With the loopback default, reports target the same device until setReportServer stores
     * another host.
     */
    private static final String PREF_DEFAULT_REPORT_HOST = "127.0.0.1";

    private static final String PREF_KEY_REPORT_PORT = "KEY_REPORT_PORT";
    private static final int PREF_DEFAULT_REPORT_PORT = 7076;

    public static void setShortCallThreshold(Context mContext, long milliseconds) {
        setLong(mContext, PREF_KEY_SHORT_CALL_THRESHOLD, milliseconds);
    }

    public static long getShortCallThreshold(Context mContext) {
        return getLong(mContext, PREF_KEY_SHORT_CALL_THRESHOLD, PREF_DEFAULT_SHORT_CALL_THRESHOLD);
    }

    public static void setRetryCallThreshold(Context mContext, long milliseconds) {
        setLong(mContext, PREF_KEY_RETRY_CALL_THRESHOLD, milliseconds);
    }

    public static long getRetryCallThreshold(Context mContext) {
        return getLong(mContext, PREF_KEY_RETRY_CALL_THRESHOLD, PREF_DEFAULT_RETRY_CALL_THRESHOLD);
    }


    /**
     * There is no try/catch, so a serialization failure propagates to the caller. Each store logs
     * the full JSON at error level.
     */
    public static void storeRegexList(Context mContext, ArrayList<SmsRegex> regexArrayList) {
        Gson gson = new Gson();
        String jsonRegexList = gson.toJson(regexArrayList, typeRegexList);
        setString(mContext, PREF_KEY_SMS_REGEX_LIST, jsonRegexList);
        Logger.e("======storeRegexList========", jsonRegexList);
    }

    /**
     * Always returns a new, non-null list. If fromJson yields null or no elements, the list is
     * empty. Malformed stored JSON makes Gson throw out of this method.
     */
    public static ArrayList<SmsRegex> loadRegexList(Context mContext) {
        ArrayList<SmsRegex> smsRegexArrayList = new ArrayList<>();
        Gson gson = new Gson();
        String jsonRegexList = getString(mContext, PREF_KEY_SMS_REGEX_LIST, PREF_DEFAULT_SMS_REGEX_LIST);
        Logger.e("======loadRegexList========", jsonRegexList);
        ArrayList<SmsRegex> regexData = gson.fromJson(jsonRegexList, typeRegexList);
        if (regexData != null && regexData.size() > 0) {
            for (SmsRegex smsRegex : regexData) {
                smsRegexArrayList.add(smsRegex);
            }
        }
        return smsRegexArrayList;
    }



    /**
     * The interval is stored as given, with no lower bound, so a value of 0 or less reaches
     * whatever schedules the reports.
     */
    public static void setReportsInterval(Context mContext, long interval) {
        setLong(mContext, PREF_KEY_REPORTS_INTERVAL, interval);
    }

    public static long getReportsInterval(Context mContext) {
        return getLong(mContext, PREF_KEY_REPORTS_INTERVAL, PREF_DEFAULT_REPORTS_INTERVAL);
    }

    public static void setDriveTestReportsInterval(Context context, long interval) {
        setLong(context, PREF_KEY_DRIVE_TEST_REPORTS_INTERVAL, interval);
    }

    public static long getDriveTestReportsInterval(Context context) {
        return getLong(context, PREF_KEY_DRIVE_TEST_REPORTS_INTERVAL, PREF_DEFAULT_DRIVE_TEST_REPORTS_INTERVAL);
    }

    public static void setBatteryLevel(Context mContext, int battery_level) {
        setInt(mContext, PREF_KEY_BATTERY_LEVEL, battery_level);
    }

    public static int getBatteryLevel(Context mContext) {

        // Returns 20 until a level has been stored.
        return getInt(mContext, PREF_KEY_BATTERY_LEVEL, PREF_DEFAULT_BATTERY_LEVEL);
    }

    /**
     * Despite the name, this sets the flag to the given value rather than flipping the current
     * one.
     */
    public static void toggleDriveTest(Context context, boolean turnOn) {
        setBoolean(context, PREF_KEY_DRIVE_TEST_ENABLED, turnOn);
    }

    public static boolean isDriveTestEnabled(Context context) {
        return getBoolean(context, PREF_KEY_DRIVE_TEST_ENABLED, PREF_DEFAULT_KEY_DRIVE_TEST_ENABLED);
    }

    public static void setWifiOnly(Context mContext, boolean bool) {
        setBoolean(mContext, PREF_KEY_WIFI_ONLY, bool);
    }

    public static boolean isWifiOnly(Context mContext) {
        return getBoolean(mContext, PREF_KEY_WIFI_ONLY, PREF_DEFAULT_WIFI_ONLY);
    }

    public static void setIpRetryCount(Context mContext, int count) {
        setInt(mContext, PREF_KEY_FETCH_IP_RETRY_COUNT, count);
    }

    public static int getIpRetryCount(Context mContext) {
        // Defaults to 2 retries when no count has been stored.
        return getInt(mContext, PREF_KEY_FETCH_IP_RETRY_COUNT, PREF_DEFAULT_FETCH_IP_RETRY_COUNT);
    }

    /**
     * Host and port are two separate writes, each applied by its own edit, so a read between them
     * can pair the new host with the old port.
     */
    public static void setReportServer(Context mContext, String host, int port) {
        setString(mContext, PREF_KEY_REPORT_HOST, host);
        setInt(mContext, PREF_KEY_REPORT_PORT, port);
    }

    public static String getReportHost(Context mContext) {
        return getString(mContext, PREF_KEY_REPORT_HOST, PREF_DEFAULT_REPORT_HOST);
    }

    public static int getReportPort(Context mContext) {
        return getInt(mContext, PREF_KEY_REPORT_PORT, PREF_DEFAULT_REPORT_PORT);
    }
}
