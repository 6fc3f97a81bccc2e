/*
 * Persists the latest network, location, call and device readings, plus running event counters, as
 * key-value entries through typed set/get helpers inherited from ListenableAbsPrefs. Each accessor
 * is a static method that takes a Context and pairs its value with one private key constant. On
 * reads, the matching ListenablePrefConstants default is passed as the fallback; getDriveTestId
 * passes null instead. The SMS count map, the WiFi list and the per-app usage lists are turned
 * into JSON text with Gson and stored under a single string key each. resetCounters zeroes all
 * seven integer counters and empties the SMS map, and the class holds no instance state.
 */
package net.gallebex.mobiprobecarriereditionapi.backend;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.gallebex.mobiprobecarriereditionapi.measurements.apptracker.ApplicationData;
import net.gallebex.mobiprobecarriereditionapi.measurements.wifitracker.WifiData;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

import org.json.JSONObject;

public class ListenablePreferences extends ListenableAbsPrefs {

    /**
     * These key strings are the stored entry names, so renaming one leaves values saved under the
     * old name unread, and getters then see only the fallback default.
     */
    private static final String KEY_LAST_KNOWN_LAC = "KEY_LAST_KNOWN_LAC";
    private static final String KEY_LAST_KNOWN_CID = "KEY_LAST_KNOWN_CID";
    private static final String KEY_LAST_KNOWN_TECH = "KEY_LAST_KNOWN_TECH";

    /**
     * The change counters are plain ints with no increment method here. A caller increments by
     * reading with the getter and writing back with the setter, for example 4 read then 5 written.
     * resetCounters puts all three back to 0.
     */
    private static final String KEY_LAC_CHANGE_COUNTER = "KEY_LAC_CHANGE_COUNTER";
    private static final String KEY_CID_CHANGE_COUNTER = "KEY_CID_CHANGE_COUNTER";
    private static final String KEY_TECH_CHANGE_COUNTER = "KEY_TECH_CHANGE_COUNTER";

    private static final String KEY_CURRENT_IP = "KEY_CURRENT_IP";
    private static final String KEY_SIGNAL_STRENGTH = "KEY_SIGNAL_STRENGTH";

    private static final String KEY_LOCATION_LATITUDE = "KEY_LOCATION_LATITUDE";
    private static final String KEY_LOCATION_LONGITUDE = "KEY_LOCATION_LONGITUDE";
    private static final String KEY_LOCATION_ACCURACY = "KEY_LOCATION_ACCURACY";
    private static final String KEY_LOCATION_PROVIDER = "KEY_LOCATION_PROVIDER";
    private static final String KEY_LOCATION_TIME = "KEY_LOCATION_TIME";

    private static final String KEY_LAST_CALL_NUMBER = "KEY_LAST_CALL_NUMBER";
    private static final String KEY_LAST_CALL_DATE = "KEY_LAST_CALL_DATE";
    private static final String KEY_LAST_CALL_TYPE = "KEY_LAST_CALL_TYPE";

    /**
     * The temp call fields use keys separate from the last call fields, so writing one number,
     * date and type set never overwrites the other set. Dates are stored as Strings, not as long
     * timestamps.
     */
    private static final String KEY_TEMP_CALL_NUMBER = "KEY_TEMP_CALL_NUMBER";
    private static final String KEY_TEMP_CALL_DATE = "KEY_TEMP_CALL_DATE";
    private static final String KEY_TEMP_CALL_TYPE = "KEY_TEMP_CALL_TYPE";

    /**
     * Incoming and outgoing retry and short-call counts are four separate int entries, and
     * resetCounters zeroes all four.
     */
    private static final String KEY_INCOMING_CALL_RETRY_COUNT = "KEY_INCOMING_CALL_RETRY_COUNT";
    private static final String KEY_INCOMING_SHORT_CALL_COUNT = "KEY_INCOMING_SHORT_CALL_COUNT";

