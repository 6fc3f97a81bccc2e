/*
 * Converts the WifiManager's current scan results into ModelWifiList entries, one per access point
 * in the same order, adds a strength value from CoverageUtility, and hands the whole list to the
 * listener. The manager and listener come from the constructor, and the list is built anew on
 * every broadcast, so a listener holding an earlier list sees it unchanged by later scans.
 */
package net.gallebex.mobip.thecoverageproject.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import net.gallebex.mobip.thecoverageproject.listener.OnWifiScanReceive;
import net.gallebex.mobip.thecoverageproject.model.ModelWifiList;
import net.gallebex.mobip.thecoverageproject.utility.CoverageUtility;

/**
 * WifiScanReceiver is class which builds a list from the wifi scan results
 * and passes it to the listener.
 */

public class WifiScanReceiver extends BroadcastReceiver
{


    private OnWifiScanReceive wifiScanReceive;
    private WifiManager wifiManager;
    /**
     * Replaced, not cleared, on each onReceive; it holds only the latest build.
     */
    private ArrayList<ModelWifiList> wifiArrayList;
    public WifiScanReceiver(WifiManager wifiManager,OnWifiScanReceive wifiScanReceive)
    {
        this.wifiManager = wifiManager;
        this.wifiScanReceive = wifiScanReceive;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Results come from the manager, not the intent, so whatever the manager holds now is
        // used.
        List<ScanResult> wifiScanList = wifiManager.getScanResults();
        wifiArrayList = new ArrayList<ModelWifiList>();

        for (int i = 0; i < wifiScanList.size(); i++) {

            ModelWifiList modelWifi = new ModelWifiList();

            modelWifi.setSSID(wifiScanList.get(i).SSID);
            modelWifi.setBSSID(wifiScanList.get(i).BSSID);
            modelWifi.setCapabilities(wifiScanList.get(i).capabilities);
            modelWifi.setFrequency(wifiScanList.get(i).frequency);
            modelWifi.setLevel(wifiScanList.get(i).level);

            // The raw level, in dBm, is kept above and also converted here into a separate
            // strength value.
            modelWifi.setSignal_strength(CoverageUtility.calculateSignalStrength(wifiScanList.get(i).level));

            wifiArrayList.add(modelWifi);

        }

        // With a null listener the list is still built but not delivered; an empty scan delivers
        // an empty list.
        if (wifiScanReceive != null)
        {
            wifiScanReceive.onWifiReceived(wifiArrayList);
        }
    }
}
