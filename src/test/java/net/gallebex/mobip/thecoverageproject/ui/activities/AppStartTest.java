/*
 * Drives the app's start-up screens under Robolectric: the splash screen from the launcher intent,
 * the permission error screen, the dashboard with its welcome pages and menu, and the Configure
 * tests list. Each test builds the activities it needs and follows the app from screen to screen
 * through the start intents recorded by the shadow application, which nextStarted takes off one at
 * a time in the order they were started. The @Before method runs before every test, so the home
 * map always finds its location providers on and its tile and geocoding URLs pointing at this
 * machine.
 */
package net.gallebex.mobip.thecoverageproject.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.messurements.SignalMapTiles;
import net.gallebex.mobip.thecoverageproject.messurements.UpdateCountryTaskForGmaps;
import net.gallebex.mobip.thecoverageproject.model.ModelConfigureTests;
import net.gallebex.mobiprobecarriereditionapi.LongRunningService;
import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** J1, J2, J5: the app from its launcher to the dashboard, the permission screens and Configure tests. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_TASKS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The dashboard's home map finds location on (so it asks for no settings
     * screen) and its tile and country servers on this machine.
     */
    @Before
    public void homeMapStaysLocal() {
        // Both providers are enabled and the URLs committed before any activity is built in the
        // test.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SignalMapTiles.PREF_TILE_URL, "http://127.0.0.1:9/tiles/%s/%d/%d/%d.png")
                .putString(UpdateCountryTaskForGmaps.PREF_GEOCODING_URL, "http://127.0.0.1:9/").commit();
    }

    /**
     * Checks that the launcher intent names SplashActivity, then builds that activity with the
     * same intent and takes it through setup, as a tap on the launcher icon would.
     */
    private Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Takes the oldest start not yet taken and fails, naming the expected class, if there is none
     * or it is another activity; the intent is returned so the caller can build that screen with
     * it.
     */
    private Intent nextStarted(Class<?> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void grantedPermissionsReachTheDashboardWithTheApiConfiguredAndTestsSeeded() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity splash = launch();

        // Three seconds of main-thread time let the splash screen's delayed work run before the
        // dashboard start is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        nextStarted(BaseActivity.class);
        assertTrue(splash.isFinishing());
        // The reports interval is in milliseconds: 10 * 60 * 1000 = 600000, ten minutes.
        assertEquals(10 * 60 * 1000L, Prefs.getReportsInterval(app));
        assertEquals(15, Prefs.getBatteryLevel(app));
        assertEquals(5, Prefs.loadRegexList(app).size());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LongRunningService.class.getName(), service.getComponent().getClassName());
        ArrayList<ModelConfigureTests> tests = TcpPrefs.getDriveTestList(app);
        assertFalse(tests.isEmpty());
        assertTrue(tests.get(0).isChecked());
    }

    @Test
    public void aRefusedPermissionLeadsToTheErrorScreenWhoseAllowReturnsToSplash() {
        Activity splash = launch();
        // Nothing was granted, so the splash screen shows its explanation dialog first; its OK
        // button leads to the permission request read below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_ok).performClick();

        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(10, asked.length);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the fourth asked
        // permission is refused; that single refusal must send the app to the error screen and
        // start no service.
        int[] results = new int[asked.length];
        results[3] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(101, asked, results);
        nextStarted(PermissionErrorActivity.class);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // The error screen is built on its own; its allow button must record a start of
        // SplashActivity and finish the error screen.
        Activity error = Robolectric.buildActivity(PermissionErrorActivity.class).setup().get();
        error.findViewById(R.id.tv_allow).performClick();
        nextStarted(SplashActivity.class);
        assertTrue(error.isFinishing());
    }

    @Test
    public void theDashboardOpensConfigureTestsWhereASwitchIsStored() {
        // Marking the welcome pages shown keeps the dashboard from starting AppWelcomeActivity,
        // whose intent nextStarted would otherwise take first.
        TcpPrefs.setWelcomeShown(app, true);
        Activity dashboard = Robolectric.buildActivity(BaseActivity.class).setup().get();
        dashboard.findViewById(R.id.iv_menu).performClick();
        dashboard.findViewById(R.id.tv_menu_configure_test).performClick();
        Intent configure = nextStarted(ConfigureTestActivity.class);

        Activity screen = Robolectric.buildActivity(ConfigureTestActivity.class, configure).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_config_test_list);
        // Laying the list out at 480 by 800 makes it create its item views, so getChildAt(0) has a
        // first row whose switch can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(list.getAdapter().getItemCount() > 0);
        list.getChildAt(0).findViewById(R.id.switch_configure_test).performClick();

        // The click turns off only the first stored test; the second stays checked, so the change
        // is saved for that item alone.
        assertFalse(TcpPrefs.getDriveTestList(app).get(0).isChecked());
        assertTrue(TcpPrefs.getDriveTestList(app).get(1).isChecked());
    }

    @Test
    public void theFirstRunShowsTheWelcomePagesOnce() {
        // With the welcome flag unset the first dashboard starts the welcome pages, which stay
        // open after setup; a second dashboard then starts nothing.
        Robolectric.buildActivity(BaseActivity.class).setup();
        Intent welcome = nextStarted(AppWelcomeActivity.class);
        assertFalse(Robolectric.buildActivity(AppWelcomeActivity.class, welcome).setup().get().isFinishing());

        Robolectric.buildActivity(BaseActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRecreatedDashboardComesBackOnTheScreenItShowedWithItsTitle() {
        TcpPrefs.setWelcomeShown(app, true);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // Menu ids and expected toolbar titles pair up by index.
        int[] menu = {R.id.tv_menu_drive_test, R.id.tv_menu_performance, R.id.tv_menu_wifi, R.id.tv_menu_feedback,
                R.id.tv_menu_signal_level};
        String[] titles = {"Drive test", "Performance", "Wi-Fi troubleshooting", "Your feedback", "Signal level"};
        for (int i = 0; i < menu.length; i++) {
            controller.get().findViewById(menu[i]).performClick();
            // Idling runs the fragment transaction the click posted, so fl_container holds the
            // chosen screen when its class is read.
            shadowOf(Looper.getMainLooper()).idle();
            Class<?> screen = controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_container).getClass();

            // Recreation, as when the phone is turned, rebuilds the activity; the new one must
            // show the same fragment class and the title for entry i.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(screen, controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_container).getClass());
            assertEquals(titles[i], ((TextView) controller.get().findViewById(R.id.toolbar_title)).getText().toString());
        }
    }
}
