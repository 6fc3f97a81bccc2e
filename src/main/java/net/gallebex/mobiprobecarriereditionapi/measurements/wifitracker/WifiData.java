/*
 * Plain holder of one scan result's network name, access point address, security flags, frequency
 * and signal level, set once in the constructor; with no getters, Gson reads the fields directly.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.wifitracker;

/**
 * One Wi-Fi scan entry as ListenablePreferences.storeWifiList keeps it (through Gson).
 */
public class WifiData {

    private String ssid;
    private String bssid;
    private String capabilities;
    private int frequency;
    private int level;

    public WifiData(String ssid, String bssid, String capabilities, int frequency, int level) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.capabilities = capabilities;
        this.frequency = frequency;
        this.level = level;
    }
}
