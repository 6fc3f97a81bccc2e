package net.gallebex.mobip.thecoverageproject.model;

/**
 * One Wi-Fi network of a scan (issue 12 owns this class; only what CoverageUtility reads is here).
 */
public class ModelWifiList {

    private int frequency;

    public int getFrequency() {
        return frequency;
    }
}
