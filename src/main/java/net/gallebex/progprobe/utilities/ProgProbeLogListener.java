/*
 * Receives each message passed to GUI.log, one call per message.
 */
package net.gallebex.progprobe.utilities;

public interface ProgProbeLogListener {
    void receiveLog(String logLine);
}
