package net.gallebex.mobip.carrieredition.performance;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import net.gallebex.mobip.carrieredition.globals.Callback;

/**
 * Represents the tests related to internet performance.
 */
public interface Performance {

    /**
     * Provides the available tests.
     *
     * @param callback will be notified with the list of available tests.
     */
    public void getAvaliableTests(final Callback<List<ObjPerformance>> callback);

    /**
     * Runs a list of tests and report the results.
     *
     * @param activityContext context that is used to create the web views
     * @param listTest list of the tests to run
     * @param callback will be notified about the start and the result of each test.
     */
    public void runTest(Context activityContext, List<ObjPerformance> listTest, TestCallback callback);

    /**
     * Immutable object that represents a test.
     */
    class ObjPerformance {
        /**
         * The id is the key PerformanceImpl2 uses to find the web page test to run. An id with no
         * entry there gives a null result.
         */
        public final int id;
        public final String title;
        public final int iconResource;
        public final int backgroundColor;

        /**
         * Package-private, so only classes in this package can create tests.
         */
        ObjPerformance(int id, String title, int iconResource, int backgroundColor) {
            this.id = id;
            this.title = title;
            this.iconResource = iconResource;
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * Receives the progress of the tests started with {@link #runTest}.
     */
    interface TestCallback {
        /**
         * Called when a test was completed.
         *
         * @param result result of the test. The result is either {@code null} or an {@code int}
         *               with a value in [0, 100] where 100 is the best result.
         */
        public void testFinished(ObjPerformance performance, @Nullable Integer result);

        /**
         * Called when a test is about to be started.
         */
        public void testStarted(ObjPerformance performance);
    }
}
