package net.gallebex.mobip.carrieredition.driveTest;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.ResultDataFactory;
import net.gallebex.mobip.carrieredition.driveTest.test.IperfTest;
import net.gallebex.mobip.carrieredition.globals.Callback;
import net.gallebex.mobip.carrieredition.globals.GetSignalDetailsApi;
import net.gallebex.mobip.carrieredition.globals.SignalDetailsProvider;
import net.gallebex.mobip.carrieredition.performance.Performance;
import net.gallebex.mobip.carrieredition.performance.PerformanceProvider;
import net.gallebex.mobip.carrieredition.traffictest.TrafficTest;
import net.gallebex.progprobe.compiler.javascript.Reporter;
import net.gallebex.progprobe.compiler.javascript.instruction.PingInstruction;
import net.gallebex.progprobe.service.testing.TestRunnerThread;
import net.gallebex.progprobe.service.testing.location.NativeLocation;
import net.gallebex.progprobe.service.update.report.KPIBuilder;
import net.gallebex.progprobe.service.update.task.TaskClient;
import net.gallebex.progprobe.service.update.task.TaskRetriever;
import net.gallebex.progprobe.utilities.PhoneInfo;
import net.gallebex.protobuff.ProgProbe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the selected tests on a shared executor, reports each result to the listener and sends it
 * through the reporter tagged with the session id.
 */
public class DriveTestApiImpl implements DriveTestApi{

    final private Context context;
    private final Reporter reporter;
    private final TaskRetriever taskRetriever;
    private final TestRunnerThread testRunner;
    private final String pingHost;

    /**
     * Settings that name the servers, with the servers' own names as defaults.
     */
    public static final String PREF_REPORT_HOST = "pref_drive_test_report_host";
    public static final String PREF_REPORT_PORT = "pref_drive_test_report_port";
    public static final String PREF_TASK_HOST = "pref_drive_test_task_host";
    public static final String PREF_TASK_PORT = "pref_drive_test_task_port";
    public static final String PREF_PING_HOST = "pref_drive_test_ping_host";

    DriveTestApiImpl(Context context) {
        this.context = context;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String reportHost = settings.getString(PREF_REPORT_HOST, "probes.monitor.example");
        int reportPort = settings.getInt(PREF_REPORT_PORT, 7074);
        this.reporter = new Reporter(context, PhoneInfo.getImei(context), reportHost, reportPort, 5000, null, null);
        this.taskRetriever = new TaskRetriever(context, new TaskClient(settings.getString(PREF_TASK_HOST, "probes.monitor.example"), settings.getInt(PREF_TASK_PORT, 7073), 2000), true);
        this.testRunner = new TestRunnerThread(context, context, reportHost, reportPort, 5000, new PhoneInfo());
        this.pingHost = settings.getString(PREF_PING_HOST, "monitor.example");
    }

    private static final String TAG = "DriveTestApiImpl";

    /**
     * One thread for all workers, one-shot and continuous alike. A submitted worker only starts
     * after the previous one returns.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final BigDecimal CIEN = new BigDecimal(100);
    /**
     * Sorted by name, so iteration order is alphabetical, not the run order.
     */
    private static final TreeSet<AvailableTest> availableTests = new TreeSet<>(new Comparator<AvailableTest>() {
        @Override
        public int compare(DriveTestApi.AvailableTest lhs, DriveTestApi.AvailableTest rhs) {
            return lhs.testName.compareTo(rhs.testName);
        }
    });
    /**
     * This list fixes the run order. Each name here must match a case label in TesterWorker.run
     * exactly, or the test only logs "Unknown Test".
     */
    private static final ArrayList<AvailableTest> orderedAvailableTests = new ArrayList<>();
    static {
        orderedAvailableTests.add(new AvailableTest("Signal Level Only"));
        orderedAvailableTests.add(new AvailableTest("Ping"));
        orderedAvailableTests.add(new AvailableTest("Download (5 secs)"));
        orderedAvailableTests.add(new AvailableTest("Upload (5 secs)"));
        orderedAvailableTests.add(new AvailableTest("OTT"));
        availableTests.addAll(orderedAvailableTests);
    }

    @Override
    public TreeSet<AvailableTest> getAvailableTests() {
        // A new set, so callers can change it without touching the shared one. It holds the same
        // instances.
        return new TreeSet<>(availableTests);
    }

