/*
 * Robolectric tests of the drive-test API against local stub servers: a collector of Reports, a
 * task server that serves one ping task, and an iperf lookup. setUp resets the API and signal
 * singletons and the task database. It also provides an IMEI and a GPS fix at 40.4, -3.7, and
 * points the preferences at the stubs. tearDown stops any tests and resets the singletons. The
 * three tests cover a repeating round alongside the served task, a one-shot request without a fix
 * ahead of a queued round, and a download through a real iperf3 process.
 */
package net.gallebex.mobip.carrieredition.driveTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.driveTest.test.IperfTest;
import net.gallebex.mobip.carrieredition.globals.Callback;
import net.gallebex.mobip.carrieredition.globals.GetSignalDetailsApiImpl;
import net.gallebex.mobip.mobiplib.Settings;
import net.gallebex.progprobe.compiler.javascript.instruction.IperfInstruction;
import net.gallebex.progprobe.ProbeTestSupport;
import net.gallebex.protobuff.ProgProbe;
import net.gallebex.stubs.collector.Collector;
import net.gallebex.stubs.iperflookup.IperfLookup;
import net.gallebex.stubs.taskserver.TaskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DriveTestApiTest {

    /**
     * Replaced in each setUp so every test works on its own application.
     */
    private Application app;
    private Collector<ProgProbe.Report> collector;
    private TaskServer taskServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The API, the signal details and the task database are singletons: each test starts on its own application.
        ReflectionHelpers.setStaticField(DriveTestProvider.class, "instance", null);
        ProbeTestSupport.freshDatabase();
        // On a thread without a Looper, as the drive-test worker is: this may be the first touch of the class.
        final Exception[] failure = new Exception[1];
        Thread noLooper = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReflectionHelpers.setStaticField(GetSignalDetailsApiImpl.class, "instance", null);
                } catch (Exception | Error e) {
                    failure[0] = new Exception(e);
                }
            }
        });
        noLooper.start();
        // Joined before checking, so failure[0] holds the thread's final outcome.
        noLooper.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        ProbeTestSupport.giveImei(app);
        // The location permission lets the API read the fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4);
        here.setLongitude(-3.7);
        here.setAccuracy(5);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This last known fix is the latitude that result callbacks report, checked as 40.4 in the
        // first test.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Port 0 binds any free port; getPort returns the one bound.
        collector = new Collector<>(0, ProgProbe.Report.parser());
        // The task server hands out one task: a script that pings this machine once.
        ProgProbe.HeartbeatResponse tasks = ProgProbe.HeartbeatResponse.newBuilder().setRegistered(true)
                .setExecutionList(ProgProbe.ExecutionList.newBuilder().addExecution(ProgProbe.Execution.newBuilder()
                        .setExecutionId(77).setName("ping once").setPriority(1).setExecutionTimeout(30)
                        .setTestScript(ProgProbe.TestScript.newBuilder().setId(7).setName("ping")
                                .setCode("PingInstruction('127.0.0.1', 1, 5);")))).build();
        // Serves the registered response built above, with execution 77 running script 7.
        taskServer = new TaskServer(0, ProgProbe.Heartbeat.parser(), tasks);
        int closedPort;
        // A socket bound to a free port and closed at once leaves a port with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // commit writes synchronously, so the API reads these values when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DriveTestApiImpl.PREF_REPORT_HOST, "127.0.0.1").putInt(DriveTestApiImpl.PREF_REPORT_PORT, collector.getPort())
                .putString(DriveTestApiImpl.PREF_TASK_HOST, "127.0.0.1").putInt(DriveTestApiImpl.PREF_TASK_PORT, taskServer.getPort())
                .putString(DriveTestApiImpl.PREF_PING_HOST, "127.0.0.1")
                // The context samples that a running task sends go to a closed local port.
                .putString(Settings.PREF_SERVER_HOST, "127.0.0.1").putInt(Settings.PREF_SERVER_PORT, closedPort)
                .commit();
    }

    @After
    public void tearDown() throws Exception {
        // Stops any running round before the stubs close.
        DriveTestProvider.getApi(app).stopTests();
        // Later tests (of this class or others) start on their own application too.
        ReflectionHelpers.setStaticField(DriveTestProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(GetSignalDetailsApiImpl.class, "instance", null);
        // Null checks keep tearDown working when setUp failed before creating the stubs.
        if (collector != null) {
            collector.close();
        }
        if (taskServer != null) {
            taskServer.close();
        }
    }

    /**
     * Selects available tests by their testName. The assertion fails if a name is missing or
     * matches more than one test. TreeSet needs AvailableTest to be Comparable.
     */
    private static Set<DriveTestApi.AvailableTest> pick(DriveTestApi api, String... names) {
        Set<DriveTestApi.AvailableTest> picked = new TreeSet<>();
        for (DriveTestApi.AvailableTest test : api.getAvailableTests()) {
            for (String name : names) {
                if (test.testName.equals(name)) {
                    picked.add(test);
                }
            }
        }
        assertEquals(names.length, picked.size());
        return picked;
    }

    /**
     * Keys results by valueSimpleName; a later duplicate replaces the earlier one.
     */
    private static Map<String, ResultData> byName(List<ResultData> results) {
        Map<String, ResultData> map = new HashMap<>();
        for (ResultData r : results) {
            map.put(r.valueSimpleName, r);
        }
        return map;
    }

    /**
     * Blocking queues let the test thread poll with a timeout. Each result is stored as [name,
     * result list, success, latitude].
     */
    private static class Recorder implements DriveTestApi.DriveTestApiListener {
        final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<Integer> errors = new LinkedBlockingQueue<>();

        @Override
        public void onError(int errorCode, String message) {
            errors.add(errorCode);
        }

        @Override
        public void notifyResponseDataTest(double latitude, double longitude, long timestamp, DriveTestApi.AvailableTest testName, List<ResultData> result, boolean success) {
            results.add(new Object[]{testName.testName, result, success, latitude});
        }
    }

    @Test
    public void roundRunsTheServedTaskSignalAndPingUntilStopped() throws Exception {
        DriveTestApi api = DriveTestProvider.getApi(app);
        Recorder listener = new Recorder();
        // The returned session id is the one later round reports must carry.
        String sessionId = api.startTests(pick(api, "Signal Level Only", "Ping"), listener);

        Recorder second = new Recorder();
        api.startTests(pick(api, "Ping"), second);
        // A second start while a round runs is refused with error code 1 on its own listener.
        assertEquals(Integer.valueOf(1), second.errors.poll(1, TimeUnit.SECONDS));

        // The signal test listens to the telephony from the worker thread; a reading then arrives.
        ProbeTestSupport.reportGsmSignalOnceListened(app, -83);

        // The signal result is expected first, then the ping, each within 20 s.
        Object[] signal = listener.results.poll(20, TimeUnit.SECONDS);
        assertNotNull(signal);
        assertEquals("Signal Level Only", signal[0]);
        assertEquals(true, signal[2]);
        assertEquals(40.4, (double) signal[3], 1e-9);
        // -83 is the GSM reading simulated above.
        assertEquals(-83, byName((List<ResultData>) signal[1]).get("Signal Strength").numericValue.intValue());

        Object[] ping = listener.results.poll(20, TimeUnit.SECONDS);
        assertNotNull(ping);
        assertEquals("Ping", ping[0]);
        assertEquals(true, ping[2]);
        Map<String, ResultData> pingData = byName((List<ResultData>) ping[1]);
        // One packet to loopback is answered, so loss reads "0".
        assertEquals("0", pingData.get("Packet Loss [%]").stringValue);
        assertTrue(pingData.containsKey("Latency [ms]"));

        // The collector has the served task's begin, its ping and end, then the round's signal and ping.
        List<ProgProbe.Report> reports = collector.awaitCount(5, 10000);
        // Keyed by report name; a later report with the same name replaces the earlier one.
        Map<String, ProgProbe.Report> unsolicited = new HashMap<>();
        boolean begin = false, finished = false;
        for (ProgProbe.Report report : reports) {
            if (report.getType() == ProgProbe.Report.ReportType.UNSOLICITED) {
                unsolicited.put(report.getName(), report);
            }
            // |= over every report, so the arrival order of begin and end does not matter.
            begin |= report.getType() == ProgProbe.Report.ReportType.SCRIPT_BEGIN && report.getExecutionId() == 77;
            finished |= report.getType() == ProgProbe.Report.ReportType.SCRIPT_END && report.getExecutionId() == 77;
        }
        assertTrue(begin && finished);
        // The served task's instruction report carries its execution id 77.
        assertEquals(77, unsolicited.get("PingInstruction").getExecutionId());
        assertEquals(sessionId, unsolicited.get("Signal Strength").getSessionId());
        assertEquals(sessionId, unsolicited.get("ping").getSessionId());
        // Round reports carry the probe's IMEI in their uuid.
        assertEquals("356938035643809", unsolicited.get("ping").getUuid().getImei());

        // Stopped, the round leaves the single worker thread: a one-shot request queued after it runs.
        api.stopTests();
        final LinkedBlockingQueue<List<ResultData>> oneShot = new LinkedBlockingQueue<>();
        // A one-shot request runs its tests once and passes their results to the callback.
        api.requestTest(pick(api, "Ping"), api.newSessionId(), new Callback<List<ResultData>>() {
            @Override
            public void receive(List<ResultData> result) {
                oneShot.add(result);
            }
        });
        assertNotNull(oneShot.poll(30, TimeUnit.SECONDS));
        // One pass only.
        assertEquals(null, oneShot.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void aOneShotThatFailsWithoutAFixEndsAndAnUnresolvablePingReadsAsFullLoss() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known fix leaves the API with no location.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DriveTestApiImpl.PREF_PING_HOST, "no-such-host.invalid")
                .putString(IperfTest.PREF_IPERF_LOOKUP_URL, "http://127.0.0.1:" + closedPort).commit();
        DriveTestApi api = DriveTestProvider.getApi(app);
        // The result is ignored; the request only has to be queued ahead of the round.
        api.requestTest(pick(api, "Download (5 secs)", "Upload (5 secs)"), api.newSessionId(), new Callback<List<ResultData>>() {
            @Override
            public void receive(List<ResultData> result) {
            }
        });
        // Queued behind the one-shot request on the single worker thread: its pings are reported,
        // still without a fix, only once the one-shot request has ended.
        Recorder listener = new Recorder();
        api.startTests(pick(api, "Ping"), listener);
        boolean pinged = false;
        // Rechecks the collector every 100 ms for up to 20 s for a report named "ping".
        for (long end = System.currentTimeMillis() + 20000; !pinged && System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (ProgProbe.Report report : collector.getReceived()) {
                pinged |= "ping".equals(report.getName());
            }
        }
        assertTrue(pinged);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4);
        here.setLongitude(-3.7);
        // The fix is set again only after the round's first ping was reported; the listener result
        // is read after that.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Object[] ping = listener.results.poll(20, TimeUnit.SECONDS);
        assertNotNull(ping);
        // With no reply, success is false and loss reads "100".
        assertEquals(false, ping[2]);
        assertEquals("100", byName((List<ResultData>) ping[1]).get("Packet Loss [%]").stringValue);
    }

    /**
     * Needs an iperf3 executable on the PATH for both the server process and the client run
     * through IperfInstruction.
     */
    @Test
    public void requestedDownloadRunsIperfAgainstTheServerTheLookupNames() throws Exception {
        int iperfPort;
        try (ServerSocket s = new ServerSocket(0)) {
            iperfPort = s.getLocalPort();
        }
        // --forceflush makes the "listening" line arrive unbuffered; -B binds the server to
        // loopback only.
        Process iperfServer = new ProcessBuilder("iperf3", "-s", "--forceflush", "-B", "127.0.0.1", "-p", String.valueOf(iperfPort)).start();
        IperfLookup lookup = new IperfLookup(0, "127.0.0.1", iperfPort);
        // setProperty returns the previous value, which finally restores; meanwhile
        // IperfInstruction runs "iperf3" instead of the shipped binary.
        String iperfPath = System.setProperty(IperfInstruction.IPERF_PATH_PROPERTY, "iperf3");
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(IperfTest.PREF_IPERF_LOOKUP_URL, "http://127.0.0.1:" + lookup.getPort()).commit();
            // iperf3 says so once it listens.
            BufferedReader out = new BufferedReader(new InputStreamReader(iperfServer.getInputStream()));
            // Blocks until the server prints its "listening" line or its output ends.
            for (String line = out.readLine(); line != null && !line.contains("listening"); line = out.readLine()) {
            }
            DriveTestApi api = DriveTestProvider.getApi(app);
            final LinkedBlockingQueue<List<ResultData>> results = new LinkedBlockingQueue<>();
            api.requestTest(pick(api, "Download (5 secs)"), api.newSessionId(), new Callback<List<ResultData>>() {
                @Override
                public void receive(List<ResultData> result) {
                    results.add(result);
                }
            });
            List<ResultData> download = results.poll(40, TimeUnit.SECONDS);
            assertNotNull(download);
            ResultData speed = byName(download).get("DL Speed [Kbps]");
            assertNotNull(speed);
            // A completed download must report a positive speed.
            assertTrue(speed.numericValue.doubleValue() > 0);
            boolean reported = false;
            // Waits for up to four reports for 5 s and looks for one named "download".
            for (ProgProbe.Report report : collector.awaitCount(4, 5000)) {
                reported |= "download".equals(report.getName());
            }
            assertTrue(reported);
        } finally {
            // Clears or restores the property so other tests see its earlier state.
            if (iperfPath == null) {
                System.clearProperty(IperfInstruction.IPERF_PATH_PROPERTY);
            } else {
                System.setProperty(IperfInstruction.IPERF_PATH_PROPERTY, iperfPath);
            }
            lookup.close();
            iperfServer.destroy();
            // Waits up to 5 s for the destroyed server to exit.
            iperfServer.waitFor(5, TimeUnit.SECONDS);
        }
    }
}
