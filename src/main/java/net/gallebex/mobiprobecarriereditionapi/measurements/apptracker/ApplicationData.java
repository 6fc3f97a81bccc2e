/*
 * Holds one data usage row with every field, the byte counters included, kept as text and filled
 * only through setters.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.apptracker;

/**
 * One row of a data usage table as DBSyncManager reads it back; stored as JSON (through Gson).
 */
public class ApplicationData {

    /**
     * With no getters, the fields are read through Gson's field reflection, and under Gson's
     * default naming the field names become the JSON keys, so renaming a field changes the stored
     * JSON.
     */
    private String appUID;
    private String applicationName;
    private String packageName;
    private String delta_rx;
    private String delta_tx;
    private String total_rx;
    private String total_tx;

    public void setAppUID(String appUID) {
        this.appUID = appUID;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDelta_rx(String delta_rx) {
        this.delta_rx = delta_rx;
    }

    public void setDelta_tx(String delta_tx) {
        this.delta_tx = delta_tx;
    }

    public void setTotal_rx(String total_rx) {
        this.total_rx = total_rx;
    }

    public void setTotal_tx(String total_tx) {
        this.total_tx = total_tx;
    }
}
