/*
 * Plain holder for one row of a Wi-Fi scan list: SSID, BSSID, security capabilities, frequency and
 * signal values. It is filled through setters and read back through getters, with no checks or
 * derived values.
 */
package net.gallebex.mobip.thecoverageproject.model;

/**
 * One scanned Wi-Fi network. level is the RSSI in dBm, signal_strength its 0..9 level, and
 * total_wifi the number of networks in the scan it came from.
 */
public class ModelWifiList {

    private String SSID;
    private String BSSID;
    private String capabilities;
    private int frequency;
    /**
     * Unset ints stay 0 and unset strings stay null. Nothing here checks that level is negative or
     * that signal_strength lies in 0..9.
     */
    private int level;
    private int signal_strength;
    private int total_wifi;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSignal_strength() {
        return signal_strength;
    }

    public void setSignal_strength(int signal_strength) {
        this.signal_strength = signal_strength;
    }

    /**
     * Every item carries the whole scan's size, so any single row can supply the count.
     */
    public int getTotal_wifi() {
        return total_wifi;
    }

    public void setTotal_wifi(int total_wifi) {
        this.total_wifi = total_wifi;
    }
}
