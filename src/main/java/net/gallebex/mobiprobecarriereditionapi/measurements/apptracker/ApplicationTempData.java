/*
 * Immutable value object: all nine fields are final, set once by the constructor and read back
 * only through getters.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.apptracker;

/**
 * One application's byte counters as DBSyncManager inserts them: the recent counters since boot,
 * the delta since the previous sample and the running totals.
 */
public class ApplicationTempData {

    /**
     * An int here, while ApplicationData keeps the UID as text.
     */
    private final int appUID;
    private final String packageName;
    private final String applicationName;
    private final long recent_rx;
    private final long recent_tx;
    private final long delta_rx;
    private final long delta_tx;
    private final long total_rx;
    private final long total_tx;

    /**
     * Arguments go as UID, package, name, then receive/transmit pairs for recent, delta and total.
     * All six counters are long, so swapping a pair swaps receive and transmit without any compile
     * error.
     */
    public ApplicationTempData(int appUID, String packageName, String applicationName, long recent_rx, long recent_tx,
                               long delta_rx, long delta_tx, long total_rx, long total_tx) {
        this.appUID = appUID;
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.recent_rx = recent_rx;
        this.recent_tx = recent_tx;
        this.delta_rx = delta_rx;
        this.delta_tx = delta_tx;
        this.total_rx = total_rx;
        this.total_tx = total_tx;
    }

    public int getAppUID() {
        return appUID;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public long getRecent_rx() {
        return recent_rx;
    }

    public long getRecent_tx() {
        return recent_tx;
    }

    public long getDelta_rx() {
        return delta_rx;
    }

    public long getDelta_tx() {
        return delta_tx;
    }

    public long getTotal_rx() {
        return total_rx;
    }

    public long getTotal_tx() {
        return total_tx;
    }
}
