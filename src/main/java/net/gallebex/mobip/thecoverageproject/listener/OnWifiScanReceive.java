/*
 * One callback handing over a Wi-Fi scan result as a list of ModelWifiList entries.
 */
package net.gallebex.mobip.thecoverageproject.listener;

import java.util.ArrayList;

import net.gallebex.mobip.thecoverageproject.model.ModelWifiList;

public interface OnWifiScanReceive {
    void onWifiReceived(ArrayList<ModelWifiList> modelWifiLists);
}
