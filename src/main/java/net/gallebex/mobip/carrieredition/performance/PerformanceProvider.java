/*
 * Each call returns a new PerformanceImpl2 with its own single-thread executor.
 */
package net.gallebex.mobip.carrieredition.performance;

public class PerformanceProvider {

    public static Performance get() {
        return new PerformanceImpl2();
    }
}
