/*
 * Robolectric tests of the MobiprobeCE library against a local report server that Prefs points at,
 * with call-log and SMS permissions granted and FakeProvider registered under the call_log and sms
 * authorities. Tests feed the trackers by inserting provider rows and setting signal strength.
 * They then fire the scheduled report alarm, which fireReportAlarm turns into a BackgroundService
 * start, and parse what the server received as NetworkStateData messages. Other tests cover
 * reports kept in DbReports after a failed or unanswered send, the battery threshold, the
 * drive-test alarm interval and value listeners over a bound MainService. waitFor polls in real
 * time because sending happens on worker threads.
 */
package net.gallebex.mobiprobecarriereditionapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;
import net.gallebex.mobiprobecarriereditionapi.db.DbReports;
import net.gallebex.mobiprobecarriereditionapi.protobuff.MobiprobeCE.NetworkStateData;
import net.gallebex.stubs.reportserver.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MobiprobeCETest {

    /**
     * insertCall writes here, and the FakeProvider registered under "call_log" answers.
     */
    private static final Uri CALLS = Uri.parse("content://call_log/calls");
    /**
     * Inserts here reach the FakeProvider registered under the "sms" authority.
     */
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    private Application app;
    private ReportServer server;

    /** Call log and SMS inbox: rows newest first, each insert notifies the observers. */
    public static class FakeProvider extends ContentProvider {
        /**
         * Newest row at index 0, because insert adds at the front; each registered provider keeps
         * its own list.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the newest row's keys, so later rows are read with those keys; an
            // empty provider answers with a lone _id column and no rows. Projection, selection and
            // order are ignored, so every query gets all rows, newest first.
            String[] columns = rows.isEmpty() ? new String[] {"_id"} : rows.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                Object[] values = new Object[columns.length];
                // ContentValues.get returns null for a key a row lacks, so such a cell is null in
                // the cursor.
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // _id is the row count before the insert plus one, so ids run 1, 2, 3; the returned
            // URI uses the new size, which equals that id.
            values.put("_id", rows.size() + 1);
            rows.add(0, values);
            // This notification lets the library's content observers react, which the waitFor
            // checks after each insert rely on.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started on port 0 and then asked for the port it got, which Prefs stores as the report
        // target.
        server = new ReportServer(0).start();
        Prefs.setReportServer(app, "127.0.0.1", server.getPort());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS);
        // One FakeProvider per authority, so call-log and SMS queries reach separate row lists.
        Robolectric.buildContentProvider(FakeProvider.class).create("call_log");
        Robolectric.buildContentProvider(FakeProvider.class).create("sms");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs the service that the scheduled report alarm starts (its worker thread sends). */
    private void fireReportAlarm() throws Exception {
        // Waits in real time for a scheduled alarm; getNextScheduledAlarm removes it from the
        // shadow's list, so the next call needs a newly scheduled one.
        waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
        // The saved intent must target BackgroundService; it is created and started by hand with
        // flags 0 and start id 1.
        Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time, checked every 20 ms; the main looper is not idled, so anything
        // awaited must happen off it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Every call uses the same number and type 2, which is OUTGOING_TYPE in the call log; date is
     * in milliseconds and duration in seconds.
     */
    private void insertCall(long date, long durationSeconds) {
        ContentValues call = new ContentValues();
        call.put("number", "5550100");
        call.put("date", date);
        call.put("type", 2);
        call.put("duration", durationSeconds);
        app.getContentResolver().insert(CALLS, call);
    }

    private int pendingReports() {
        return DbReports.getPendingReports(MobiprobeApi.getDbHelper().getDB(), null).size();
    }

    @Test
    public void reportCarriesWhatTheTrackersStored() throws Exception {
        // Both thresholds are set to 30000 before init, so the 5-second call below counts as short
        // and the repeat 10000 ms later as a retry.
        MobiprobeCE.setShortCallLength(app, 30000);
        MobiprobeCE.setRetryCallLength(app, 30000);
        // The pattern is named "Missed"; (?iu) makes it case-insensitive and Unicode-aware, so
        // "You have 3 missed calls" matches despite the capital Y.
        MobiprobeCE.setSmsRegex(app, "Missed", "(?iu)you have \\d+ missed calls");
        MobiprobeCE.init(app, false);
        // Robolectric only records the service start, so the test builds LongRunningService and
        // starts it with that intent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LongRunningService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LongRunningService.class, started).create().startCommand(0, 1);
        final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        waitFor(() -> shadowOf(tm).getListener() != null
                && !shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());

        // Both calls and the SMS are dated a minute in the past, with the second call 10000 ms
        // after the first.
        long t0 = System.currentTimeMillis() - 60000;
        insertCall(t0, 5);           // short outgoing call
        waitFor(() -> ListenablePreferences.getOutgoingShortCallCount(app) == 1);
        insertCall(t0 + 10000, 90);  // same number again within the retry threshold
        waitFor(() -> ListenablePreferences.getOutgoingCallRetryCount(app) == 1);
        ContentValues sms = new ContentValues();
        sms.put("body", "You have 3 missed calls");
        sms.put("protocol", 0);
        sms.put("date", t0);
        app.getContentResolver().insert(SMS_INBOX, sms);
        waitFor(() -> ListenablePreferences.loadSmsCountList(app).containsKey("Missed"));
        // An LTE RSSI stands for the signal; the phone gives it in dBm.
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 3, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(-70, -100, -10, 10, 15, 0), new CellSignalStrengthNr()));
        // The stored value is the LTE argument -70, not the GSM -73.
        assertEquals(-70, ListenablePreferences.getSignalStrength(app));
        // An empty LTE part leaves only GSM values, which the report check further down relies on.
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 3, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));

        fireReportAlarm();
        // Waits up to 10000 ms for a report; null fails the next assertion.
        byte[] bytes = server.takeReport(10000);
        assertNotNull(bytes);
        NetworkStateData report = NetworkStateData.parseFrom(bytes);
        assertEquals(1, report.getCallInfo().getOutgoingShortCallCount());
        assertEquals(1, report.getCallInfo().getOutgoingCallRetryCount());
        // The SMS info is a JSON string counting matches per pattern name, here one for "Missed".
        assertEquals("{\"Missed\":1}", report.getSmsInfo().getSmsInfo());
        // The GSM value stands where the phone reports no LTE value.
        assertEquals(-73, report.getLastKnownCellInfo().getSignalStrength());
        // The bit error rate 3 is the second argument given to the GSM strength.
        assertEquals(3, report.getGsmInfo().getGsmBitErrorRate());
        assertTrue(report.getGsmInfo().hasIsGsm());
        // sent, so the counters start again
        waitFor(() -> ListenablePreferences.getOutgoingShortCallCount(app) == 0);
    }

    @Test
    public void failedReportIsKeptAndResentAfterTheNextSuccess() throws Exception {
        // A port that was bound and then closed has nothing listening, so the first send fails.
        ServerSocket closed = new ServerSocket(0);
        Prefs.setReportServer(app, "127.0.0.1", closed.getLocalPort());
        closed.close();
        MobiprobeCE.init(app, false);
        fireReportAlarm();
        // Waits for the API instance and for the failed report in the pending table.
        waitFor(() -> MobiprobeApi.getInstance() != null && pendingReports() == 1);

        Prefs.setReportServer(app, "127.0.0.1", server.getPort());
        fireReportAlarm();
        // After the next success two reports arrive: first the fresh one, then the kept one.
        NetworkStateData fresh = NetworkStateData.parseFrom(server.takeReport(10000));
        NetworkStateData kept = NetworkStateData.parseFrom(server.takeReport(10000));
        // The kept report's generation time must equal the fresh one's last-report time; e.g. a
        // report kept at 1000 and a fresh one at 1500 gives lastReportTimestamp 1000.
        assertTrue(kept.getGenTimestamp() <= fresh.getGenTimestamp());
        assertEquals(kept.getGenTimestamp(), fresh.getLastReportTimestamp());
        waitFor(() -> pendingReports() == 0);
    }

    @Test
    public void reportLeftUnansweredIsKept() throws Exception {
        ServerSocket silent = new ServerSocket(0);
        // Accepts one connection, reads one delimited report and closes without answering;
        // exceptions are ignored because the assertions below decide.
        new Thread(() -> {
            try (Socket socket = silent.accept()) {
                NetworkStateData.parseDelimitedFrom(socket.getInputStream());
            } catch (IOException e) {
                // the test fails on its own checks
            }
        }).start();
        Prefs.setReportServer(app, "127.0.0.1", silent.getLocalPort());
        // One short call is preset so that its reset to 0 shows the send attempt has finished.
        ListenablePreferences.setOutgoingShortCallCount(app, 1);
        MobiprobeCE.init(app, false);
        fireReportAlarm();
        // closed without an answer: not sent, so kept, and the counters start again
        waitFor(() -> ListenablePreferences.getOutgoingShortCallCount(app) == 0);
        assertEquals(1, pendingReports());
        silent.close();
    }

    @Test
    public void belowTheBatteryThresholdNothingIsReported() throws Exception {
        // Sticky broadcast at level 10 of scale 100, i.e. 10 %, below the threshold of 15 set
        // next; being sticky, it can be read without a registered receiver.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 10);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        MobiprobeCE.setBatteryLevelThreshold(app, 15);
        MobiprobeCE.init(app, false);
        fireReportAlarm();
        // No report within 1500 ms, yet another alarm must be scheduled, so skipping a report
        // keeps the schedule going.
        assertNull(server.takeReport(1500));
        assertNotNull("next alarm scheduled", alarms().peekNextScheduledAlarm());
    }

    @Test
    public void driveTestIntervalAppliesWhileEnabled() {
        Prefs.toggleDriveTest(app, true);
        MobiprobeCE.startEngine(app);
        // Trigger time minus elapsedRealtime must equal the drive-test interval exactly, which
        // holds because Robolectric's clock does not move between scheduling and the check.
        assertEquals(Prefs.getDriveTestReportsInterval(app),
                alarms().peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
        Prefs.toggleDriveTest(app, false);
        MobiprobeCE.startEngine(app);
        // Starting again with drive test off must leave a single alarm, at the regular interval.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(Prefs.getReportsInterval(app),
                alarms().peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
        MobiprobeCE.stopEngine(app);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void listenValueCallsBackOnChange() {
        // The service's binder is handed to the shadow so that the bindService done by init(app,
        // true) connects to it.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(new Intent()));
        MobiprobeCE.init(app, true);
        // Delivers the connection callback posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> heard = new ArrayList<>();
        // The listener is keyed by a preference name; setting -77 must call it back once with
        // "-77" after the looper runs.
        MobiprobeCE.listenValue(app, "KEY_SIGNAL_STRENGTH", heard::add);
        ListenablePreferences.setSignalStrength(app, -77);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[-77]", heard.toString());
        // shut down and started again, it binds the service again
        MobiprobeCE.shutdown(app);
        MobiprobeCE.init(app, true);
        // Exactly one bound connection after the second init means shutdown released the first
        // binding.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