    private static final String KEY_OUTGOING_CALL_RETRY_COUNT = "KEY_OUTGOING_CALL_RETRY_COUNT";
    private static final String KEY_OUTGOING_SHORT_CALL_COUNT = "KEY_OUTGOING_SHORT_CALL_COUNT";

    private static final String KEY_SMS_COUNT = "KEY_SMS_COUNT";

    private static final String KEY_IS_INDOOR = "KEY_IS_INDOOR";
    private static final String KEY_IS_FIRST_TIME_INSTALL = "KEY_IS_FIRST_TIME_INSTALL";

    private static final String KEY_CONNECTIVITY_STATUS = "KEY_CONNECTIVITY_STATUS";

    private static final String KEY_REPORT_GEN_TIMESTAMP = "KEY_REPORT_GEN_TIMESTAMP";

    private static final String KEY_WIFI_LIST = "KEY_WIFI_LIST";

    private static final String KEY_GSM_BIT_ERROR_RATE = "KEY_GSM_BIT_ERROR_RATE";
    private static final String KEY_IS_GSM = "KEY_IS_GSM";

    private static final String KEY_LOCATION_ALTITUDE = "KEY_LOCATION_ALTITUDE";
    private static final String KEY_DRIVE_TEST_ID = "KEY_DRIVE_TEST_ID";
    private static final String KEY_DATA_CONNECTION_STATE = "KEY_DATA_CONNECTION_STATE";
    private static final String KEY_PHONE_TYPE = "KEY_PHONE_TYPE";
    private static final String KEY_TEL_SERVICE_STATE = "KEY_TEL_SERVICE_STATE";
    private static final String KEY_TEL_SERVICE_CARRIER = "KEY_TEL_SERVICE_CARRIER";
    private static final String KEY_PHONE_CALL_STATE = "KEY_PHONE_CALL_STATE";
    private static final String KEY_DETAILED_CURRENT_TECHNOLOGY = "KEY_DETAILED_CURRENT_TECHNOLOGY";
    private static final String KEY_SIGNAL_STRENGTH_ASU = "KEY_SIGNAL_STRENGTH_ASU";

    private static final String KEY_APP_WIFI_USAGE = "KEY_APP_WIFI_USAGE";
    private static final String KEY_APP_MOB_DATA_USAGE = "KEY_APP_MOB_DATA_USAGE";

    /**
     * The anonymous TypeToken subclass keeps the generic element type, which erasure would
     * otherwise lose, so Gson writes and reads each element as WifiData rather than as a generic
     * map.
     */
    private static Type typeWifiList = new TypeToken<ArrayList<WifiData>>() {
    }.getType();
    private static Type typeSmsCountList = new TypeToken<HashMap<Strings, Integer>>() {
    }.getType();
    /**
     * The WiFi and mobile usage lists share this one token and differ only in the key they are
     * stored under.
     */
    private static Type typeDataUsageList = new TypeToken<ArrayList<ApplicationData>>() {
    }.getType();

    private static Type typeConfiguredWifiList = new TypeToken<List<WifiConfiguration>>() {
    }.getType();
    public static void setLastKnownLac(Context mContext, int lac_val) {
        setInt(mContext, KEY_LAST_KNOWN_LAC, lac_val);
    }

    public static int getLastKnownLac(Context mContext) {
        // Each getter in the class passes its ListenablePrefConstants default as the fallback
        // argument, so a key that has never been written yields that constant.
        return getInt(mContext, KEY_LAST_KNOWN_LAC, ListenablePrefConstants.PREF_DEFAULT_LAST_KNOWN_LAC);
    }

    public static void setLastKnownCid(Context mContext, int cid_val) {
        setInt(mContext, KEY_LAST_KNOWN_CID, cid_val);
    }

    public static int getLastKnownCid(Context mContext) {
        return getInt(mContext, KEY_LAST_KNOWN_CID, ListenablePrefConstants.PREF_DEFAULT_LAST_KNOWN_CID);
    }

    /**
     * The technology is kept here as a String, while the detailed technology is a separate int
     * entry, so updating one does not change the other.
     */
    public static void setLastKnownTechnology(Context mContext, String last_known_tech) {
        setString(mContext, KEY_LAST_KNOWN_TECH, last_known_tech);
    }

