/*
 * Holds the key strings under which phone, network, call, location and traffic values are stored,
 * and, next to most keys, the value to use when that key has not been written yet. Each default's
 * Java type shows which typed getter its key goes with: boolean, int, long, float, double or
 * String. Keys and defaults are paired only by name, so adding an entry means adding both
 * constants and keeping their types in step.
 */
package net.gallebex.mobiprobecarriereditionapi.backend;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

@SuppressWarnings("unused")
public class ListenablePrefConstants {
    /**
     * Each key value is its constant's name without the PREF_ prefix, except
     * PREF_KEY_LAST_KNOWN_TECHNOLOGY below. Code that reads the store by raw string must use the
     * value, not the constant's name.
     */
    public static final String PREF_KEY_IS_GSM = "KEY_IS_GSM";
    public static final String PREF_KEY_LAST_CALL_TYPE = "KEY_LAST_CALL_TYPE";
    public static final String PREF_KEY_TEMP_CALL_TYPE = "KEY_TEMP_CALL_TYPE";

    public static final String PREF_KEY_CONNECTIVITY_STATUS = "KEY_CONNECTIVITY_STATUS";
    public static final String PREF_KEY_WIFI_LIST = "KEY_WIFI_LIST";
    public static final String PREF_KEY_DETAILED_CURRENT_TECHNOLOGY = "KEY_DETAILED_CURRENT_TECHNOLOGY";
    public static final String PREF_KEY_TECH_CHANGE_COUNTER = "KEY_TECH_CHANGE_COUNTER";
    public static final String PREF_KEY_LAC_CHANGE_COUNTER = "KEY_LAC_CHANGE_COUNTER";
    public static final String PREF_KEY_CID_CHANGE_COUNTER = "KEY_CID_CHANGE_COUNTER";
    public static final String PREF_KEY_LAST_KNOWN_LAC = "KEY_LAST_KNOWN_LAC";
    public static final String PREF_KEY_LAST_KNOWN_CID = "KEY_LAST_KNOWN_CID";
    public static final String PREF_KEY_INCOMING_CALL_RETRY_COUNT = "KEY_INCOMING_CALL_RETRY_COUNT";
    public static final String PREF_KEY_OUTGOING_CALL_RETRY_COUNT = "KEY_OUTGOING_CALL_RETRY_COUNT";
    public static final String PREF_KEY_PHONE_CALL_STATE = "KEY_PHONE_CALL_STATE";
    public static final String PREF_KEY_TEL_SERVICE_STATE = "KEY_TEL_SERVICE_STATE";
    public static final String PREF_KEY_OUTGOING_SHORT_CALL_COUNT = "KEY_OUTGOING_SHORT_CALL_COUNT";
    public static final String PREF_KEY_INCOMING_SHORT_CALL_COUNT = "KEY_INCOMING_SHORT_CALL_COUNT";
    public static final String PREF_KEY_DATA_CONNECTION_STATE = "KEY_DATA_CONNECTION_STATE";
    public static final String PREF_KEY_APP_MOB_DATA_USAGE = "KEY_APP_MOB_DATA_USAGE";
    public static final String PREF_KEY_APP_WIFI_USAGE = "KEY_APP_WIFI_USAGE";
    public static final String PREF_KEY_LOCATION_LATITUDE = "KEY_LOCATION_LATITUDE";
    public static final String PREF_KEY_LOCATION_LONGITUDE = "KEY_LOCATION_LONGITUDE";
    public static final String PREF_KEY_LOCATION_ALTITUDE = "KEY_LOCATION_ALTITUDE";
    public static final String PREF_KEY_LOCATION_ACCURACY = "KEY_LOCATION_ACCURACY";
    public static final String PREF_KEY_LOCATION_PROVIDER = "KEY_LOCATION_PROVIDER";
    public static final String PREF_KEY_LOCATION_TIME = "KEY_LOCATION_TIME";
    public static final String PREF_KEY_SIGNAL_STRENGTH = "KEY_SIGNAL_STRENGTH";
    public static final String PREF_KEY_GSM_BIT_ERROR_RATE = "KEY_GSM_BIT_ERROR_RATE";
    public static final String PREF_KEY_SIGNAL_STRENGTH_ASU = "KEY_SIGNAL_STRENGTH_ASU";
    public static final String PREF_KEY_SMS_COUNT = "KEY_SMS_COUNT";
    public static final String PREF_KEY_LAST_CALL_NUMBER = "KEY_LAST_CALL_NUMBER";
    public static final String PREF_KEY_LAST_CALL_DATE = "KEY_LAST_CALL_DATE";
    public static final String PREF_KEY_TEMP_CALL_NUMBER = "KEY_TEMP_CALL_NUMBER";
    public static final String PREF_KEY_TEMP_CALL_DATE = "KEY_TEMP_CALL_DATE";
    public static final String PREF_KEY_REPORT_GEN_TIMESTAMP = "KEY_REPORT_GEN_TIMESTAMP";
    public static final String PREF_KEY_IS_FIRST_TIME_INSTALL = "KEY_IS_FIRST_TIME_INSTALL";
    /**
     * This is the only key in this class without a matching default constant, so callers must
     * supply their own fallback when reading it.
     */
    public static final String PREF_KEY_DRIVE_TEST_ID = "KEY_DRIVE_TEST_ID";
    public static final String PREF_KEY_PHONE_TYPE = "KEY_PHONE_TYPE";
    public static final String PREF_KEY_TEL_SERVICE_CARRIER = "KEY_TEL_SERVICE_CARRIER";
    public static final String PREF_KEY_IS_INDOOR = "KEY_IS_INDOOR";
	public static final String PREF_KEY_CURRENT_IP = "KEY_CURRENT_IP";
    /**
     * The stored key is "KEY_LAST_KNOWN_TECH", which is shorter than the constant name. Its
     * default, PREF_DEFAULT_LAST_KNOWN_TECH, is a String, unlike the int
     * PREF_DEFAULT_DETAILED_CURRENT_TECHNOLOGY.
     */
    public static final String PREF_KEY_LAST_KNOWN_TECHNOLOGY = "KEY_LAST_KNOWN_TECH";

