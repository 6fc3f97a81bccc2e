/*
 * One callback reporting a chosen Wi-Fi network's SSID, BSSID, frequency, channels, network count
 * and RSSI.
 */
package net.gallebex.mobip.thecoverageproject.listener;

public interface OnWifiSelectListener {
    void onWifiSelected(String ssid, String bssid, int frequency, final int[] channel, int totalNetwork, int rssi);
}
