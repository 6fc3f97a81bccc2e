/*
 * Tracks the last intercepted SMS. SmsTracker backs it with PrefsSms.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.smstracker;

public interface SmsStorage {

    boolean isFirstSmsIntercepted();
    int getLastSmsIntercepted();
    void updateLastSmsIntercepted(int newSmsIntercepted);
}
