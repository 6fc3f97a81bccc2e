/*
 * Caches the app's default shared preferences in fields: the enabled flag, the Wi-Fi-only flag,
 * device ID mode, sample quantity, tenant ID, and server host and port. The constructor fills
 * these fields through updateSettings, and the getters return them. The instance setters write
 * with apply() and leave the cached fields alone, so new values show up only after updateSettings
 * runs again. onSharedPreferenceChanged triggers that reload when this object is registered as a
 * listener on the same preferences. The static helpers open the default preferences from a Context
 * and write with commit(). The selected mode is never cached; getSelectedMode reads it on every
 * call.
 */
package net.gallebex.mobip.mobiplib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// TODO Split into various classes by component (Probe,GPS,Network, TPE)?
public class Settings implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The tenant ID's default is null, so getTenantId returns null until a value is stored under
     * this key.
     */
    public final static String PREF_TENANT_ID = "tenant_id";

    /**
     * MODE_* values are stored as ints under PREF_SELECTEDMODE by setSelectedMode.
     */
    public final static int MODE_BACKGROUND = 0;
    public final static int MODE_INTENSIVE = 1;

    public final static String PREF_SELECTEDMODE = "pref_selectedmode";
    static final int selectedMode_default_value = MODE_BACKGROUND;

    static final String tenant_id_default_value = null;

    public final static String PREF_ENABLED = "pref_enabled";
    static final boolean enabled_default_value = true;

    public final static String PREF_SERVER_HOST = "pref_server_host";
    static final String server_host_default_value = "coverage.gallebex.net";

    public final static String PREF_WIFI_ONLY = "pref_wifi_only";
    static final boolean wifiOnly_default_value = false;

    /**
     * Stored as a String, not an int, which is why updateSettings reads it through getQtty.
     */
    public final static String PREF_SAMPLE_QTTY = "pref_sample_qtty";
    static final int sample_qtty_to_store_default_value = 20;

    public final static String PREF_SERVER_PORT = "pref_server_port";
    static final int server_port_default_value = 7075;

    /**
     * DEVICE_ID_* values are stored as ints under PREF_DEVICE_ID_MODE.
     */
    public final static int DEVICE_ID_ANDROID_INSTALLATION = 0;

    public final static int DEVICE_ID_IMEI = 1;

    public static final String PREF_DEVICE_ID_MODE = "pref_device_id_mode";
    private int deviceIdMode;
    static final int device_id_mode_default_value = DEVICE_ID_ANDROID_INSTALLATION;
    /**
     * The same preferences object is used for instance writes and as the identity check in
     * onSharedPreferenceChanged.
     */
    private SharedPreferences prefs;
    private int sample_qtty_to_store;
    private boolean wifiOnly;

    private boolean enabled;
    private String tenantId;

    private String serverHost;
    private int serverPort;

    /**
     * Loads every field right away, so the getters are valid as soon as the constructor returns.
     */
    public Settings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        updateSettings(prefs);
    }


    /**
     * Reloads every cached field from the given preferences, and each missing key falls back to
     * its *_default_value. The fields come from the argument, which need not be the stored prefs.
     */
    public void updateSettings(SharedPreferences prefs) {
        enabled = prefs.getBoolean(PREF_ENABLED, enabled_default_value);
        wifiOnly = prefs.getBoolean(PREF_WIFI_ONLY, wifiOnly_default_value);
        deviceIdMode = prefs.getInt(PREF_DEVICE_ID_MODE, device_id_mode_default_value);
        // Goes through getQtty because this preference is kept as text and may not parse.
        sample_qtty_to_store = getQtty(prefs);
        tenantId = prefs.getString(PREF_TENANT_ID, tenant_id_default_value);
        serverHost = prefs.getString(PREF_SERVER_HOST, server_host_default_value);
        serverPort = prefs.getInt(PREF_SERVER_PORT, server_port_default_value);
    }

    public int getDeviceIdMode() {
        return deviceIdMode;
    }

    public void setDeviceIdMode(int deviceIdMode) {
        // apply() writes asynchronously and does not update deviceIdMode, so getDeviceIdMode keeps
        // returning the old mode until updateSettings runs again.
        prefs.edit().putInt(PREF_DEVICE_ID_MODE, deviceIdMode).apply();
    }

    public static void setDeviceIdMode(int deviceIdMode, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Static variant: it commits synchronously and touches no Settings instance, so existing
        // instances keep their cached mode.
        prefs.edit().putInt(PREF_DEVICE_ID_MODE, deviceIdMode).commit();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public int getQttyToStore() {
        return sample_qtty_to_store;
    }

    /**
     * Reads the string with "20" as the fallback and parses it, for example "50" gives 50. "abc"
     * throws NumberFormatException, and a value stored under this key as a non-String makes
     * getString throw ClassCastException. Both exceptions are caught, so the method returns 20
     * instead.
     */
    int getQtty(SharedPreferences prefs) {
        try {
            return Integer.parseInt(prefs.getString(PREF_SAMPLE_QTTY, "" + sample_qtty_to_store_default_value));
        } catch (NumberFormatException nfe) {

        } catch (Exception e) {

        }
        return sample_qtty_to_store_default_value;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Reacts only to changes on the same preferences object, and a change to any key reloads
        // all fields.
        if (prefs.equals(this.prefs)) {
            updateSettings(prefs);
        }
    }

    /**
     * Not cached: the value is read from storage on every call. When nothing is stored, the
     * default is MODE_INTENSIVE if the package name contains "contextdata", otherwise
     * MODE_BACKGROUND. A stored value overrides either default.
     */
    public static Integer getSelectedMode(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        int deflt = selectedMode_default_value;
        // TODO Extraer esto de aca
        if(ctx.getPackageName().contains("contextdata"))
            deflt = Settings.MODE_INTENSIVE;
        return prefs.getInt(PREF_SELECTEDMODE, deflt);
    }

    public static void setSelectedMode(Integer newmode, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_SELECTEDMODE, newmode);
        // commit() writes synchronously, so a getSelectedMode call right afterwards sees the new
        // mode.
        editor.commit();
    }

    public void setTenantId(String tenantId) {
        prefs.edit().putString(PREF_TENANT_ID, tenantId).apply();
    }

    public String getTenantId() {
        return tenantId;
    }

    public static void setServerHost(Context context, String serverHost) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Committed synchronously, but existing instances keep their old serverHost until their
        // updateSettings runs.
        prefs.edit().putString(PREF_SERVER_HOST, serverHost).commit();
    }

    public String getServerHost() {
        return serverHost;
    }

    /**
     * Although this is an instance method, it writes through the given context's default
     * preferences rather than the prefs field, and it does not update serverPort.
     */
    public void setServerPort(Context context, int serverPort) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(PREF_SERVER_PORT, serverPort).commit();
    }

    public int getServerPort() {
        return serverPort;
    }
}
