/*
 * Supplies a new WifiTestImp instance on every call to get.
 */
package net.gallebex.mobip.carrieredition.wifiTest;

public class WifiTestProvider {

    public static WifiTest get(){
        return new WifiTestImp();
    }
}