    public static String getLastKnownTechnology(Context mContext) {
        return getString(mContext, KEY_LAST_KNOWN_TECH, ListenablePrefConstants.PREF_DEFAULT_LAST_KNOWN_TECH);
    }

    /**
     * Setters store the count exactly as given, with no check for negative values.
     */
    public static void setLacChangeCount(Context mContext, int counter) {
        setInt(mContext, KEY_LAC_CHANGE_COUNTER, counter);
    }

    public static int getLacChangeCount(Context mContext) {
        return getInt(mContext, KEY_LAC_CHANGE_COUNTER, ListenablePrefConstants.PREF_DEFAULT_LAC_CHANGE_COUNTER);
    }

    public static void setCidChangeCount(Context mContext, int counter) {
        setInt(mContext, KEY_CID_CHANGE_COUNTER, counter);
    }

    public static int getCidChangeCount(Context mContext) {
        return getInt(mContext, KEY_CID_CHANGE_COUNTER, ListenablePrefConstants.PREF_DEFAULT_CID_CHANGE_COUNTER);
    }

    public static void setTechnologyChangeCount(Context mContext, int counter) {
        setInt(mContext, KEY_TECH_CHANGE_COUNTER, counter);
    }

    public static int getTechnologyChangeCount(Context mContext) {
        return getInt(mContext, KEY_TECH_CHANGE_COUNTER, ListenablePrefConstants.PREF_DEFAULT_TECH_CHANGE_COUNTER);
    }

    /**
     * Latitude, longitude, altitude, accuracy, provider and time are each written by their own
     * call, so one location update is several independent writes rather than one grouped change.
     */
    public static void setLocationLatitude(Context mContext, double last_latitude) {
        setDouble(mContext, KEY_LOCATION_LATITUDE, last_latitude);
    }

    public static double getLocationLatitude(Context mContext) {
        return getDouble(mContext, KEY_LOCATION_LATITUDE, ListenablePrefConstants.PREF_DEFAULT_LOCATION_LATITUDE);
    }

    public static void setLocationLongitude(Context mContext, double last_longitude) {
        setDouble(mContext, KEY_LOCATION_LONGITUDE, last_longitude);
    }

    public static double getLocationLongitude(Context mContext) {
        return getDouble(mContext, KEY_LOCATION_LONGITUDE, ListenablePrefConstants.PREF_DEFAULT_LOCATION_LONGITUDE);
    }

    /**
     * The status is an int code passed straight through, with no range check in this class.
     */
    public static void setConnectivityStatus(Context mContext, int connectivity_status) {
        setInt(mContext, KEY_CONNECTIVITY_STATUS, connectivity_status);
    }

    public static int getConnectivityStatus(Context mContext) {
        return getInt(mContext, KEY_CONNECTIVITY_STATUS, ListenablePrefConstants.PREF_DEFAULT_CONNECTIVITY_STATUS);
    }

    /**
     * Each of the three temp call fields is set by its own call, so a caller that needs all three
     * must make three calls.
     */
    public static void setTempCallNumber(Context mContext, String temp_call_number) {
        setString(mContext, KEY_TEMP_CALL_NUMBER, temp_call_number);
    }

    public static String getTempCallNumber(Context mContext) {
        return getString(mContext, KEY_TEMP_CALL_NUMBER, ListenablePrefConstants.PREF_DEFAULT_TEMP_CALL_NUMBER);
    }

    public static void setTempCallDate(Context mContext, String temp_call_date) {
        setString(mContext, KEY_TEMP_CALL_DATE, temp_call_date);
    }

    public static String getTempCallDate(Context mContext) {
        return getString(mContext, KEY_TEMP_CALL_DATE, ListenablePrefConstants.PREF_DEFAULT_TEMP_CALL_DATE);
    }

    public static void setTempCallType(Context mContext, String temp_call_type) {
        setString(mContext, KEY_TEMP_CALL_TYPE, temp_call_type);
    }

