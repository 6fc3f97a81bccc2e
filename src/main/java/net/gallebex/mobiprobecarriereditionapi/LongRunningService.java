package net.gallebex.mobiprobecarriereditionapi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;
import net.gallebex.mobiprobecarriereditionapi.db.DBSyncManager;
import net.gallebex.mobiprobecarriereditionapi.db.TableDataUsageHistory;
import net.gallebex.mobiprobecarriereditionapi.measurements.apptracker.ApplicationTempData;
import net.gallebex.mobiprobecarriereditionapi.measurements.calltracker.CallTracker;
import net.gallebex.mobiprobecarriereditionapi.measurements.celltracker.CellTracker;
import net.gallebex.mobiprobecarriereditionapi.measurements.inoutdoortracker.IOTracker;
import net.gallebex.mobiprobecarriereditionapi.measurements.smstracker.SmsTracker;
import net.gallebex.mobiprobecarriereditionapi.measurements.wifitracker.WifiData;
import net.gallebex.mobiprobecarriereditionapi.utility.ConnectivityUtils;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

/**
 * Started by MobiprobeCE.init and startLongService. Runs the call, SMS, cell and indoor/outdoor
 * trackers on its own Looper thread, and samples the Wi-Fi list and the per-app data usage there
 * once per report interval. onDestroy stops them all.
 */
public class LongRunningService extends Service {

    private static final String TAG = "LongRunningService";

    private HandlerThread trackerThread;
    private Handler trackerHandler;
    private IOTracker ioTracker;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            try {
                storeWifiList();
                storeDataUsage();
            } catch (Exception e) {
                Logger.e(e);
            }
            trackerHandler.postDelayed(this, Prefs.getReportsInterval(LongRunningService.this));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "onCreate");
        MobiprobeApi.init(this);
        trackerThread = new HandlerThread(TAG);
        trackerThread.start();
        trackerHandler = new Handler(trackerThread.getLooper());
        trackerHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = LongRunningService.this;
                CallTracker.initCallObserver(context);
                CallTracker.registerCallContentObserver();
                SmsTracker.initSmsObserver(context);
                SmsTracker.registerSmsContentObserver();
                CellTracker.enableCellTracking(context);
                ioTracker = new IOTracker(context);
                sampler.run();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy");
        trackerHandler.removeCallbacks(sampler);
        trackerHandler.post(new Runnable() {
            @Override
            public void run() {
                trackerHandler.removeCallbacks(sampler);
                CallTracker.unregisterCallContentObserver();
                SmsTracker.unregisterSmsContentObserver();
                CellTracker.disableCellTracking();
                if (ioTracker != null) {
                    ioTracker.removeStatusListener();
                }
                Looper.myLooper().quit();
            }
        });
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The latest scan results go to the Wi-Fi list, and a new scan is asked for the next round.
     */
    @SuppressWarnings("MissingPermission")
    private void storeWifiList() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        ArrayList<WifiData> wifiList = new ArrayList<>();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                wifiList.add(new WifiData(result.SSID, result.BSSID, result.capabilities, result.frequency, result.level));
            }
        }
        ListenablePreferences.storeWifiList(this, wifiList);
        wifiManager.startScan();
    }

    /**
     * Adds each application's bytes since the previous sample to the table of the network it is
     * connected to now, then stores both tables' lists for the report.
     */
    private void storeDataUsage() {
        String table = null;
        if (ConnectivityUtils.isConnectedWifi(this)) {
            table = TableDataUsageHistory.TABLE_WIFI_DATA_USAGE;
        } else if (ConnectivityUtils.isConnectedMobile(this)) {
            table = TableDataUsageHistory.TABLE_MOBILE_DATA_USAGE;
        }
        if (table != null) {
            PackageManager packageManager = getPackageManager();
            Set<Integer> seenUids = new HashSet<>();
            for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
                long rx = TrafficStats.getUidRxBytes(app.uid);
                long tx = TrafficStats.getUidTxBytes(app.uid);
                if (!seenUids.add(app.uid) || rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
                    continue;
                }
                ArrayList<Long> previous = DBSyncManager.isAppExistsInDB(table, app.uid)
                        ? DBSyncManager.getPreviousRxTx(table, app.uid) : null;
                if (previous == null) {
                    String name = String.valueOf(packageManager.getApplicationLabel(app));
                    DBSyncManager.insertDataUsage(table, new ApplicationTempData(app.uid, app.packageName, name, rx, tx, 0, 0, 0, 0));
                } else {
                    // Counters restart at boot: then all bytes since boot are new.
                    long deltaRx = rx >= previous.get(0) ? rx - previous.get(0) : rx;
                    long deltaTx = tx >= previous.get(1) ? tx - previous.get(1) : tx;
                    DBSyncManager.updateAppData(table, app.uid, rx, tx, deltaRx, deltaTx,
                            previous.get(2) + deltaRx, previous.get(3) + deltaTx);
                }
            }
        }
        ListenablePreferences.storeWifiDataUsageList(this, DBSyncManager.getWifiDataUsage());
        ListenablePreferences.storeMobileDataUsageList(this, DBSyncManager.getMobileDataUsage());
    }
}