    @Override
    public void requestTest(@NonNull final Set<AvailableTest> tests, @NonNull final String sessionId, @NonNull final Callback<List<ResultData>> callback) {
        // Membership uses the caller's set. A HashSet matches only the instances handed out by
        // getAvailableTests, since equals is identity. Unknown tests are dropped.
        List<AvailableTest> orderedTests = new ArrayList<>();
        for (AvailableTest test : orderedAvailableTests) {
            if (tests.contains(test)) {
                orderedTests.add(test);
            }
        }
        Log.i(TAG, String.format("SessionId: %s, One-shot tests requested: %s", sessionId, orderedTests));
        // The callback gets one list per test run, not one list per request. An error delivers an
        // empty list.
        TesterWorker testerWorker = new TesterWorker(orderedTests, sessionId, new DriveTestApiListener() {
            @Override
            public void onError(int errorCode, String message) {
                callback.receive(new ArrayList<ResultData>());
                Log.e(TAG, String.format("SessionId: %s, One-shot test finished with error: %s", sessionId, message));
            }

            @Override
            public void notifyResponseDataTest(double latitude, double longitude, long timestamp, AvailableTest testName, List<ResultData> result, boolean success) {
                callback.receive(result);
                Log.i(TAG, String.format("SessionId: %s, One-shot test successfully finished", sessionId));
            }
        });
        executor.submit(testerWorker);
    }

    /**
     * Guards currentWorker, so at most one continuous worker is registered.
     */
    final Object lock = new Object();

    private TesterWorker currentWorker = null;

    @Override
    public String startTests(@NonNull final Set<AvailableTest> tests, @NonNull final DriveTestApiListener listener) {
        // Check and set of currentWorker happen under one lock, so two concurrent calls can't both
        // start a worker.
        synchronized (lock) {
            // 14 digits at second resolution, so two sessions started in the same second share an
            // id.
            String sessionId = newSessionId();
            List<DriveTestApi.AvailableTest> orderedTests = new ArrayList<>();
            for (AvailableTest test : orderedAvailableTests) {
                if (tests.contains(test)) {
                    orderedTests.add(test);
                }
            }
            Log.i(TAG, String.format("SessionId: %s, Continuous tests requested: %s", sessionId, orderedTests));
            // The id is still returned when the request is refused with error code 1, even though
            // nothing runs under it.
            if (currentWorker != null) {
                Log.e(TAG, String.format("SessionId: %s, Cancelled, tests already running.", sessionId));
                listener.onError(1, "There is already an ongoing test");
            } else {
                currentWorker = new TesterWorker(orderedTests, sessionId, listener);
                executor.submit(currentWorker);
            }
            return sessionId;
        }
    }

    @Override
    public void stopTests() {
        synchronized (lock) {
            Log.i(TAG, "Stopping all Ongoing Tests");
            if (currentWorker != null) {
                // The stopped worker may still be finishing on the executor thread. A worker
                // started right after queues behind it.
                currentWorker.stop();
                currentWorker = null;
            }
        }
    }

    @Override
    public String newSessionId() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Runs every selected test in order; a continuous worker pauses 1 s and repeats until stopped or
     * interrupted.
     */
    class TesterWorker implements Runnable {

        private final List<AvailableTest> tests;
        private final String sessionId;
        private final DriveTestApiListener listener;
        private boolean shouldStop = false;
        private final Object lock = new Object();
        private Thread workerThread = null;

        TesterWorker(@NonNull List<AvailableTest> tests, String sessionId, @NonNull DriveTestApiListener listener) {
            this.tests = tests;
            this.sessionId = sessionId;
            this.listener = listener;
        }

