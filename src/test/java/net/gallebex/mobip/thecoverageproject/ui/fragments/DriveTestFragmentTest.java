/*
 * Robolectric tests of the drive-test screen inside BaseActivity, covering a session's start, its
 * results, and each way it stops. setUp clears two static singletons, interrupts leftover updater
 * threads, grants location permissions, writes location mode on, then builds the activity and
 * opens the drive-test entry. Most tests call startSession, which seeds signal and cell
 * preferences, taps the FAB, accepts the battery dialog and builds NotificationService from the
 * start intent the screen recorded. sendSample plays results into the screen as local broadcasts,
 * rows reads the result list back as name=value text, and assertSessionOn checks two preferences
 * and ServiceBoot's static online flag together.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.driveTest.DriveTestApi;
import net.gallebex.mobip.carrieredition.driveTest.DriveTestApiImpl;
import net.gallebex.mobip.carrieredition.driveTest.DriveTestProvider;
import net.gallebex.mobip.carrieredition.globals.GetSignalDetailsApiImpl;
import net.gallebex.mobip.mobiplib.ServiceBoot;
import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.enums.ColorType;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.model.ModelConfigureTests;
import net.gallebex.mobip.thecoverageproject.model.ModelDriveTest;
import net.gallebex.mobip.thecoverageproject.model.ModelDriveTestResult;
import net.gallebex.mobip.thecoverageproject.notification.NotificationHandler;
import net.gallebex.mobip.thecoverageproject.notification.NotificationService;
import net.gallebex.mobip.thecoverageproject.receiver.ReceiverManager;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;
import net.gallebex.progprobe.ProbeTestSupport;
import net.gallebex.protobuff.ProgProbe;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drive-test screen driven from the dashboard: start, results, and the three ways to stop.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTestFragmentTest {

    private Application app;
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;
    /**
     * Set by startedService to the controller of the last service it built; the engine test later
     * uses it to destroy that service after the stop tap.
     */
    private ServiceController<NotificationService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Singletons that keep the first test's context.
        ReflectionHelpers.setStaticField(NotificationHandler.class, "nHandler", null);
        ReflectionHelpers.setStaticField(ReceiverManager.class, "receiverManager", null);
        // Dashboards that earlier tests left resumed have CoverageEngine's 20 s goOnline timers
        // pending; they would put the probe online in the middle of this test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matching is by exact thread name, and interrupt only signals the thread; it does not
            // wait for the thread to end.
            if (thread.getName().equals("StatusTabUpdater")) {
                thread.interrupt();
            }
        }
        // Granted before the activity is built; the no-permission test denies them again and
        // reopens the screen itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TcpPrefs.setWelcomeShown(app, true);
        // No broadcast here, since no activity exists yet to receive it; only the setting is
        // written.
        setGps(true, false);
        // setup() takes the activity through create, start, resume and visible, so clicks on its
        // views are handled.
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tv_menu_drive_test).performClick();
        // Runs the fragment transaction posted by the menu click, so fragment() finds the
        // drive-test screen afterwards.
        idle();
    }

    @After
    public void tearDown() {
        // Stops any running drive-test work through the same API the engine test uses, including
        // when a test failed mid-session.
        DriveTestProvider.getApi(app).stopTests();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward; delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setGps(boolean on, boolean broadcast) {
        // Writes the location mode only, with high accuracy standing for on; when broadcast is
        // true it also sends PROVIDERS_CHANGED_ACTION and idles, so registered receivers react
        // before the method returns.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        if (broadcast) {
            app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            idle();
        }
    }

    private DriveTestFragment fragment() {
        // The cast throws ClassCastException if another screen occupies the container, as it does
        // after the signal-level tap.
        return (DriveTestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** Taps the FAB and accepts the battery dialog; returns the service that the screen started, running. */
    private NotificationService startSession() {
        // Seeded before the tap, so the first rows read Signal Strength, LAC 4321, Cell Id 98765
        // and LTE without any sample being sent.
        ListenablePreferences.setSignalStrength(app, -95);
        ListenablePreferences.setLastKnownLac(app, 4321);
        ListenablePreferences.setLastKnownCid(app, 98765);
        ListenablePreferences.setLastKnownTechnology(app, "LTE");
        fragment().getView().findViewById(R.id.fab_run_test).performClick();
        // The latest dialog must be the battery prompt; if the tap showed none, this is null and
        // the next line throws.
        Dialog battery = ShadowDialog.getLatestDialog();
        battery.findViewById(R.id.tv_dialog_ok).performClick();
        idle();
        // The screen only asks the application to start the service; Robolectric records that
        // request, and startedService must replay it to get a running instance.
        return startedService();
    }

    private NotificationService startedService() {
        Intent started = nextOf(true);
        // Built from the recorded intent so the service sees the screen's own extras; startCommand
        // passes flags 0 and start id 1.
        service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        return service.get();
    }

    /** The next NotificationService start (or stop), skipping the coverage engine's ServiceBoot. */
    private Intent nextOf(boolean started) {
        Intent intent;
        // Each call consumes recorded intents from the queue, discarding any for other services
        // such as ServiceBoot, and returns null once the queue runs dry.
        do {
            intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        } while (intent != null && !NotificationService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private void assertSessionOn(boolean on) {
        assertEquals(on, Prefs.isDriveTestEnabled(app));
        assertEquals(on, ListenablePreferences.getDriveTestId(app) != null);
        // Read by reflection, and the cast unboxes the value, so a null field would throw rather
        // than fail the assertion.
        assertEquals(on, (boolean) ReflectionHelpers.<Boolean>getStaticField(ServiceBoot.class, "isInOnlineMode"));
    }

    private void assertServiceStopped() {
        // Passes only if a stop request for NotificationService was recorded since the last stop
        // was consumed.
        assertNotNull(nextOf(false));
    }

    @Test
    public void sessionShowsMeasurementsAndStopsOnFab() {
        NotificationService service = startSession();

        String sessionId = TcpPrefs.getDriveTestSessionId(app);
        assertFalse(sessionId.isEmpty());
        assertEquals(sessionId, ListenablePreferences.getDriveTestId(app));
        assertSessionOn(true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The session must leave at least one alarm scheduled with the AlarmManager.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // The service must have been brought to the foreground with the drive-test notification
        // id.
        assertEquals(AppConstant.DRIVE_TEST_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());

        // A new fix and signal, as the cell tracker stores them; its other values are already there.
        ListenablePreferences.setLocationLatitude(app, 48.8566);
        ListenablePreferences.setLocationLongitude(app, 2.3522);
        ListenablePreferences.setSignalStrength(app, -87);
        // Lets the screen's preference listeners run and redraw before the map and list are read.
        idle();

        SupportMapFragment map = (SupportMapFragment) fragment().getChildFragmentManager().findFragmentById(R.id.map_fragment_user_location);
        boolean atLocation = false;
        for (Marker marker : map.getMap().getMarkers()) {
            // Compared within 1e-6 degrees, because the position goes through double arithmetic on
            // the way to the marker.
            atLocation |= Math.abs(marker.getPosition().latitude - 48.8566) < 1e-6
                    && Math.abs(marker.getPosition().longitude - 2.3522) < 1e-6;
        }
        assertTrue(atLocation);

        // The rows keep the seeded order, and Signal Strength shows the new -87 instead of the
        // seeded -95.
        assertEquals("Signal Strength=-87;LAC=4321;Cell Id=98765;Technology=LTE;", rows());
        // Results that match rows update them; the others are added, once.
        sendSample("LAC=4321", "Latency [ms]=20");
        // LAC matched an existing row and kept its value; Latency had no row, so it was appended
        // at the end.
        assertEquals("Signal Strength=-87;LAC=4321;Cell Id=98765;Technology=LTE;Latency [ms]=20;", rows());
        sendSample("Signal Strength=-87", "LAC=4321", "Cell Id=98765", "Latency [ms]=21", "Jitter [mdev]=2", "Packet Loss [%]=0");
        // Latency is updated in place from 20 to 21, Jitter and Packet Loss are appended, and
        // Technology stays although this sample lacks it.
        assertEquals("Signal Strength=-87;LAC=4321;Cell Id=98765;Technology=LTE;Latency [ms]=21;Jitter [mdev]=2;Packet Loss [%]=0;", rows());

        // The second tap on the same FAB ends the session; no dialog is involved this time.
        fragment().getView().findViewById(R.id.fab_run_test).performClick();
        idle();
        assertSessionOn(false);
        assertServiceStopped();
    }

    /** Sends a sample at the last fix as the service does, with a whole-number row for each name=value. */
    private void sendSample(String... rows) {
        ModelDriveTest sample = new ModelDriveTest();
        sample.setLatitude(48.8566);
        sample.setLongitude(2.3522);
        sample.setMarkerColor(ColorType.DARKGREEN);
        ArrayList<ModelDriveTestResult> results = new ArrayList<>();
        for (String row : rows) {
            // For "Latency [ms]=20" this gives the name "Latency [ms]" and the text "20", which
            // becomes BigDecimal 20; a value that is not a number throws.
            String[] nameValue = row.split("=");
            // The name goes into the third argument, the one getTechnologySimpleName returns in
            // the parcel test, and the test name stays null.
            results.add(new ModelDriveTestResult(null, null, nameValue[0], null, ResultData.DisplayType.INTEGER, null, new BigDecimal(nameValue[1])));
        }
        sample.setResultArrayList(results);
        // The action and the extra key must match what the screen listens for, and the engine
        // test's receiver filters on the same pair.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("INTENT_DRIVE_TEST").putExtra("KEY_DRIVE_TEST_RESULT", sample));
        idle();
    }

    @Test
    public void aSampleComesBackWholeFromAParcel() {
        ModelDriveTest sample = new ModelDriveTest();
        ArrayList<ModelDriveTestResult> results = new ArrayList<>();
        results.add(new ModelDriveTestResult(null, "LTE", "Signal Strength", new BigDecimal("0.42"), ResultData.DisplayType.PROGRESS_BAR, "Signal Level Only", new BigDecimal(-85)));
        sample.setResultArrayList(results);
        Parcel parcel = Parcel.obtain();
        // Written, rewound to position 0, and read back through CREATOR, the same path an intent
        // extra takes between components.
        sample.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ModelDriveTestResult back = ModelDriveTest.CREATOR.createFromParcel(parcel).getResultArrayList().get(0);
        // Recycled only after the sample has been rebuilt from it.
        parcel.recycle();
        assertEquals("Signal Strength", back.getTechnologySimpleName());
        assertEquals("Signal Level Only", back.getTestName());
        assertEquals(new BigDecimal("0.42"), back.getSignalStrength());
        assertEquals(new BigDecimal(-85), back.getNumericValue());
        assertEquals(ResultData.DisplayType.PROGRESS_BAR, back.getPreferredDisplayType());
    }

    @Test
    public void withoutLocationPermissionASessionPlotsItsResultsAndATapOnThemZoomsOntoThem() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Reopening the screen from the menu recreates it under the denied permissions.
        activity.findViewById(R.id.tv_menu_drive_test).performClick();
        idle();
        startSession();
        // Six samples at one point, so the map holds several markers there; the loop keeps the
        // last marker at that latitude.
        for (int i = 0; i < 6; i++) {
            sendSample("LAC=4321");
        }

        GoogleMap map = ((SupportMapFragment) fragment().getChildFragmentManager().findFragmentById(R.id.map_fragment_user_location)).getMap();
        Marker cluster = null;
        for (Marker marker : map.getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - 48.8566) < 1e-6) {
                cluster = marker;
            }
        }
        // A marker click must move the camera onto that spot at zoom 21.
        map.clickMarker(cluster);
        assertEquals(48.8566, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(21, map.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void theScreenBackFromTheBackStackClosesLater() {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new ContactUsFragment()).addToBackStack(null).commit();
        idle();
        activity.getSupportFragmentManager().popBackStack();
        idle();
        // The drive-test screen must have a live view again after the pop.
        assertNotNull(fragment().getView());

        activity.findViewById(R.id.tv_menu_signal_level).performClick();
        idle();
        // The menu still swaps the container afterwards, so the re-shown screen gives way when
        // asked.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof SignalLevelFragment);
    }

    /** The result rows on the screen, name=value; each. */
    private String rows() {
        RecyclerView list = (RecyclerView) fragment().getView().findViewById(R.id.rv_drive_test_value_list);
        // Measured and laid out by hand so the RecyclerView binds its rows; at 3000 px tall every
        // row gets a child view, and only children are counted.
        list.measure(0, 0);
        list.layout(0, 0, 600, 3000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_test_name)).getText()).append('=')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.tv_test_result_value)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void theCheckedTestsRunInTheSessionAndStopWithIt() throws Exception {
        // The collector listens on a free port that port 0 requests and decodes each incoming
        // message as a ProgProbe.Report; try-with-resources closes it even on failure.
        try (Collector<ProgProbe.Report> collector = new Collector<>(0, ProgProbe.Report.parser())) {
            int closedPort;
            // The socket is closed at once, so the port is known but nothing listens on it; it
            // serves as the task server port.
            try (ServerSocket s = new ServerSocket(0)) {
                closedPort = s.getLocalPort();
            }
            // commit() writes synchronously, so the values are stored before the singletons are
            // reset below.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(DriveTestApiImpl.PREF_REPORT_HOST, "127.0.0.1").putInt(DriveTestApiImpl.PREF_REPORT_PORT, collector.getPort())
                    .putString(DriveTestApiImpl.PREF_TASK_HOST, "127.0.0.1").putInt(DriveTestApiImpl.PREF_TASK_PORT, closedPort)
                    .putString(DriveTestApiImpl.PREF_PING_HOST, "127.0.0.1").commit();
            // Cleared after the preferences are written, so that instances left by earlier tests
            // are not reused.
            ReflectionHelpers.setStaticField(DriveTestProvider.class, "instance", null);
            ReflectionHelpers.setStaticField(GetSignalDetailsApiImpl.class, "instance", null);
            ProbeTestSupport.giveImei(app);
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(40.4);
            here.setLongitude(-3.7);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            // Configure tests: Signal Level Only and Ping checked, the others off.
            ArrayList<ModelConfigureTests> configured = new ArrayList<>();
            for (DriveTestApi.AvailableTest test : DriveTestProvider.getApi(app).getAvailableTests()) {
                // String.matches needs the whole name to match, so only Ping and Signal Level Only
                // are checked; all other tests are stored unchecked.
                configured.add(new ModelConfigureTests(test.testName, test.testName.matches("Ping|Signal Level Only")));
            }
            TcpPrefs.storeDriveTestList(app, configured);
            final List<ModelDriveTest> engineResults = new CopyOnWriteArrayList<>();
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ModelDriveTest result = intent.getParcelableExtra("KEY_DRIVE_TEST_RESULT");
                    // Keeps only results whose first entry carries a test name; samples built like
                    // sendSample's have none.
                    if (!result.getResultArrayList().isEmpty() && result.getResultArrayList().get(0).getTestName() != null) {
                        engineResults.add(result);
                    }
                }
            }, new IntentFilter("INTENT_DRIVE_TEST"));

            startSession();
            ProbeTestSupport.reportGsmSignalOnceListened(app, -85);
            String names = "";
            long end = System.currentTimeMillis() + 30000;
            // Polls for up to 30 s of real time, idling the main looper every 100 ms, and rebuilds
            // the name list from scratch on each pass.
            while (!(names.contains("Ping") && names.contains("Signal Level Only")) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                idle();
                names = "";
                for (ModelDriveTest result : engineResults) {
                    ModelDriveTestResult first = result.getResultArrayList().get(0);
                    names += first.getTestName() + ";";
                    // Every engine result must carry the latitude of the last known GPS fix set
                    // above.
                    assertEquals(40.4, result.getLatitude(), 1e-9);
                    if (first.getTestName().equals("Signal Level Only")) {
                        assertEquals(-85, first.getNumericValue().intValue());
                    }
                }
            }
            // The message shows the collected names, and stripping the two expected names must
            // leave nothing; for example, "Ping;Signal Level Only;Ping;" becomes empty.
            assertTrue(names, names.contains("Ping") && names.replaceAll("Ping;|Signal Level Only;", "").isEmpty());
            // The signal level shows as a bar in the Signal Strength row.
            assertTrue(rows(), rows().startsWith("Signal Strength=") && rows().contains("Packet Loss [%]=0;"));
            List<String> reported = new ArrayList<>();
            // The collected reports are gathered by name.
            for (ProgProbe.Report report : collector.awaitCount(2, 10000)) {
                reported.add(report.getName());
            }
            // Both tests must have reported to the collector, with the names "ping" and "Signal
            // Strength".
            assertTrue(reported.toString(), reported.contains("ping") && reported.contains("Signal Strength"));

            fragment().getView().findViewById(R.id.fab_run_test).performClick();
            idle();
            assertServiceStopped();
            // Destroyed by hand, because a recorded stop request does not end a Robolectric-built
            // service.
            service.destroy();
            // The count is taken after the stop, then 5 s of real time pass; no further engine
            // result may arrive in that time.
            int shown = engineResults.size();
            Thread.sleep(5000);
            idle();
            assertEquals(shown, engineResults.size());
        }
    }

    @Test
    public void notificationStopActionEndsSession() throws Exception {
        NotificationService service = startSession();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The stop action must be the notification's first action.
        assertEquals("Stop Test", notification.actions[0].title.toString());

        // Sending the action must start an activity with ACTION_DRIVE_TEST, which is read from the
        // recorded starts.
        notification.actions[0].actionIntent.send();
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("ACTION_DRIVE_TEST", open.getAction());
        // Delivered to the running activity as a new intent, which is what must end the session.
        controller.newIntent(open);
        idle();

        assertSessionOn(false);
        assertServiceStopped();
    }

    @Test
    public void gpsOffStopsAndGpsOnResumes() {
        startSession();

        // Location off with a broadcast must end the session and stop the service at once.
        setGps(false, true);
        assertSessionOn(false);
        assertServiceStopped();

        // Location on with a broadcast must restart the session without another FAB tap.
        setGps(true, true);
        assertSessionOn(true);
        // Fails if the screen issued no new start request for NotificationService.
        startedService();
    }
}
