package net.gallebex.mobip.mobiplib;

import net.gallebex.mobip.probe.protobuf.Probe;

/**
 * Interface to receive new device information.
 *
 */
public interface DeviceInfoListener {

    /**
     * Method called when new device info is available.
     *
     */
    void onNewDeviceInfo(Probe.NetworkStateData networkState);
}
