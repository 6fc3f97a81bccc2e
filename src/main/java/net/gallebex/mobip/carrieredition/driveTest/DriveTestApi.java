package net.gallebex.mobip.carrieredition.driveTest;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.globals.Callback;

/**
 * Runs drive tests either once per request or in a loop until stopped, and reports results per
 * test.
 */
public interface DriveTestApi {

    interface DriveTestApiListener {
        void onError(int errorCode, String message);

        void notifyResponseDataTest(double latitude, double longitude, long timestamp, AvailableTest testName, List<ResultData> result, boolean success);
    }

    /**
     * Compared by testName only, so a sorted set holds at most one test per name. equals and
     * hashCode are not overridden.
     */
    class AvailableTest implements Comparable<AvailableTest> {
        public final String testName;

        AvailableTest(String testName) {
            this.testName = testName;
        }

        @Override
        public String toString() {
            return testName;
        }

        @Override
        public int compareTo(@NonNull AvailableTest another) {
            return this.testName.compareTo(another.testName);
        }
    }

    TreeSet<AvailableTest> getAvailableTests();

    /**
     * Results arrive through resultCallback, once for each test run.
     */
    void requestTest(@NonNull Set<AvailableTest> testList, @NonNull String sessionId, @NonNull Callback<List<ResultData>> resultCallback);
    String startTests(@NonNull Set<AvailableTest> testList, @NonNull DriveTestApiListener listener);
    void stopTests();

    String newSessionId();
}
