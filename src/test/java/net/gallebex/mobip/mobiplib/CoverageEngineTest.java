package net.gallebex.mobip.mobiplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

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
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Each test runs as a fresh process would: the probe keeps its telephony listener and its
        // database helper in statics that outlive Robolectric's per-test application.
        ReflectionHelpers.setStaticField(ServiceBoot.class, "sigLstnr", null);
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        if (inFront) activity.pause();
        ServiceBoot.goOffline();
        ServiceBoot.wakeUp();
        // The next test's worker only starts once this one has ended; cut its 10 s sleep short.
        Thread worker = findThread("OnlineModeUpdater");
        if (worker != null) {
            worker.interrupt();
            worker.join(5000);
        }
        if (collector != null) collector.close();
    }

    /** The activity starts, ServiceBoot runs the start command it was sent, then the activity comes to front. */
    private void startProbe(int port) throws Exception {
        Settings.setServerHost(app, "127.0.0.1");
        new Settings(app).setServerPort(app, port);
        activity = Robolectric.buildActivity(BaseActivity.class);
        activity.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        activity.create().start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceBoot.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(ServiceBoot.class, started).create().startCommand(0, 1);
        // goOnline only wakes a worker that already waits.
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
        assertEquals(15, sample.getSignalStrengthGsm()); // ASU of -83 dBm
        assertEquals(2, sample.getGsmBitErrorRate());
        assertTrue(sample.getOnlineModeId() > 0);
    }

    @Test
    public void sampleStoredWhileCollectorDownIsSentOnceItIsBack() throws Exception {
        int port;
        try (Collector<Probe.NetworkStateData> down = new Collector<>(0, Probe.NetworkStateData.parser())) {
            port = down.getPort();
        }
        startProbe(port);
        DbHelper db = DbHelper.getInstance(app);
        NetStateDataDBObject stored = awaitPending(db);

        collector = new Collector<>(port, Probe.NetworkStateData.parser());
        List<Probe.NetworkStateData> got = collector.awaitCount(2, 15000);

        assertTrue(got.contains(stored.getData()));
        for (int i = 0; i < 50 && !db.getPendingRegisters().isEmpty(); i++) Thread.sleep(100);
        assertTrue(db.getPendingRegisters().isEmpty());
    }

    @Test
    public void goOffLineStopsTheOnlineSampling() throws Exception {
        collector = new Collector<>(0, Probe.NetworkStateData.parser());
        startProbe(collector.getPort());
        assertFalse(collector.awaitCount(1, 15000).isEmpty());

        activity.pause();
        inFront = false;
        Thread.sleep(12000); // a sample already under way, or the offline worker's one, may still arrive
        int sent = collector.getReceived().size();
        Thread.sleep(11000);

        assertEquals(sent, collector.getReceived().size());
    }

    @Test
    public void startedByItsAlarmWithTheAppInTheBackgroundItSendsOfflineSamples() throws Exception {
        collector = new Collector<>(0, Probe.NetworkStateData.parser());
        Settings.setServerHost(app, "127.0.0.1");
        new Settings(app).setServerPort(app, collector.getPort());
        CoverageEngine.isInFront = false;
        new AlarmIntentReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(ServiceBoot.class, started).create().startCommand(0, 1);

        assertEquals(1, collector.awaitCount(1, 25000).size());
    }

    @Test
    public void wifiOnlyWithoutWifiSendsNothing() throws Exception {
        collector = new Collector<>(0, Probe.NetworkStateData.parser());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Settings.PREF_WIFI_ONLY, true).commit();
        startProbe(collector.getPort());

        awaitPending(DbHelper.getInstance(app));

        assertTrue(collector.getReceived().isEmpty());
    }

    private static NetStateDataDBObject awaitPending(DbHelper db) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            List<NetStateDataDBObject> pending = db.getPendingRegisters();
            if (!pending.isEmpty()) return pending.get(0);
            Thread.sleep(100);
        }
        fail("no sample was stored");
        return null;
    }

    private static Thread findThread(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(name) && t.isAlive()) return t;
        }
        return null;
    }
}