    public static String getTempCallType(Context mContext) {
        return getString(mContext, KEY_TEMP_CALL_TYPE, ListenablePrefConstants.PREF_DEFAULT_TEMP_CALL_TYPE);
    }

    public static void setLastCallNumber(Context mContext, String last_call_number) {
        setString(mContext, KEY_LAST_CALL_NUMBER, last_call_number);
    }

    public static String getLastCallNumber(Context mContext) {
        return getString(mContext, KEY_LAST_CALL_NUMBER, ListenablePrefConstants.PREF_DEFAULT_LAST_CALL_NUMBER);
    }

    public static void setLastCallDate(Context mContext, String last_call_date) {
        setString(mContext, KEY_LAST_CALL_DATE, last_call_date);
    }

    public static String getLastCallDate(Context mContext) {
        return getString(mContext, KEY_LAST_CALL_DATE, ListenablePrefConstants.PREF_DEFAULT_LAST_CALL_DATE);
    }

    public static void setLastCallType(Context mContext, String last_call_type) {
        setString(mContext, KEY_LAST_CALL_TYPE, last_call_type);
    }

    public static String getLastCallType(Context mContext) {
        return getString(mContext, KEY_LAST_CALL_TYPE, ListenablePrefConstants.PREF_DEFAULT_LAST_CALL_TYPE);
    }

    /**
     * The retry count is written as given, and resetCounters later sets it to 0.
     */
    public static void setIncomingCallRetryCount(Context mContext, int retry_count) {
        setInt(mContext, KEY_INCOMING_CALL_RETRY_COUNT, retry_count);
    }

    public static int getIncomingCallRetryCount(Context mContext) {
        return getInt(mContext, KEY_INCOMING_CALL_RETRY_COUNT, ListenablePrefConstants.PREF_DEFAULT_INCOMING_CALL_RETRY_COUNT);
    }


    public static void setIncomingShortCallCount(Context mContext, int short_call_count) {
        setInt(mContext, KEY_INCOMING_SHORT_CALL_COUNT, short_call_count);
    }

    public static int getIncomingShortCallCount(Context mContext) {
        return getInt(mContext, KEY_INCOMING_SHORT_CALL_COUNT, ListenablePrefConstants.PREF_DEFAULT_INCOMING_SHORT_CALL_COUNT);
    }

    public static void setOutgoingCallRetryCount(Context mContext, int retry_count) {
        setInt(mContext, KEY_OUTGOING_CALL_RETRY_COUNT, retry_count);
    }

    public static int getOutgoingCallRetryCount(Context mContext) {
        return getInt(mContext, KEY_OUTGOING_CALL_RETRY_COUNT, ListenablePrefConstants.PREF_DEFAULT_OUTGOING_CALL_RETRY_COUNT);
    }


    public static void setOutgoingShortCallCount(Context mContext, int short_call_count) {
        setInt(mContext, KEY_OUTGOING_SHORT_CALL_COUNT, short_call_count);
    }

    public static int getOutgoingShortCallCount(Context mContext) {
        return getInt(mContext, KEY_OUTGOING_SHORT_CALL_COUNT, ListenablePrefConstants.PREF_DEFAULT_OUTGOING_SHORT_CALL_COUNT);
    }

