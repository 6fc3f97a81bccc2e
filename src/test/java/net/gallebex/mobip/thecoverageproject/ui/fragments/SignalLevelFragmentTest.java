/*
 * Robolectric tests that start the dashboard activity and check the home map's camera, its tile
 * overlay, the carrier buttons and the walkthrough. Before each test, the tile URL and geocoding
 * URL preferences point at two local servers, the welcome flag is set and a last known GPS fix is
 * seeded. Each test opens activities through startDashboard, which records their controllers so
 * tearDown can destroy them before closing both servers. Results that depend on the servers are
 * polled with await, which idles the main looper between real-time sleeps. The walkthrough test
 * instead moves the looper clock forward with idleFor so its delayed showcase appears.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.messurements.CarrierSelectionButton;
import net.gallebex.mobip.thecoverageproject.messurements.SignalMapTiles;
import net.gallebex.mobip.thecoverageproject.messurements.UpdateCountryTaskForGmaps;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.stubs.countrylookup.CountryLookup;
import net.gallebex.stubs.tiles.TileRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The dashboard's home screen: map, signal tiles per carrier, carrier buttons per country and the
 * first-visit walkthrough, against the tile and country lookup stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalLevelFragmentTest {

    /**
     * Serves map tiles; its servedPaths list is what served inspects to learn which carrier and
     * zoom were requested.
     */
    private TileRenderer tileServer;
    /**
     * Answers the country lookups; the second test closes it and recreates it on the same port to
     * make the lookup fail for a while.
     */
    private CountryLookup countryLookup;
    /**
     * Every controller opened by startDashboard, so tearDown can pause, stop and destroy each in
     * start order; the walkthrough test adds two.
     */
    private final List<ActivityController<BaseActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Built with 0 and then asked for getPort, so the URLs below follow whatever port the
        // server actually holds.
        tileServer = new TileRenderer(0);
        countryLookup = new CountryLookup(0);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both URLs are stored before any activity reads them. The
        // paths checked later put the carrier first and then the zoom, as in /tiles/all/12/.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SignalMapTiles.PREF_TILE_URL, "http://127.0.0.1:" + tileServer.getPort() + "/tiles/%s/%d/%d/%d.png")
                .putString(UpdateCountryTaskForGmaps.PREF_GEOCODING_URL, "http://127.0.0.1:" + countryLookup.getPort() + "/v4/geocode/mapbox.places-country-v1/")
                .commit();
        TcpPrefs.setWelcomeShown(context, true);

        // The user is in Córdoba, Argentina.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled so either counts as available, but only GPS is given a fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-31.4);
        here.setLongitude(-64.2);
        here.setTime(System.currentTimeMillis());
        // The camera assertions expect exactly this fix, -31.4 and -64.2, as the map target.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        for (ActivityController<BaseActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        tileServer.close();
        countryLookup.close();
    }

    private BaseActivity startDashboard() {
        // setup drives the activity to resumed and visible; the idle afterwards runs main-looper
        // tasks already due, but not ones delayed on the looper clock.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static GoogleMap mapOf(BaseActivity activity) {
        // The home fragment sits in fl_container and holds the map in a child SupportMapFragment,
        // so the lookup goes through the child fragment manager.
        SignalLevelFragment home = (SignalLevelFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        return ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.map_fragment_signal_level)).getMap();
    }

    /** Runs the main looper (without moving its clock) until the condition holds. */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // The 15 s limit is wall-clock time, because the servers answer on their own threads while
        // the looper clock is left where it is.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round delivers main-looper tasks that are already due, such as callbacks posted
            // from background work, then sleeps 50 ms so the server threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Gathers the carrierCode of each CarrierSelectionButton in the gmap_fab menu, skipping other
     * children, and sorts them so the comparisons do not depend on button order.
     */
    private static List<String> carrierCodes(BaseActivity activity) {
        FloatingActionsMenu menu = (FloatingActionsMenu) activity.findViewById(R.id.gmap_fab);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof CarrierSelectionButton) {
                codes.add(((CarrierSelectionButton) menu.getChildAt(i)).carrierCode);
            }
        }
        Collections.sort(codes);
        return codes;
    }

    /**
     * Returns the first button whose carrierCode matches, or null while none does, which await
     * uses as its not-ready signal.
     */
    private static CarrierSelectionButton carrierButton(BaseActivity activity, String code) {
        FloatingActionsMenu menu = (FloatingActionsMenu) activity.findViewById(R.id.gmap_fab);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof CarrierSelectionButton && code.equals(((CarrierSelectionButton) child).carrierCode)) {
                return (CarrierSelectionButton) child;
            }
        }
        return null;
    }

    /**
     * True once any path the tile server handled starts with the prefix, e.g. "/tiles/all/12/" for
     * the all-carriers layer at zoom 12.
     */
    private boolean served(String prefix) {
        for (String path : tileServer.servedPaths()) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeCentresOnTheUserAndSwitchesTheSignalLayerPerCarrier() throws Exception {
        final BaseActivity activity = startDashboard();
        GoogleMap map = mapOf(activity);

        assertEquals(activity.getString(R.string.signal_level),
                ((android.widget.TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The camera target must match the seeded fix to within 1e-9 degrees, and the zoom must be
        // exactly 12.
        assertEquals(-31.4, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-64.2, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
        // A single tile overlay exists at start, and its first requests use the "all" carrier at
        // zoom 12.
        assertEquals(1, map.getTileOverlays().size());
        await("tiles of all carriers", () -> served("/tiles/all/12/"));

        await("the carrier buttons", () -> carrierButton(activity, "movistar-AR") != null);
        // Clicking the button must make the layer request that carrier's tiles at the same zoom
        // 12.
        carrierButton(activity, "movistar-AR").performClick();
        await("tiles of Movistar Argentina", () -> served("/tiles/movistar-AR/12/"));
    }

    @Test
    public void carrierButtonsFollowTheCountryUnderTheMapCentre() throws Exception {
        final BaseActivity activity = startDashboard();
        // Waits for the last Argentine code to appear before comparing the full sorted list, which
        // begins with "all".
        await("the Argentine carriers", () -> carrierCodes(activity).contains("personal-AR"));
        assertEquals(java.util.Arrays.asList("all", "claro-AR", "movistar-AR", "personal-AR"), carrierCodes(activity));

        // The user pans the map to Madrid while the lookup is down: the buttons stay until it answers.
        int port = countryLookup.getPort();
        // Closing the lookup before the pan means the query for the new centre cannot be answered.
        countryLookup.close();
        // moveCamera applies at once, with no animation, so the new centre is in place before the
        // wait starts.
        mapOf(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4, -3.7), 12));
        // Three seconds of real time, with the looper running, let the failed lookup happen; the
        // Argentine buttons must still be there afterwards.
        final long later = System.currentTimeMillis() + 3000;
        await("3 s", () -> System.currentTimeMillis() > later);
        assertEquals(java.util.Arrays.asList("all", "claro-AR", "movistar-AR", "personal-AR"), carrierCodes(activity));
        // Reopening on the same port matters because the geocoding URL stored in setUp holds that
        // port; once it answers, the buttons must switch to the Spanish list.
        countryLookup = new CountryLookup(port);
        await("the Spanish carriers", () -> carrierCodes(activity).contains("vodafone-ES"));
        assertEquals(java.util.Arrays.asList("all", "movistar-ES", "orange-ES", "vodafone-ES"), carrierCodes(activity));
    }

    @Test
    public void firstVisitShowsTheWalkthroughOnce() throws Exception {
        BaseActivity activity = startDashboard();
        View showcase = activity.findViewById(R.id.showcase_view_signal_level);
        // The showcase starts hidden; idleFor moves the looper clock 8 s and runs the tasks due in
        // that span, after which it must be visible.
        assertEquals(View.GONE, showcase.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.VISIBLE, showcase.getVisibility());
        assertTrue(activity.isShowcaseVisible());

        // "Got it" swaps the showcase for the prompt on the carrier buttons.
        activity.findViewById(R.id.got_it).performClick();
        assertEquals(View.GONE, showcase.getVisibility());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The prompt is taken as the decor view's last child, so it must be added on top of the
        // window content.
        View prompt = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(prompt.getClass().getName().startsWith("net.gallebex.mobip.thecoverageproject.ui.customviews.MaterialTapTargetPrompt"));

        // A tap on the target closes it and ends the walkthrough.
        View target = ((FloatingActionsMenu) activity.findViewById(R.id.gmap_fab)).getChildAt(0);
        // at and own hold the window positions of the target and the prompt. Their difference plus
        // half the target's size is the target's centre in the prompt's coordinates; e.g. a target
        // at (300, 800), 56 px square, over a prompt at (0, 0) gives a touch at (328, 828).
        int[] at = new int[2];
        int[] own = new int[2];
        target.getLocationInWindow(at);
        prompt.getLocationInWindow(own);
        long now = SystemClock.uptimeMillis();
        prompt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] - own[0] + target.getWidth() / 2f, at[1] - own[1] + target.getHeight() / 2f, 0));
        // Runs what the touch posted before checking that the prompt is detached and the showcase
        // flag cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prompt.getParent());
        assertTrue(!activity.isShowcaseVisible());

        // The next visit shows no walkthrough.
        BaseActivity again = startDashboard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(View.GONE, again.findViewById(R.id.showcase_view_signal_level).getVisibility());
        assertNotNull(again.findViewById(R.id.gmap_fab));
    }
}