    public static final boolean PREF_DEFAULT_IS_GSM = false;

    public static final String PREF_DEFAULT_LAST_CALL_TYPE = "";

    public static final String PREF_DEFAULT_TEMP_CALL_TYPE = "";

    public static final String PREF_DEFAULT_WIFI_LIST = "";

    /**
     * Defaults taken from TelephonyManager and ServiceState constants make an unset key equal to a
     * platform value. Code comparing against those constants therefore treats an unset key as
     * unknown network type, idle call, in service or disconnected data.
     */
    public static final int PREF_DEFAULT_DETAILED_CURRENT_TECHNOLOGY = TelephonyManager.NETWORK_TYPE_UNKNOWN;

    public static final int PREF_DEFAULT_TECH_CHANGE_COUNTER = 0;

    public static final int PREF_DEFAULT_LAC_CHANGE_COUNTER = 0;

    public static final int PREF_DEFAULT_CID_CHANGE_COUNTER = 0;

    public static final int PREF_DEFAULT_LAST_KNOWN_LAC = 0;

    public static final int PREF_DEFAULT_LAST_KNOWN_CID = 0;

    public static final int PREF_DEFAULT_INCOMING_CALL_RETRY_COUNT = 0;

    public static final int PREF_DEFAULT_OUTGOING_CALL_RETRY_COUNT = 0;

    public static final int PREF_DEFAULT_PHONE_CALL_STATE = TelephonyManager.CALL_STATE_IDLE;

    /**
     * -1 is returned while nothing has been stored, so a reader can't tell an unset status from a
     * stored -1.
     */
    public static final int PREF_DEFAULT_CONNECTIVITY_STATUS = -1;

    public static final int PREF_DEFAULT_TEL_SERVICE_STATE = ServiceState.STATE_IN_SERVICE;

    public static final int PREF_DEFAULT_OUTGOING_SHORT_CALL_COUNT = 0;

    public static final int PREF_DEFAULT_INCOMING_SHORT_CALL_COUNT = 0;

    public static final int PREF_DEFAULT_DATA_CONNECTION_STATE = TelephonyManager.DATA_DISCONNECTED;

    public static final String PREF_DEFAULT_APP_MOB_DATA_USAGE = "";

    public static final String PREF_DEFAULT_APP_WIFI_USAGE = "";

    /**
     * Latitude, longitude and altitude are double, accuracy is float and time is long, so each
     * needs the getter of its own type. An unset position reads as 0.0, 0.0, which is itself a
     * valid coordinate, so zero can't mark a missing fix.
     */
    public static final double PREF_DEFAULT_LOCATION_LATITUDE = 0.00;

    public static final double PREF_DEFAULT_LOCATION_LONGITUDE = 0.00;

    public static final double PREF_DEFAULT_LOCATION_ALTITUDE = 0.00;

    public static final float PREF_DEFAULT_LOCATION_ACCURACY = 0.00f;

    public static final String PREF_DEFAULT_LOCATION_PROVIDER = "";

    public static final long PREF_DEFAULT_LOCATION_TIME = 0;

    public static final int PREF_DEFAULT_SIGNAL_STRENGTH = 0;

    public static final int PREF_DEFAULT_GSM_BIT_ERROR_RATE = 0;

    public static final int PREF_DEFAULT_SIGNAL_STRENGTH_ASU = 0;

    /**
     * The SMS count default is an empty String, not 0, so this count is kept as text, unlike the
     * int call counters above it.
     */
    public static final String PREF_DEFAULT_SMS_COUNT = "";

    public static final String PREF_DEFAULT_LAST_CALL_NUMBER = "";

    public static final String PREF_DEFAULT_LAST_CALL_DATE = "";

    public static final String PREF_DEFAULT_TEMP_CALL_NUMBER = "";

    public static final String PREF_DEFAULT_TEMP_CALL_DATE = "";

    /**
     * The report timestamp and location time are long and read as 0 when unset, while the call
     * dates are kept as String.
     */
    public static final long PREF_DEFAULT_REPORT_GEN_TIMESTAMP = 0;

    /**
     * The flag reads false when unset, so a reader can't tell a never-written flag from a stored
     * false.
     */
    public static final boolean PREF_DEFAULT_IS_FIRST_TIME_INSTALL = false;

    public static final int PREF_DEFAULT_PHONE_TYPE = 0;

    public static final String PREF_DEFAULT_TEL_SERVICE_CARRIER = "";

    public static final boolean PREF_DEFAULT_IS_INDOOR = false;
	public static final String PREF_DEFAULT_LAST_KNOWN_TECH = "";

    public static final String PREF_DEFAULT_CURRENT_IP = "";
}
