/*
 * Returns a new TrafficTestDummyImpl on every call to get.
 */
package net.gallebex.mobip.carrieredition.traffictest;

import android.content.Context;

public class TrafficTestProvider {

    public static TrafficTest get(Context context) {
        return new TrafficTestDummyImpl();
    }
}
