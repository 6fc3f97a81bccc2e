/*
 * Stands in for the drive-test API with three fixed tests named "1", "2" and "3", and produces
 * empty results on background threads instead of measuring anything. getAvailableTests hands out
 * copies of the shared sorted set. requestTest makes one pass over the given tests. startTests
 * keeps looping over them until stopTests sets the shared volatile stop flag. Each background
 * thread sleeps one second per test before it reports.
 */
package net.gallebex.mobip.carrieredition.driveTest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.globals.Callback;

public class DriveTestImpleDummy implements DriveTestApi{

    private static final String TAG = DriveTestImpleDummy.class.getSimpleName();

    private static final TreeSet<AvailableTest> tests;
    static {
        tests = new TreeSet<>(new Comparator<AvailableTest>() {
            @Override
            public int compare(AvailableTest lhs, AvailableTest rhs) {
                // Orders tests by name only, so two tests with the same testName count as one
                // entry in the set.
                return lhs.testName.compareTo(rhs.testName);
            }
        });

        tests.add(new AvailableTest("1"));
        tests.add(new AvailableTest("2"));
        tests.add(new AvailableTest("3"));
    }

    public DriveTestImpleDummy(Context context){

    }

    @Override
    public TreeSet<AvailableTest> getAvailableTests() {
        // Returns a copy, built through the SortedSet constructor so it keeps the name ordering,
        // so callers can change their set without touching the static one.
        return new TreeSet<>(tests);
    }

    /**
     * Shared between the caller of stopTests and the loop thread; volatile so the loop sees the
     * change.
     */
    volatile boolean stop = false;
    @Override
    public void requestTest(@NonNull final Set<AvailableTest> tests,
                            @NonNull String sessionId,
                            @NonNull final Callback<List<ResultData>> callback) {

        Log.i(TAG, "Drive Test One shot Started");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs once per requested test, on the new thread and not on the
                // caller's thread, each time with an empty list; an interrupt only prints a stack
                // trace and the loop goes on.
                for(AvailableTest test : tests) {
                    try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                    Log.i(TAG, "Sending Data");
                    callback.receive(new ArrayList<ResultData>());
                }
            }
        }).start();
    }

    @Override
    public String startTests(@NonNull final Set<AvailableTest> tests,
                             @NonNull final DriveTestApiListener listener) {

        Log.i(TAG, "Drive Test Started");
        stop = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked only between full passes, so after stopTests the pass
                // already running still finishes and can notify once more per test.
                while(stop == false){
                    for(AvailableTest test : tests) {
                        try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                        Log.i(TAG, "Sending Data");
                        listener.notifyResponseDataTest(0, 0, System.currentTimeMillis(), test, new ArrayList<ResultData>(),true);
                    }
                }
            }
        }).start();

        // No session id is produced for a run.
        return null;
    }

    @Override
    public void stopTests() {
        stop = true;
        Log.i(TAG, "Drive Test Stopped");
    }

    @Override
    public String newSessionId() {
        return "null";
    }
}