    // Stores the SMS count map as JSON
    public static void storeSmsCountList(Context mContext, HashMap<String, Integer> sms_count_map) {
        // Any exception from serializing or storing is caught and printed. The old stored JSON
        // then stays in place, and the caller gets no signal that the write failed.
        try {
            Gson gson = new Gson();
            // A map holding "x" mapped to 2 serializes to the JSON object {"x":2}, and an empty
            // map serializes to {}.
            String jsonSmsCountList = gson.toJson(sms_count_map, typeSmsCountList);
            setString(mContext, KEY_SMS_COUNT, jsonSmsCountList);
            // The full JSON text is logged at error level on every store.
            Logger.e("======storeSmsCountList========", jsonSmsCountList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads with org.json's JSONObject rather than Gson and copies each key and value into a new
     * HashMap. The result is never null: it is empty when nothing parses, and it holds the entries
     * read so far if a later step throws.
     */
    public static HashMap<String, Integer> loadSmsCountList(Context mContext) {
        HashMap<String, Integer> outputMap = new HashMap<>();
        try {
            String jsonString = getString(mContext, KEY_SMS_COUNT, ListenablePrefConstants.PREF_DEFAULT_SMS_COUNT);
            // If the stored or default string is not a JSON object, the constructor throws
            // JSONException. The catch then returns the empty map.
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                // The cast assumes JSONObject parsed each value as an Integer. For {"x":2}, the
                // key "x" maps to 2. A value parsed as another type, such as a decimal, makes the
                // cast throw, and the loop stops there.
                Integer value = (Integer) jsonObject.get(key);
                outputMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    public static void setIsIndoor(Context mContext, boolean isIndoor) {
        setBoolean(mContext, KEY_IS_INDOOR, isIndoor);
    }

    /**
     * Returns the stored flag, or PREF_DEFAULT_IS_INDOOR if it was never set.
     */
    public static boolean isIndoor(Context context) {
        return getBoolean(context, KEY_IS_INDOOR, ListenablePrefConstants.PREF_DEFAULT_IS_INDOOR);
    }

    public static void setIsFirstTimeInstall(Context mContext, boolean isFirstTime) {
        setBoolean(mContext, KEY_IS_FIRST_TIME_INSTALL, isFirstTime);
    }

    public static boolean isFirstTimeInstall(Context context) {
        return getBoolean(context, KEY_IS_FIRST_TIME_INSTALL, ListenablePrefConstants.PREF_DEFAULT_IS_FIRST_TIME_INSTALL);
    }

    /**
     * Unlike storeSmsCountList, there is no try/catch here, so a Gson failure propagates to the
     * caller.
     */
    public static void storeWifiList(Context mContext, ArrayList<WifiData> wifiDataArrayList) {
        Gson gson = new Gson();
        String jsonWifiList = gson.toJson(wifiDataArrayList, typeWifiList);
        setString(mContext, KEY_WIFI_LIST, jsonWifiList);
        Logger.e("======storeWifiList========", jsonWifiList);
    }

    /**
     * Returns a new ArrayList filled from the parsed list. When Gson yields null or an empty list,
     * the result is an empty list. Malformed JSON throws out of the method because nothing catches
     * it.
     */
    public static ArrayList<WifiData> loadWifiList(Context mContext) {
        ArrayList<WifiData> wifiDataArrayList = new ArrayList<>();
        Gson gson = new Gson();
        String jsonWifiList = getString(mContext, KEY_WIFI_LIST, ListenablePrefConstants.PREF_DEFAULT_WIFI_LIST);
        Logger.e("======loadWifiList========", jsonWifiList);
        ArrayList<WifiData> wifiDatas = gson.fromJson(jsonWifiList, typeWifiList);
        // The null check covers fromJson returning null, and the size check only skips a loop that
        // would add nothing.
        if (wifiDatas != null && wifiDatas.size() > 0) {
            for (WifiData wifiData : wifiDatas) {
                wifiDataArrayList.add(wifiData);
            }
        }

        return wifiDataArrayList;
    }

    /**
     * Wifi and mobile usage are stored under different keys with the same token, and nothing in
     * this class reads them back.
     */
    public static void storeWifiDataUsageList(Context mContext, ArrayList<ApplicationData> wifiDataUsageList) {
        Gson gson = new Gson();
        String jsonWifiUsageList = gson.toJson(wifiDataUsageList, typeDataUsageList);
        setString(mContext, KEY_APP_WIFI_USAGE, jsonWifiUsageList);
        Logger.e("======storeWifiDataUsageList========", jsonWifiUsageList);
    }

    public static void storeMobileDataUsageList(Context mContext, ArrayList<ApplicationData> mobileDataUsageList) {
        Gson gson = new Gson();
        String jsonMobileUsageList = gson.toJson(mobileDataUsageList, typeDataUsageList);
        setString(mContext, KEY_APP_MOB_DATA_USAGE, jsonMobileUsageList);
        Logger.e("======storeMobileDataUsageList========", jsonMobileUsageList);
    }

    /**
     * Zeroes the three change counters and the four call counters, then replaces the SMS map with
     * an empty one. Last-known LAC, CID and technology, and the call, location and signal fields,
     * are left as they are. The steps are independent, so their order does not matter.
     */
    public static void resetCounters(Context mContext) {
        setLacChangeCount(mContext, 0);
        setCidChangeCount(mContext, 0);
        setTechnologyChangeCount(mContext, 0);
        setIncomingCallRetryCount(mContext, 0);
        setIncomingShortCallCount(mContext, 0);
        setOutgoingCallRetryCount(mContext, 0);
        setOutgoingShortCallCount(mContext, 0);
        // The empty map is stored as {}, so a later loadSmsCountList returns an empty map rather
        // than stale counts.
        storeSmsCountList(mContext, new HashMap<String, Integer>());
        Logger.e("Counters Reset");
    }

    public static void setCurrentIp(Context context, String ip) {
        setString(context, KEY_CURRENT_IP, ip);
    }

    public static String getCurrentIp(Context context) {
        return getString(context, KEY_CURRENT_IP, ListenablePrefConstants.PREF_DEFAULT_CURRENT_IP);
    }

    /**
     * Signal strength and its ASU form are separate int entries, and each must be set on its own.
     */
    public static void setSignalStrength(Context mContext, int value) {
        setInt(mContext, KEY_SIGNAL_STRENGTH, value);
    }

    public static int getSignalStrength(Context mContext) {
        return getInt(mContext, KEY_SIGNAL_STRENGTH, ListenablePrefConstants.PREF_DEFAULT_SIGNAL_STRENGTH);
    }

    public static void setLocationAccuracy(Context mContext, float value) {
        setFloat(mContext, KEY_LOCATION_ACCURACY, value);
    }

    public static float getLocationAccuracy(Context mContext) {
        return getFloat(mContext, KEY_LOCATION_ACCURACY, ListenablePrefConstants.PREF_DEFAULT_LOCATION_ACCURACY);
    }

    public static void setLocationProvider(Context mContext, String provider) {
        setString(mContext, KEY_LOCATION_PROVIDER, provider);
    }

    public static String getLocationProvider(Context mContext) {
        return getString(mContext, KEY_LOCATION_PROVIDER, ListenablePrefConstants.PREF_DEFAULT_LOCATION_PROVIDER);
    }

    /**
     * Location time and report timestamp are stored as longs. Their units are whatever the caller
     * passes.
     */
    public static void setLocationTime(Context mContext, long time) {
        setLong(mContext, KEY_LOCATION_TIME, time);

    }

    public static long getLocationTime(Context mContext) {
        return getLong(mContext, KEY_LOCATION_TIME, ListenablePrefConstants.PREF_DEFAULT_LOCATION_TIME);
    }

    public static void setLastReportGenTimestamp(Context mContext, long timestamp) {
        setLong(mContext, KEY_REPORT_GEN_TIMESTAMP, timestamp);
    }

    public static long getLastReportGenTimestamp(Context mContext) {
        return getLong(mContext, KEY_REPORT_GEN_TIMESTAMP, ListenablePrefConstants.PREF_DEFAULT_REPORT_GEN_TIMESTAMP);
    }

    /**
     * The bit error rate and the isGsm flag are independent entries, and nothing here ties the
     * rate to the flag.
     */
    public static void setGsmBitErrorRate(Context mContext, int val) {
        setInt(mContext, KEY_GSM_BIT_ERROR_RATE, val);
    }

    public static int getGsmBitErrorRate(Context mContext) {
        return getInt(mContext, KEY_GSM_BIT_ERROR_RATE, ListenablePrefConstants.PREF_DEFAULT_GSM_BIT_ERROR_RATE);
    }

    public static void setIsGsm(Context mContext, boolean val) {
        setBoolean(mContext, KEY_IS_GSM, val);
    }

    public static boolean isGsm(Context mContext) {
        return getBoolean(mContext, KEY_IS_GSM, ListenablePrefConstants.PREF_DEFAULT_IS_GSM);
    }

    public static void setLocationAltitude(Context mContext, double value) {
        setDouble(mContext, KEY_LOCATION_ALTITUDE, value);
    }

    public static double getLocationAltitude(Context mContext) {
        return getDouble(mContext, KEY_LOCATION_ALTITUDE, ListenablePrefConstants.PREF_DEFAULT_LOCATION_ALTITUDE);
    }

    public static void setDriveTestId(Context mContext, String driveTestId) {
        setString(mContext, KEY_DRIVE_TEST_ID, driveTestId);
    }

    /**
     * Unlike the other getters, the fallback here is null, so callers must handle a null id before
     * one has been set.
     */
    public static String getDriveTestId(Context mContext) {
        return getString(mContext, KEY_DRIVE_TEST_ID, null);
    }

    public static void setDataConnectionState(Context mContext, int data_connection_state) {
        setInt(mContext, KEY_DATA_CONNECTION_STATE, data_connection_state);
    }

    public static int getDataConnectionState(Context mContext) {
        return getInt(mContext, KEY_DATA_CONNECTION_STATE, ListenablePrefConstants.PREF_DEFAULT_DATA_CONNECTION_STATE);
    }

    public static void setPhoneType(Context mContext, int phone_type) {
        setInt(mContext, KEY_PHONE_TYPE, phone_type);
    }

    public static int getPhoneType(Context mContext) {
        return getInt(mContext, KEY_PHONE_TYPE, ListenablePrefConstants.PREF_DEFAULT_PHONE_TYPE);
    }

    /**
     * Service state, phone type, call state and data connection state are int codes stored
     * unchanged.
     */
    public static void setTelServiceState(Context mContext, int serviceState) {
        setInt(mContext, KEY_TEL_SERVICE_STATE, serviceState);
    }

    public static int getTelServiceState(Context mContext) {
        return getInt(mContext, KEY_TEL_SERVICE_STATE, ListenablePrefConstants.PREF_DEFAULT_TEL_SERVICE_STATE);
    }

    public static void setTelServiceCarrier(Context mContext, String carrier) {
        setString(mContext, KEY_TEL_SERVICE_CARRIER, carrier);
    }

    public static String getTelServiceCarrier(Context mContext) {
        return getString(mContext, KEY_TEL_SERVICE_CARRIER, ListenablePrefConstants.PREF_DEFAULT_TEL_SERVICE_CARRIER);
    }

    public static void setPhoneCallState(Context mContext, int call_state) {
        setInt(mContext, KEY_PHONE_CALL_STATE, call_state);
    }

    public static int getPhoneCallState(Context mContext) {
        return getInt(mContext, KEY_PHONE_CALL_STATE, ListenablePrefConstants.PREF_DEFAULT_PHONE_CALL_STATE);
    }

    /**
     * This int is stored independently of the String under KEY_LAST_KNOWN_TECH.
     */
    public static void setDetailedCurrentTechnology(Context mContext, int technology) {
        setInt(mContext, KEY_DETAILED_CURRENT_TECHNOLOGY, technology);
    }

    public static int getDetailedCurrentTechnology(Context mContext) {
        return getInt(mContext, KEY_DETAILED_CURRENT_TECHNOLOGY, ListenablePrefConstants.PREF_DEFAULT_DETAILED_CURRENT_TECHNOLOGY);
    }

    public static void setSignalStrengthAsu(Context mContext, int strength) {
        setInt(mContext, KEY_SIGNAL_STRENGTH_ASU, strength);
    }

    public static int getSignalStrengthAsu(Context mContext) {
        return getInt(mContext, KEY_SIGNAL_STRENGTH_ASU, ListenablePrefConstants.PREF_DEFAULT_SIGNAL_STRENGTH_ASU);
    }

}