        @Override
        public void run() {
            // workerThread is recorded under the same lock as stop(), so stop() either sees the
            // thread and interrupts it or sets the flag before the loop starts.
            synchronized (lock) {
                workerThread = Thread.currentThread();
                workerThread.setName("TesterWorker");
            }
            while (!this.shouldStop) {
                try {
                    // A failed task retrieval is only printed. The tests still run this round.
                    try {
                        taskRetriever.run();
                        // Runs the next due task that the heartbeat stored.
                        testRunner.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (AvailableTest test : tests) {
                        // A fresh list for each test, so results never mix between tests.
                        final LinkedList<ResultData> reportData = new LinkedList<>();
                        Log.i(TAG, String.format("SessionId: %s, starting periodic test: %s", sessionId, test.testName));
                        switch (test.testName) {
                            case "Ping": {
                                try {
                                    Log.v(TAG, "Call to Ping API");
                                    PingInstruction pingInstruction = new PingInstruction(pingHost, 4, 10);
                                    JSONObject pingResponse = new JSONObject(pingInstruction.execute());
                                    Log.v(TAG, "Ping Finished");

                                    // Lost over total times 100: 3 of 4 received gives 25.
                                    // Missing counts read as 4 sent and none received, giving 100.
                                    double pcktLoss = 100 * (pingResponse.optDouble("total_packets", 4) - pingResponse.optDouble("rcv_packets", 0)) / pingResponse.optDouble("total_packets", 4);
                                    reportData.add(ResultDataFactory.asString("Packet Loss [%]", String.format(Locale.US, "%1$.0f", pcktLoss)));
                                    if (pingResponse.has("avg")) {
                                        reportData.add(ResultDataFactory.asInteger("Latency [ms]", pingResponse.getInt("avg")));
                                    }
                                    if (pingResponse.has("mdev")) {
                                        // ROUND_UP rounds away from zero, so 1.231 becomes 1.24.
                                        reportData.add(ResultDataFactory.asFloat("Jitter [mdev]", new BigDecimal(pingResponse.getDouble("mdev")).setScale(2, BigDecimal.ROUND_UP)));
                                    }
                                    Location loc = NativeLocation.getLastLocation(context);
                                    reporter.reportOrSave("ping", ProgProbe.Report.ReportType.UNSOLICITED, pingResponse.toString(), loc, sessionId);
                                    listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, reportData, pingResponse.optBoolean("success", false));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                            case "Download (5 secs)": {
                                Log.v(TAG, "Call to Iperf API");
                                final Pair<Boolean,LinkedList<ResultData>> result = IperfTest.run(context, TrafficTest.Mode.DOWNLOAD_TCP);
                                Log.v(TAG, "Iperf Finished");
                                // The prefix is applied before both the listener call and the KPI
                                // report, so both see "DL " names.
                                for (ResultData resultData : result.second) {
                                    resultData.valueSimpleName = "DL " + resultData.valueSimpleName;
                                }
                                final Location loc = NativeLocation.getLastLocation(context);
                                if (result.first){
                                    Log.v(TAG, "Iperf Test finished Successfully");
                                    listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, result.second, true);
                                }else{
                                    Log.e(TAG, "Iperf Test did not finish");
                                    // On failure the listener gets an empty list, while the KPI
                                    // report below still sends whatever IperfTest returned.
                                    listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, reportData, false);
                                }
                                KPIBuilder kpiBuilder = new KPIBuilder();
                                // Values are sent as their display strings.
                                for (ResultData r : result.second) {
                                    kpiBuilder.add(r.valueSimpleName, r.stringValue);
                                }
                                reporter.reportOrSave("download", ProgProbe.Report.ReportType.UNSOLICITED, kpiBuilder.build(), loc, sessionId);
                            }
                            break;
                            case "Upload (5 secs)": {
                                Log.v(TAG, "Call to Iperf API");
                                final Pair<Boolean,LinkedList<ResultData>> result = IperfTest.run(context, TrafficTest.Mode.UPLOAD_TCP);
                                Log.v(TAG, "Iperf Finished");
                                for (ResultData resultData : result.second) {
                                    resultData.valueSimpleName = "UL " + resultData.valueSimpleName;
                                }
                                final Location loc = NativeLocation.getLastLocation(context);
                                if (result.first){
                                    Log.v(TAG, "Iperf Test finished Successfully");
                                    listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, result.second, true);
                                }else{
                                    Log.e(TAG, "Iperf Test did not finish");
                                    listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, reportData, false);
                                }
                                KPIBuilder kpiBuilder = new KPIBuilder();
                                for (ResultData r : result.second) {
                                    kpiBuilder.add(r.valueSimpleName, r.stringValue);
                                }
                                reporter.reportOrSave("upload", ProgProbe.Report.ReportType.UNSOLICITED, kpiBuilder.build(), loc, sessionId);
                            }
                            break;
                            case "Signal Level Only": {
                                // Waits only for the first valid reading. The listener guard
                                // ignores later ones.
                                final CountDownLatch latch = new CountDownLatch(1);
                                final GetSignalDetailsApi api = SignalDetailsProvider.getApi(context);
                                Log.v(TAG, "Call to Signal Strength API");
                                api.attachListener(new GetSignalDetailsApi.GetSignalDetailsListener() {
                                    @Override
                                    public void notifyResponse(GetSignalDetailsApi.SignalDetails result) {
                                        // Only the first valid signal reading is kept and reported
                                        if (reportData.isEmpty() && result != null && result.getSignalStrength() != null) {
                                            Log.v(TAG, "Signal Strength Arrived: "+result.getSignalStrength().numericValue.intValue());
                                            reportData.add(result.getSignalStrength());
                                            Location loc = NativeLocation.getLastLocation(context);
                                            reporter.reportOrSave("Signal Strength", ProgProbe.Report.ReportType.UNSOLICITED, new KPIBuilder().add("dbm", result.getSignalStrength().numericValue.intValue()).build(), loc, sessionId);
                                            latch.countDown();
                                        }
                                    }
                                });
                                try {
                                    // After 10 s without a reading, reports failure with an empty
                                    // list. An interrupt here leaves the loop through the outer
                                    // handler.
                                    if (latch.await(10, TimeUnit.SECONDS)) {
                                        Location loc = NativeLocation.getLastLocation(context);
                                        listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, reportData, true);
                                    } else {
                                        Location loc = NativeLocation.getLastLocation(context);
                                        listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, reportData, false);
                                    }
                                } finally {
                                    // Runs on success, timeout or interrupt alike, so a late
                                    // reading can't add to this test's list.
                                    api.clearListeners();
                                }
                            }
                            break;
                            case "OTT": {
                                Performance performanceApi = PerformanceProvider.get();
                                Log.v(TAG, "Call to OTT API");
                                // The wait and the report happen inside this callback, on
                                // whichever thread delivers it.
                                performanceApi.getAvaliableTests(new Callback<List<Performance.ObjPerformance>>() {
                                    @Override
                                    public void receive(List<Performance.ObjPerformance> availableTests) {
                                        Log.v(TAG, "Available Tests Received. Running Tests.");
                                        // One count per OTT test. An empty list gives count 0, so
                                        // await returns at once and success is reported with no
                                        // data.
                                        final CountDownLatch testsFinished = new CountDownLatch(availableTests.size());
                                        performanceApi.runTest(context, availableTests, new Performance.TestCallback() {
                                            @Override
                                            public void testStarted(Performance.ObjPerformance test) {
                                                Log.v(TAG, String.format("OTT Test %s started", test.title));
                                            }

                                            @Override
                                            public void testFinished(Performance.ObjPerformance test, @Nullable Integer resultValue) {
                                                Log.v(TAG, String.format("OTT Test %s (%s) finished", test.title, testsFinished.getCount()));
                                                // A null result is recorded as 0. On a 0..100 range
                                                // a result of 73 shows as "73.00%".
                                                reportData.add(ResultDataFactory.asProgressBar(test.title, test.title, BigDecimal.ZERO, CIEN, new BigDecimal(resultValue != null ? resultValue : 0)));
                                                testsFinished.countDown();
                                            }
                                        });
                                        final Location loc = NativeLocation.getLastLocation(context);
                                        try {
                                            // 50 s covers all OTT tests together, not each one.
                                            if (testsFinished.await(50, TimeUnit.SECONDS)) {
                                                Log.v(TAG, "OTT Tests finished Successfully");
                                                listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, reportData, true);
                                            } else {
                                                Log.e(TAG, "OTT Tests did not finish");
                                                listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, reportData, false);
                                            }
                                            KPIBuilder kpiBuilder = new KPIBuilder();
                                            for (ResultData r : reportData) {
                                                // intValue drops any fraction.
                                                kpiBuilder.add(r.valueSimpleName, r.numericValue.intValue());
                                            }
                                            reporter.reportOrSave("ott", ProgProbe.Report.ReportType.UNSOLICITED, kpiBuilder.build(), loc, sessionId);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            listener.notifyResponseDataTest(loc.getLatitude(), loc.getLongitude(), System.currentTimeMillis(), test, reportData, false);
                                        }
                                    }
                                });
                            }
                            break;
                            default:
                                Log.e(TAG, "Unknown Test: " + test.testName);
                                break;
                        }
                    }
                } catch (InterruptedException ignored) {
                    break;
                } catch (Exception e) {
                    Log.e(TAG, "Unhandled Exception in Drive Test", e);
                }
                // A one-shot worker (never the current one) ends after one pass, whatever its
                // tests did.
                if (this != currentWorker) {
                    break;
                }
                try {
                    // Interrupting this pause, as stop() does, ends the loop.
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                    break;
                }
            }
            // Also set when the loop ends by interrupt, so the flag always reflects a finished
            // worker.
            this.shouldStop = true;
        }

        public void stop() {
            synchronized (lock) {
                // The flag ends the loop at its next check. The interrupt cuts short a sleep or
                // latch wait.
                this.shouldStop = true;
                if (workerThread != null) {
                    workerThread.interrupt();
                }
            }
        }
    }
}
