/*
 * Static helpers that check connectivity and location settings, turn 2.4 GHz Wi-Fi scan results
 * into per-channel counts and rank them, read signal levels and SSID from WifiManager, pick the
 * drive tests the user has checked, load JSON assets and log running services. The channel helpers
 * share one convention: a count array of 14 slots where slot i holds channel i+1, built by
 * convertFrequencyToChannel(list) and accepted by interferedChannels, recommandedWifiList and
 * convertFrequencyToChannelAlgo2. The static channels and wantedTests fields keep only the latest
 * result of their producer, since each call builds a new object.
 */
package net.gallebex.mobip.thecoverageproject.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.gallebex.mobip.carrieredition.driveTest.DriveTestApi;
import net.gallebex.mobip.carrieredition.driveTest.DriveTestProvider;
import net.gallebex.mobip.thecoverageproject.constant.AppData;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.model.ChannelList;
import net.gallebex.mobip.thecoverageproject.model.ModelConfigureTests;
import net.gallebex.mobip.thecoverageproject.model.ModelWifiList;
import net.gallebex.mobiprobecarriereditionapi.utility.Utils;

public class CoverageUtility {

    private static int[] channels;
    private static final ArrayList<Integer> channelsFrequency = new ArrayList<Integer>(
            Arrays.asList(0, 2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484));

    private static Set<DriveTestApi.AvailableTest> wantedTests;

    private static final boolean isWriteToSdCard = false;

