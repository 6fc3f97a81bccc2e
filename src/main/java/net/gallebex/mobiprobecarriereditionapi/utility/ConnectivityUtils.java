/*
 * Static helpers that answer connectivity questions from system services, returning a neutral
 * value (false, "", TYPE_NOT_CONNECTED or NETWORK_TYPE_UNKNOWN) when a service or its network info
 * is missing. The active-network methods look at whichever network the system currently routes
 * through, while the Wi-Fi and mobile methods ask about one network type directly, so
 * isConnectedMobile can be true while getConnectivityStatus reports TYPE_WIFI. No state is kept;
 * each call queries the services afresh.
 */
package net.gallebex.mobiprobecarriereditionapi.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Connectivity, Wi-Fi and mobile state read from ConnectivityManager, WifiManager and
 * TelephonyManager, the same values mobiplib's DeviceInfoReader reads.
 */
@SuppressWarnings("deprecation")
public class ConnectivityUtils {

    /**
     * These are this class's own codes, not ConnectivityManager's TYPE_ constants.
     * ConnectivityManager.TYPE_MOBILE is 0, the same number as TYPE_NOT_CONNECTED here, so the two
     * sets must never be mixed.
     */
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; the check turns that into "no active network".
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static NetworkInfo getNetworkInfo(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The deprecated per-type lookup can return null, e.g. when asking for TYPE_MOBILE on a
        // device that has no mobile radio.
        return cm == null ? null : cm.getNetworkInfo(type);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network may still be connecting; only one that is fully connected counts.
        return info != null && info.isConnected();
    }

    /**
     * Type name of the active network, e.g. "WIFI" or "MOBILE", or "" without one.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? "" : info.getTypeName();
    }

    /**
     * TYPE_WIFI or TYPE_MOBILE for the active connected network, else TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.isConnected()) {
            // Any other connected type, such as Ethernet, falls through to TYPE_NOT_CONNECTED even
            // though the device is online.
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;
            if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        // Available means a connection is possible, not that one exists; compare isConnectedWifi.
        return info != null && info.isAvailable();
    }

    public static String getWifiState(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        // Enum name of NetworkInfo.State, e.g. "CONNECTED" or "DISCONNECTED".
        return info == null ? "" : info.getState().name();
    }

    public static String getWifiDetailedState(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        // The finer DetailedState name, e.g. "OBTAINING_IPADDRESS" while a connection is being set
        // up.
        return info == null ? "" : info.getDetailedState().name();
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    public static boolean isMobileAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isAvailable();
    }

    public static String getMobileState(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        return info == null ? "" : info.getState().name();
    }

    public static String getMobileDetailedState(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        return info == null ? "" : info.getDetailedState().name();
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        // MCC and MNC of the registered network joined into one string, or "" when telephony gives
        // nothing.
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    public static boolean isRoaming(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        // Returns false when there is no TelephonyManager.
        return tm != null && tm.isNetworkRoaming();
    }

    /**
     * The TelephonyManager.NETWORK_TYPE_ value of the current mobile network.
     */
    public static int getCurrentNetworkType(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        // Without a TelephonyManager this reports NETWORK_TYPE_UNKNOWN, which getCurrentTechnology
        // maps to "Unknown".
        return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
    }

    /**
     * Generation of the current mobile network: "2G", "3G", "4G" or "Unknown", with the same
     * grouping as CellPhoneStateListener.
     */
    public static String getCurrentTechnology(Context context) {
        // Example: HSPAP gives "3G" and LTE gives "4G", while NR, GSM, TD_SCDMA, IWLAN and UNKNOWN
        // all give "Unknown" because no case lists them.
        switch (getCurrentNetworkType(context)) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "Unknown";
        }
    }

    /**
     * Connected to a Wi-Fi whose scan entry advertises WEP, WPA or 802.1X security.
     */
    public static boolean isConnectedToSecureWifi(Context context, WifiManager wifiManager) {
        // A Wi-Fi manager and a connected Wi-Fi network are both required before the scan list is
        // consulted.
        if (wifiManager == null || !isConnectedWifi(context)) {
            return false;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // A null BSSID means no access point is associated, so there is nothing to match.
        if (connectionInfo == null || connectionInfo.getBSSID() == null) {
            return false;
        }
        // The security flags come from the latest scan list, not from the connection itself, so if
        // the connected access point is missing from that list the answer is false.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                // Access point addresses are compared ignoring case, since their hex letters may
                // differ in case.
                if (connectionInfo.getBSSID().equalsIgnoreCase(result.BSSID)) {
                    String capabilities = result.capabilities == null ? "" : result.capabilities;
                    // Matches substrings of the capabilities text: "[WPA2-PSK-CCMP][ESS]" contains
                    // "WPA" and counts as secure, while "[ESS]" alone does not. EAP covers 802.1X,
                    // and SAE is the WPA3 key exchange.
                    return capabilities.contains("WEP") || capabilities.contains("WPA")
                            || capabilities.contains("EAP") || capabilities.contains("SAE");
                }
            }
        }
        return false;
    }
}
