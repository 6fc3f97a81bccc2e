/*
 * Robolectric integration tests that run the real probe threads against a local Collector and wait
 * on wall-clock time. setUp grants permissions, fakes an active mobile connection and resets
 * ServiceBoot and DbHelper statics. Each test then starts the activity and service by hand, or
 * only the service, and polls thread states, thread names or stack frames until workers reach a
 * known point. tearDown reverses this: it releases the workers from their waits and joins them, so
 * the next test's workers can take over.
 */
package net.gallebex.mobip.mobiplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.gallebex.mobip.mobiplib.storage.DbHelper;
import net.gallebex.mobip.mobiplib.storage.NetStateDataDBObject;
import net.gallebex.mobip.probe.protobuf.Probe;
import net.gallebex.stubs.collector.Collector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The probe as BaseActivity joins it: CoverageEngine starts ServiceBoot, goes online on resume
 * and offline on pause; ServiceBoot's online worker samples every 10 s and SendInfoTask sends
 * each sample to the collector that Settings names.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverageEngineTest {

    private Application app;
    private ActivityController<BaseActivity> activity;
    private ServiceController<ServiceBoot> service;
    private Collector<Probe.NetworkStateData> collector;
    /**
     * True only while the activity is resumed, so tearDown pauses it only when that is needed.
     */
    private boolean inFront;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A device has an ANDROID_ID, which the samples carry as their device id.
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The phone is on mobile data, without Wi-Fi.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so the field is written directly.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Each test runs as a fresh process would: the probe keeps its telephony listener and its
        // database helper in statics that outlive Robolectric's per-test application.
        ReflectionHelpers.setStaticField(ServiceBoot.class, "sigLstnr", null);
        // Reset with sigLstnr, so no listener or API client is carried over from an earlier test's
        // application.
        ReflectionHelpers.setStaticField(ServiceBoot.class, "mGoogleApiClient", null);
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the service and pauses the activity before going offline and waking, so no new
        // online round begins after the wake.
        if (service != null) service.destroy();
        if (inFront) activity.pause();
        ServiceBoot.goOffline();
        ServiceBoot.wakeUp();
        // The next test's worker only starts once this one has ended; cut its 10 s sleep short.
        Thread worker = findThread("OnlineModeUpdater");
        if (worker != null) {
            worker.interrupt();
            // Bounded at 5 s, so a worker that never ends cannot hang the whole run.
            worker.join(5000);
        }
        // The next test's offline worker takes the main lock only once this one's has ended: wake
        // it (and any older one) from the long sleep, which it may reach only after its sample.
        Thread main = ReflectionHelpers.getStaticField(ServiceBoot.class, "lastThread");
        // Wakes again on each pass, up to 200 passes of 100 ms, because one wakeUp may fire before
        // the worker has reached its wait.
        for (int i = 0; main != null && main.isAlive() && i < 200; i++) {
            ServiceBoot.wakeUp();
            main.join(100);
        }
        // Closed only after the workers have been stopped.
        if (collector != null) collector.close();
    }

    /** A collector on a free port, which the probe's settings point at. */
    private void startCollector() throws Exception {
        // Port 0 binds any free port; getPort returns the one actually bound.
        collector = new Collector<>(0, Probe.NetworkStateData.parser());
        // Points the probe at loopback, so the samples go to this in-process collector.
        Settings.setServerHost(app, "127.0.0.1");
        new Settings(app).setServerPort(app, collector.getPort());
    }

    /** ServiceBoot runs a start command with the app in the background; returns its offline worker. */
    private Thread startInBackground() {
        // Cleared before the start command, so ServiceBoot sees the app as being in the
        // background.
        CoverageEngine.isInFront = false;
        service = Robolectric.buildService(ServiceBoot.class, new Intent(app, ServiceBoot.class)).create().startCommand(0, 1);
        // Read right after startCommand, so it names the worker that this command started.
        return ReflectionHelpers.getStaticField(ServiceBoot.class, "lastThread");
    }

    /** The activity starts, ServiceBoot runs the start command it was sent, then the activity comes to front. */
    private void startProbe(int port) throws Exception {
        Settings.setServerHost(app, "127.0.0.1");
        new Settings(app).setServerPort(app, port);
        activity = Robolectric.buildActivity(BaseActivity.class);
        activity.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        activity.create().start();
        // Robolectric records the service start sent by the activity but does not run it; the test
        // checks its target and runs it itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceBoot.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(ServiceBoot.class, started).create().startCommand(0, 1);
        // The online worker waits before the app comes to front.
        for (int i = 0; ; i++) {
            Thread worker = findThread("OnlineModeUpdater");
            if (worker != null && worker.getState() == Thread.State.WAITING) break;
            if (i == 400) fail("the online worker never waits");
            Thread.sleep(50);
        }
        activity.resume();
        inFront = true;
    }

    @Test
    public void onlineSamplesReachTheCollectorWithSignalAndCell() throws Exception {
        collector = new Collector<>(0, Probe.NetworkStateData.parser());
        startProbe(collector.getPort());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // One GSM cell strength with RSSI -83 dBm and bit error rate 2.
        SignalStrength signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).setBer(2).build())).build();
        shadowOf(tm).setSignalStrength(signal);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4321, 98765);
        shadowOf(tm).setCellLocation(cell);

        // The offline worker, started before the app came to front, may send its sample too.
        List<Probe.NetworkStateData> got = collector.awaitCount(1, 15000);

        assertFalse(got.isEmpty());
        Probe.NetworkStateData sample = got.get(0);
        assertEquals(98765, sample.getCellId());
        assertEquals(4321, sample.getLocationAreaCode());
        // ASU = (dBm + 113) / 2 = (-83 + 113) / 2 = 15.
        assertEquals(15, sample.getSignalStrengthGsm()); // ASU of -83 dBm
        assertEquals(2, sample.getGsmBitErrorRate());
        assertTrue(sample.getOnlineModeId() > 0);
    }

    @Test
    public void sampleStoredWhileCollectorDownIsSentOnceItIsBack() throws Exception {
        // The try block binds a collector and closes it again, leaving a port number with nothing
        // listening on it.
        int port;
        try (Collector<Probe.NetworkStateData> down = new Collector<>(0, Probe.NetworkStateData.parser())) {
            port = down.getPort();
        }
        startProbe(port);
        DbHelper db = DbHelper.getInstance(app);
        // The send to the closed port fails, and the sample is kept as a pending register.
        NetStateDataDBObject stored = awaitPending(db);

        // Binds the same port the settings already name, so no settings change is needed.
        collector = new Collector<>(port, Probe.NetworkStateData.parser());
        // Waits for two arrivals; the stored sample, once resent, must be among them.
        List<Probe.NetworkStateData> got = collector.awaitCount(2, 15000);

        assertTrue(got.contains(stored.getData()));
        // Deleting a pending register may lag behind its delivery, so the test polls for up to 5 s
        // (50 × 100 ms).
        for (int i = 0; i < 50 && !db.getPendingRegisters().isEmpty(); i++) Thread.sleep(100);
        assertTrue(db.getPendingRegisters().isEmpty());
    }

    @Test
    public void goOffLineStopsTheOnlineSampling() throws Exception {
        collector = new Collector<>(0, Probe.NetworkStateData.parser());
        startProbe(collector.getPort());
        // First proves that online sampling delivers, so the silence checked later is caused by
        // the pause.
        assertFalse(collector.awaitCount(1, 15000).isEmpty());

        activity.pause();
        inFront = false;
        // The grace period is longer than the 10 s sampling interval, so late sends finish before
        // the count is taken.
        Thread.sleep(12000); // a sample already under way, or the offline worker's one, may still arrive
        int sent = collector.getReceived().size();
        // An 11 s window is longer than one 10 s interval, so a still-running online worker would
        // add a sample.
        Thread.sleep(11000);

        assertEquals(sent, collector.getReceived().size());
    }

    @Test
    public void startedByItsAlarmWithTheAppInTheBackgroundItSendsOfflineSamples() throws Exception {
        startCollector();
        CoverageEngine.isInFront = false;
        // The receiver only asks for the service to start; the test then runs that recorded start
        // itself.
        new AlarmIntentReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(ServiceBoot.class, started).create().startCommand(0, 1);

        // The longer 25 s limit leaves time for the offline worker's round; exactly one sample is
        // expected.
        assertEquals(1, collector.awaitCount(1, 25000).size());
    }

    @Test
    public void wifiOnlyWithoutWifiSendsNothing() throws Exception {
        collector = new Collector<>(0, Probe.NetworkStateData.parser());
        // commit writes the preference synchronously, so it is set before the probe starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Settings.PREF_WIFI_ONLY, true).commit();
        startProbe(collector.getPort());

        // The sample is taken but held locally as pending, because the mobile-only connection is
        // not Wi-Fi.
        awaitPending(DbHelper.getInstance(app));

        assertTrue(collector.getReceived().isEmpty());
    }

    @Test
    public void startedWithTheAppInFrontItSendsOnlineSamples() throws Exception {
        startCollector();
        activity = Robolectric.buildActivity(BaseActivity.class);
        activity.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        // Resumed before the service runs, so the start command finds the app already in front.
        activity.create().start().resume();
        inFront = true;
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(ServiceBoot.class, started).create().startCommand(0, 1);

        List<Probe.NetworkStateData> got = collector.awaitCount(1, 15000);

        assertFalse(got.isEmpty());
        assertTrue(got.get(0).getOnlineModeId() > 0);
    }

    @Test
    public void destroyingTheServiceEndsItsWaitingOnlineWorker() throws Exception {
        collector = new Collector<>(0, Probe.NetworkStateData.parser());
        startProbe(collector.getPort());
        activity.pause();
        inFront = false;
        // After the pause, the online worker is expected to go back to waiting.
        Thread worker = ReflectionHelpers.getStaticField(ServiceBoot.class, "lastOnlineThread");
        // Waits up to 15 s (300 × 50 ms) for the worker to block, so destroy meets it while it is
        // waiting.
        for (int i = 0; i < 300 && worker.getState() != Thread.State.WAITING; i++) Thread.sleep(50);

        service.destroy();
        service = null;
        // A bounded join; only destroy is left to end the worker.
        worker.join(5000);

        assertFalse(worker.isAlive());
    }

    @Test
    public void switchedToIntensiveModeTheNextStartCommandRunsTheIntensiveWorker() throws Exception {
        startCollector();
        Thread offline = startInBackground();
        // The offline worker is parked between rounds before the mode changes.
        awaitLongSleep(offline);

        Settings.setSelectedMode(CoverageEngine.APP_MOBIPROBE, app);
        // Wakes it for up to 10 s until it exits, since the mode it checks is no longer the
        // offline one.
        for (int i = 0; i < 100 && offline.isAlive(); i++) {
            ServiceBoot.wakeUp();
            offline.join(100);
        }
        // A second start command (startId 2) issued under the intensive mode.
        service.startCommand(0, 2);
        // Names the worker begun by that second command.
        Thread holder = ReflectionHelpers.getStaticField(ServiceBoot.class, "lastThread");

        // Back to the offline mode: the intensive worker ends at its next round.
        Settings.setSelectedMode(CoverageEngine.APP_THECOVERAGEPROJECT, app);
        if (CoverageEngine.appContext == null) CoverageEngine.appContext = app;
        ServiceBoot.wakeUp();
        holder.join(5000);
        // The thread's name shows that the intensive worker was the one started.
        assertEquals("IntensiveModeUpdater", holder.getName());
    }

    @Test
    public void theLocationThreadEndsOnceTheOfflineRoundStopsItsRequests() throws Exception {
        startCollector();
        // A snapshot taken first, so threads left over from earlier tests are not counted as this
        // test's.
        List<Thread> before = findThreads("LocationRequestStarter");
        Thread offline = startInBackground();
        // The offline round's client connects on the main thread, which starts the location thread.
        for (int i = 0; i < 100 && findThreads("LocationRequestStarter").size() == before.size(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(findThreads("LocationRequestStarter").size() > before.size());

        // Online mode turns on during this offline sample, so its requests are kept; the next
        // offline round takes them over and stops them.
        ServiceBoot.goOnline();
        // Lets the round that saw online mode finish and park, keeping its requests.
        awaitLongSleep(offline);
        ServiceBoot.goOffline();
        ServiceBoot.wakeUp();
        // Waits for the worker to leave its wait, which marks the start of the next round, and
        // then waits for it to park again at the end of that round.
        for (int i = 0; i < 100 && inLongSleep(offline); i++) Thread.sleep(50);
        awaitLongSleep(offline);

        List<Thread> left = findThreads("LocationRequestStarter");
        // Keeps only the location threads this test created.
        left.removeAll(before);
        for (Thread t : left) t.join(2000);
        for (Thread t : left) assertFalse(t.isAlive());
    }

    @Test
    public void theLocationManagerPathKeepsItsBestFixAndDropsAnOlderOne() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).get();
        // An inner-class instance, built on a CoverageEngine made from a plain activity.
        CoverageEngine.LocationUpdater updater = new CoverageEngine(act).new LocationUpdater();
        Location fresh = new Location(LocationManager.GPS_PROVIDER);
        fresh.setTime(System.currentTimeMillis());
        fresh.setAccuracy(10);
        Location stale = new Location(LocationManager.GPS_PROVIDER);
        // Ten minutes older than the fresh fix, with the same accuracy, so only the age differs
        // between them.
        stale.setTime(fresh.getTime() - 10 * 60 * 1000);
        stale.setAccuracy(10);

        updater.onLocationChanged(fresh);
        updater.onLocationChanged(stale);

        // The same object remains, so the older fix did not replace the newer one.
        assertSame(fresh, ServiceBoot.getLastLocation());
    }

    @Test
    public void withLocationOffThePromptOpensTheLocationSettings() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location off, resuming BaseActivity should show the prompt.
        shadowOf(lm).setLocationEnabled(false);
        activity = Robolectric.buildActivity(BaseActivity.class);
        activity.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        activity.create().start().resume();
        inFront = true;

        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posts to the main thread before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.getAction());
    }

    /**
     * Polls every 100 ms for up to 150 passes (15 s) and returns the first pending register; fail
     * throws, so the final return is never reached.
     */
    private static NetStateDataDBObject awaitPending(DbHelper db) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            List<NetStateDataDBObject> pending = db.getPendingRegisters();
            if (!pending.isEmpty()) return pending.get(0);
            Thread.sleep(100);
        }
        fail("no sample was stored");
        return null;
    }

    /** Waits for the offline worker's long wait between rounds, running main-thread callbacks meanwhile. */
    private static void awaitLongSleep(Thread offline) throws InterruptedException {
        // Gives up after 600 passes of 50 ms (30 s); idling the main looper lets the worker's
        // main-thread callbacks run.
        for (int i = 0; !inLongSleep(offline); i++) {
            if (i == 600) fail("the offline worker never reaches its long sleep");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Reads one stack snapshot and counts any frame inside an Object.wait method as the long
     * sleep; the result can be stale as soon as it is returned.
     */
    private static boolean inLongSleep(Thread t) {
        for (StackTraceElement frame : t.getStackTrace()) {
            if (frame.getClassName().equals("java.lang.Object") && frame.getMethodName().startsWith("wait")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches live threads by exact name; getAllStackTraces supplies every live thread.
     */
    private static List<Thread> findThreads(String name) {
        List<Thread> found = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(name) && t.isAlive()) found.add(t);
        }
        return found;
    }

    /**
     * Returns any single match, since the set's order is unspecified, or null when none is found.
     */
    private static Thread findThread(String name) {
        List<Thread> found = findThreads(name);
        return found.isEmpty() ? null : found.get(0);
    }
}