    /**
     * Network status (wifi or mobile Internet is on)
     *
     * @param mContext the context
     * @return the boolean
     */
    public static boolean isOnline(Context mContext) {
        boolean isNetworkAvailable = true;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The result turns false only when Wi-Fi and then mobile data are each missing,
        // unavailable or not connected; a null NetworkInfo counts as down.
        if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
                isNetworkAvailable = false;
            }
        }
        return isNetworkAvailable;
    }

    public static int[] convertFrequencyToChannel(ArrayList<ModelWifiList> wifiList) {
        // A fresh zeroed array per call, so counts never carry over between scans; the static
        // field only points at the latest one.
        channels = new int[14];
        for (int i = 0; i < wifiList.size(); i++) {
            int freq = wifiList.get(i).getFrequency();
            // Only 2.4 GHz readings are counted and 5 GHz ones are dropped. On the 5 MHz grid 2412
            // maps to channel 1 and 2462 to (50 / 5) + 1 = 11; integer division puts an in-between
            // value such as 2419 on channel 2.
            if (freq >= 2412 && freq <= 2484) {
                // channel 14 (2484 MHz) lies off the 5 MHz grid
                int channel_no = freq == 2484 ? 14 : ((freq - 2412) / 5) + 1;
                channels[channel_no - 1]++;
            }
        }
        return channels;
    }

    /**
     * Same mapping as the list version, for one frequency, returning -1 outside 2412 to 2484 MHz
     * so callers can skip networks on other bands.
     */
    public static int convertFrequencyToChannel(int freq) {
        if (freq >= 2412 && freq <= 2484) {
            // channel 14 (2484 MHz) lies off the 5 MHz grid
            return freq == 2484 ? 14 : ((freq - 2412) / 5) + 1;
        } else {
            return -1;
        }
    }

    /**
     * Builds a neighbour score: slot i gets the counts of slots i-1 and i+1, slot 13 only that of
     * slot 12, and slots 0, 5 and 10 (channels 1, 6 and 11) are forced to 0. Example: with 3
     * networks on channel 2 and 1 on channel 4, channel 3 scores 4. The output has 14 slots, so it
     * expects a 14-slot input.
     */
    public static int[] convertFrequencyToChannelAlgo2(int[] channels) {
        int[] interference = new int[14];
        for (int i = 0; i < channels.length; i++) {
            if (i == 0 || i == 5 || i == 10) {
                interference[i] = 0;
            } else {
                if (i == 13) {
                    interference[i] = channels[i - 1];
                } else {
                    interference[i] = channels[i - 1] + channels[i + 1];
                }
            }
        }
        return interference;
    }

    /**
     * currentChannel is a zero-based slot, and the returned entries carry slot numbers rather than
     * channel numbers, each with that slot's count. A middle slot yields its left neighbour,
     * itself and its right neighbour in that order; slot 0 yields itself and slot 1; a slot
     * outside the array yields an empty list.
     */
    public static ArrayList<ChannelList> interferedChannels(int[] channels, int currentChannel) {
        ArrayList<ChannelList> interfered_channels = new ArrayList<>();
        for (int i = 0; i < channels.length; i++) {
            if (currentChannel == i) {
                if (i == channels.length - 1) {
                    ChannelList listObj = new ChannelList();
                    listObj.setChannel_no(i - 1);
                    listObj.setInterfernce(channels[i - 1]);

                    ChannelList listObj1 = new ChannelList();
                    listObj1.setChannel_no(i);
                    listObj1.setInterfernce(channels[i]);
                    interfered_channels.add(listObj1);
                } else if (currentChannel == 0) {
                    ChannelList listObj = new ChannelList();
                    listObj.setChannel_no(i);
                    listObj.setInterfernce(channels[i]);
                    interfered_channels.add(listObj);

                    ChannelList listObj1 = new ChannelList();
                    listObj1.setChannel_no(i + 1);
                    listObj1.setInterfernce(channels[i + 1]);
                    interfered_channels.add(listObj1);
                } else {
                    ChannelList listObj = new ChannelList();
                    listObj.setChannel_no(i - 1);
                    listObj.setInterfernce(channels[i - 1]);
                    interfered_channels.add(listObj);

                    ChannelList listObj1 = new ChannelList();
                    listObj1.setChannel_no(i);
                    listObj1.setInterfernce(channels[i]);
                    interfered_channels.add(listObj1);

                    ChannelList listObj2 = new ChannelList();
                    listObj2.setChannel_no(i + 1);
                    listObj2.setInterfernce(channels[i + 1]);
                    interfered_channels.add(listObj2);
                }
                return interfered_channels;
            }
        }
        return interfered_channels;
    }

    /**
     * Wraps every slot with its count, sorts by ascending count and keeps the first three, so the
     * array needs at least three slots. Collections.sort is stable, so ties keep the lower slot
     * first. Example: counts 4, 0, 2, 0 followed by zeros give slots 1, 3 and 4.
     */
    public static ArrayList<ChannelList> recommandedWifiList(int[] channels) {

        ArrayList<ChannelList> arrayListChannel = new ArrayList<>();
        ArrayList<ChannelList> arrayListChannel_final = new ArrayList<>();

        for (int i = 0; i < channels.length; i++) {
            ChannelList obj = new ChannelList();
            obj.setInterfernce(channels[i]);
            obj.setChannel_no(i);
            arrayListChannel.add(obj);
        }

        Collections.sort(arrayListChannel, new Comparator<ChannelList>() {
            @Override
            public int compare(ChannelList p1, ChannelList p2) {
                return p1.getInterfernce() - p2.getInterfernce();
            }
        });

        arrayListChannel_final.add(arrayListChannel.get(0));
        arrayListChannel_final.add(arrayListChannel.get(1));
        arrayListChannel_final.add(arrayListChannel.get(2));

        return arrayListChannel_final;
    }

    /**
     * Maps an RSSI in dBm to one of 10 steps, 0 to 9, through WifiManager.
     */
    public static int calculateSignalStrength(int level) {
        int numberOfLevels = 10;
        return WifiManager.calculateSignalLevel(level, numberOfLevels);
    }

    /**
     * Same 10-step scale, applied to the RSSI of the network the device is connected to.
     */
    public static int calculateCurrentWifiSignalStrength(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int numberOfLevels = 10;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
    }

    public static String getCurrentWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getSSID();
    }

    /**
     * Keeps only the tests that the drive-test API offers and whose names are checked in the
     * stored configuration, matching by name; names checked in storage but not offered are
     * dropped. The result also replaces the static wantedTests.
     */
    public static Set<DriveTestApi.AvailableTest> getWantedTestList(Context context) {
        Set<DriveTestApi.AvailableTest> availableTests = DriveTestProvider.getApi(context).getAvailableTests();
        ArrayList<ModelConfigureTests> configureTestsArrayList = TcpPrefs.getDriveTestList(context);

        Set<String> wantedTestItems = Sets.newHashSet();

        for (ModelConfigureTests modelConfigureTests : configureTestsArrayList) {
            if (modelConfigureTests.isChecked()) {
                wantedTestItems.add(modelConfigureTests.getTestName());
            }
        }
        wantedTests =  new HashSet<>();
        for (DriveTestApi.AvailableTest availableTest : availableTests) {
            if (wantedTestItems.contains(availableTest.testName)) {
                wantedTests.add(availableTest);
            }
        }

        return wantedTests;
    }

    /**
     * Returns the first non-null visible fragment in the manager's list order, or null when the
     * shared manager is unset, its list is null or nothing is visible.
     */
    public static Fragment getVisibleFragment() {
        if (AppData.SUPPORT_FRAGMENT_MANAGER != null) {
            List<Fragment> fragments = AppData.SUPPORT_FRAGMENT_MANAGER.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible())
                        return fragment;
                }
            }
        }
        return null;
    }

    public static String getAppVersionName(Context mContext) {
        PackageInfo packageInfo = Utils.getPackageInfo(mContext);
        // Gives null when no package info comes back.
        return packageInfo == null ? null : packageInfo.versionName;
    }

    /**
     * Reads the asset into a buffer sized by available() in a single read, decodes it as UTF-8 and
     * has Jackson parse it into a Map; any exception while opening, reading or parsing is printed
     * and yields null.
     */
    public static Map<String, Object> loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        Map<String, Object> map = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            ObjectMapper mapper = new ObjectMapper();

            // convert JSON string to Map
            map = mapper.readValue(json, Map.class);

            map.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            map = null;
        }
        return map;
    }

    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;
        boolean ret = true;

        // From KitKat on, the LOCATION_MODE setting decides; a missing setting leaves locationMode
        // at 0, which equals LOCATION_MODE_OFF, so the result is false. Earlier versions count
        // location as on when the allowed-providers string is not empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                ret = false;
            }

            ret = locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {

            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            ret = !TextUtils.isEmpty(locationProviders);
        }
        return ret;
    }

    /**
     *  record log for running services inside app
     * @param context
     */
    public static void listOfServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 50 running services and passes four lines to addRecordToLog for each one
        // whose process name contains the app's package name.
        List<ActivityManager.RunningServiceInfo> rs = manager.getRunningServices(50);
        ActivityManager.RunningServiceInfo rsi;
        for (int i = 0; i < rs.size(); i++) {
            rsi = rs.get(i);
            if (rsi.process.contains("net.gallebex.mobip.thecoverageproject")) {
                addRecordToLog(context, "Running Service");
                addRecordToLog(context, "Timestamp: " + currentTime());
                addRecordToLog(context, "Process " + rsi.process + " with component " + rsi.service.getClassName());
                addRecordToLog(context, "------------------------------------");
            }
        }
    }

    public static String currentTime() {
        // Local time as year/month/day, an underscore, then 24-hour time with seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
        return sdf.format(new Date());
    }

    public static void addRecordToLog(Context mContext, String message) {
    }
}
