/*
 * Declares an asynchronous check that reports wifi calling support through a Boolean callback.
 */
package net.gallebex.mobip.carrieredition.wifiTest;

import net.gallebex.mobip.carrieredition.globals.Callback;

public interface WifiTest {

    public void wifiCallingSupported(Callback<Boolean> callback);
}
