/*
 * Robolectric tests that open the Wi-Fi screen from the dashboard menu on a 360 by 900 dp screen.
 * WifiManager is given a fixed scan and connection, and LocationManager an on or off location
 * state. The first test walks the list, the 2.4 and 5 GHz filters, the channel view of one network
 * and a recreate; the second covers the dialog shown when location is off. Helpers read texts back
 * from views and RecyclerView rows, and idle moves the main looper clock one second after each
 * action.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

/** Wi-Fi list and troubleshooting, opened from the dashboard's menu, on the scan the test gives. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class WifiListFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TcpPrefs.setWelcomeShown(app, true);
    }

    @Test
    public void scanIsListedByBandAndATapShowsTheChannelHealth() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Connected to Home on channel 6; Cafe on 1, Neighbour on 7, Office on 5 GHz.
        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("Home", 2437), scan("Cafe", 2412), scan("Neighbour", 2442), scan("Office", 5180)));
        // The connection is Home at -55 dBm, while every scan row built by scan carries -70 dBm,
        // so the header and the detail figures come from different sources.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setRssi(-55);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);

        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();
        activity.findViewById(R.id.tv_menu_wifi).performClick();
        idle();
        assertTrue(text(activity, R.id.tv_wifi_name).contains("Home"));
        // The expected text is the level out of 10 from calculateSignalLevel times ten, so a level
        // of 7 would read "70%".
        assertEquals(Math.round(WifiManager.calculateSignalLevel(-55, 10) * 10) + "%", text(activity, R.id.tv_parcentage));
        RecyclerView list = activity.findViewById(R.id.rv_wifi_list);
        // The first list holds only Cafe and Neighbour, in that order; the connected Home is not
        // among them.
        assertEquals(Arrays.asList("Cafe", "Neighbour"), names(list));

        activity.findViewById(R.id.rl_switch_2_4).performClick();
        idle();
        assertEquals(Arrays.asList("Cafe", "Neighbour"), names(list));
        activity.findViewById(R.id.rl_switch_5).performClick();
        idle();
        // In the 5 GHz view the list is empty and tv_no_data shows the message instead.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No 5 GHz network to show.", text(activity, R.id.tv_no_data));

        activity.findViewById(R.id.rl_switch_all).performClick();
        idle();
        // The row at position 1 in the all view is expected to open Neighbour's details.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // Channel 7 has Neighbour and, next to it, Home: 2 of 2 x 2 listed networks.
        assertEquals("Neighbour", text(activity, R.id.tv_wifi_name));
        // 2442 MHz gives channel 7 under the 2.4 GHz rule (2442 - 2407) / 5; Home at 2437 is
        // channel 6 and Cafe at 2412 channel 1.
        assertEquals("7", text(activity, R.id.tv_channel_name));
        assertEquals("50%", text(activity, R.id.tv_access_point));
        // Rows read as "channel percentage": the first list covers channels 6 to 8 around
        // Neighbour's 7, and the sorted list holds 3, 4 and 9 at 100%.
        assertEquals(Arrays.asList("6 75%", "7 50%", "8 75%"), channels(activity.findViewById(R.id.rv_wifi_channel_list)));
        assertEquals(Arrays.asList("3 100%", "4 100%", "9 100%"), channels(activity.findViewById(R.id.rv_wifi_channel_list_sorted)));
        // The -70 dBm is Neighbour's scan value from scan, not the connection's -55.
        assertEquals("Frequency : 2442  Signal : -70dBm", text(activity, R.id.tv_freq));

        // Turned, the screen comes back with the same figures.
        activity = controller.recreate().get();
        idle();
        assertEquals("Wi-Fi troubleshooting", text(activity, R.id.toolbar_title));
        assertEquals("7", text(activity, R.id.tv_channel_name));
        assertEquals("50%", text(activity, R.id.tv_access_point));
    }

    @Test
    public void withLocationOffTheDialogLeadsToTheLocationSettings() {
        // Location is reported off before the activity is built, so opening the Wi-Fi screen must
        // raise the "Location is off" dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.findViewById(R.id.tv_menu_wifi).performClick();
        idle();
        // The latest dialog the shadow recorded is cast to the framework AlertDialog so its
        // positive button can be clicked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Location is off", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The shadow records the started intent instead of launching it, so its action can be
        // checked against the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static ScanResult scan(String ssid, int frequency) {
        // Builds a WPA2 result at -70 dBm whose last BSSID octet is frequency % 100: 2437 gives
        // 37, 2412 gives 12, 2442 gives 42 and 5180 gives 80, so the four networks stay distinct.
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:" + (frequency % 100), "[WPA2-PSK-CCMP][ESS]", -70, frequency);
    }

    private static void idle() {
        // One second on the looper clock runs what each click posted, including tasks delayed by
        // up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so every row
     * read here must fit on the screen set by the class's qualifiers.
     */
    private static java.util.List<String> names(RecyclerView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_wifi_name)).getText().toString());
        }
        return names;
    }

    /**
     * Joins each row's channel and percentage texts with a space, e.g. "7 50%".
     */
    private static java.util.List<String> channels(RecyclerView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.tv_channel_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_access_point)).getText());
        }
        return rows;
    }
}
