/*
 * Shows nearby Wi‑Fi networks filtered by band tabs, with a header for the connected network and
 * its signal strength. On resume it starts a scan if location is enabled, or shows a dialog
 * leading to location settings; a WifiScanReceiver is registered with this fragment as its
 * listener and unregistered in onPause. When results reach onWifiReceived, per-channel counts are
 * computed, the connected network is moved out of the list into modelWifiListObj, and the rest is
 * filtered for the selected tab and shown through a new adapter. The tab flags, the stored scan
 * list and isFirstTime are state shared between the tab handlers and the scan callback.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.adapter.WifiListRecyclerAdapter;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.listener.OnDialogEventListener;
import net.gallebex.mobip.thecoverageproject.listener.OnWifiScanReceive;
import net.gallebex.mobip.thecoverageproject.listener.OnWifiSelectListener;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.location.LocationService;
import net.gallebex.mobip.thecoverageproject.model.ModelWifiList;
import net.gallebex.mobip.thecoverageproject.receiver.WifiScanReceiver;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.progresshelper.HPBar;
import net.gallebex.mobip.thecoverageproject.ui.customviews.showcase.ShowcaseView;
import net.gallebex.mobip.thecoverageproject.ui.dialogs.LocationRequestDialog;
import net.gallebex.mobip.thecoverageproject.utility.CoverageUtility;
import net.gallebex.mobip.thecoverageproject.utility.ViewUtil;

public class WifiListFragment extends Fragment implements View.OnClickListener, OnWifiSelectListener, OnWifiScanReceive {

    private RelativeLayout rl_switch_all, rl_switch_2_4, rl_switch_5;
    private LinearLayout ll_tab_wifi_mode, ll_tab_wifi_details, progress_loader, ll_no_data_view;
    private MobipTextView tv_switch_all, tv_switch_2_4, tv_switch_5, tv_wifi_name, tv_parcentage, tv_no_data;
    private RecyclerView rv_wifi_list;
    private WifiManager wifi;
    private WifiScanReceiver wifiReciever;
    /**
     * wifiArrayList keeps the latest scan list, which no longer contains the connected network;
     * sortedWifiList is replaced on every sortWifi call.
     */
    private ArrayList<ModelWifiList> wifiArrayList, sortedWifiList;
    /**
     * Model of the connected network, recreated on every scan and filled by filterConnectedWifi;
     * the details header opens troubleshooting with it.
     */
    private ModelWifiList modelWifiListObj;
    private WifiListRecyclerAdapter wifiListAdapter;
    private BaseActivity baseActivity;
    private LocationService locationService;
    private HPBar hpbar_signal_health;
    /**
     * Tab identifiers shared by setTabSelected, sortWifi and setWifiListAdapter; they are
     * compile-time constants, so they can also serve as switch labels in sortWifi.
     */
    private final int WIFI_SORT_MODE_ALL = 0;
    private final int WIFI_SORT_MODE_24 = 1;
    private final int WIFI_SORT_MODE_5 = 2;
    /**
     * deSelectAll clears all three flags and setTabSelected then sets one, so at most one is true;
     * onWifiReceived reads them to decide which filter to apply to a new scan.
     */
    private boolean isModeAllEnable = false;
    private boolean isMode24Enable = false;
    private boolean isMode5Enable = false;
    /**
     * Fourteen-entry per-channel arrays filled in onWifiReceived; channel holds the sum of the
     * other two and is what gets passed to the troubleshooting screen.
     */
    private int[] channel, co_channel, adjacent_interference;
    /**
     * Stops the first setTabSelected call in initView from building an adapter before any scan
     * exists; sortWifi clears it.
     */
    private boolean isFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseActivity is set only when the host is a BaseActivity; every later method uses it
        // without a check.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
            baseActivity.setToolbarTitle(baseActivity.getResources().getString(R.string.wifi_troubleshooting));
        }
        baseActivity.enableDrawer(true);
        // Starts empty so a tab switch before the first scan filters an empty list rather than
        // null.
        wifiArrayList = new ArrayList<>();
        locationService = new LocationService(baseActivity);
        AppConstant.FRAGMENT_NAME = "others";
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_wifi_list, container, false);
        // initView must run first because initClickListener attaches listeners to the views it
        // looks up.
        initView(view);
        initClickListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        baseActivity.enableDrawer(true);
        // A scan starts only when location is on; after the dialog sends the user to settings,
        // coming back triggers onResume again and retries.
        if (locationService.isLocationEnabled()) {
            initWifiScan();
        } else {
            showLocationRequestDialog();
        }
        // "<unknown ssid>" is the placeholder Android reports when the connected network name
        // cannot be read; the check ignores case.
        if (!CoverageUtility.getCurrentWifiSSID(baseActivity).equalsIgnoreCase("<unknown ssid>")) {
            tv_wifi_name.setText(CoverageUtility.getCurrentWifiSSID(baseActivity));
        } else {
            tv_wifi_name.setText(getResources().getString(R.string.getting_wifi));
            // Retry reading the connected network after a short delay
            Handler handler = new Handler();
            // The Handler is created on the main thread, so after 3000 ms the Runnable runs there,
            // reads the SSID again and refreshes the strength; if the name is still unknown it
            // shows the not-connected text.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception is swallowed, such as getResources() throwing because the
                    // fragment was detached during the delay.
                    try {
                        if ((!CoverageUtility.getCurrentWifiSSID(baseActivity).equalsIgnoreCase("<unknown ssid>"))) {
                            tv_wifi_name.setText(CoverageUtility.getCurrentWifiSSID(baseActivity));
                            // The strength is divided by 10 to get a fraction: a value of 7
                            // becomes 0.7, shown as "70%" and used as the bar fill.
                            float percentage = CoverageUtility.calculateCurrentWifiSignalStrength(baseActivity) / (float) 10;
                            tv_parcentage.setText(Math.round(percentage * 100) + "%");
                            hpbar_signal_health.setSmoothPercent(percentage, 0);
                        } else {
                            tv_wifi_name.setText(getResources().getString(R.string.error_not_connected));

                        }
                    } catch (Exception e) {
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null guard and the reset below stop a second unregisterReceiver call, which would
        // throw IllegalArgumentException when the receiver is no longer registered.
        if (wifiReciever != null) {
            baseActivity.unregisterReceiver(wifiReciever);
            wifiReciever = null;
        }
    }

    /**
     * Looks up all views, fills the header from the current connection, and sets the initial tab
     * state with the tabs disabled until the first list is shown.
     */
    private void initView(View view) {
        rv_wifi_list = (RecyclerView) view.findViewById(R.id.rv_wifi_list);
        rv_wifi_list.setLayoutManager(new LinearLayoutManager(baseActivity));
        progress_loader = (LinearLayout) view.findViewById(R.id.progress_loader);
        ll_no_data_view = (LinearLayout) view.findViewById(R.id.ll_no_data_view);
        tv_no_data = (MobipTextView)ll_no_data_view.findViewById(R.id.tv_no_data);
        tv_no_data.setText(getResources().getString(R.string.error_no_wifi));

        ll_tab_wifi_mode = (LinearLayout) view.findViewById(R.id.ll_tab_wifi_mode);
        rl_switch_all = (RelativeLayout) ll_tab_wifi_mode.findViewById(R.id.rl_switch_all);
        rl_switch_2_4 = (RelativeLayout) ll_tab_wifi_mode.findViewById(R.id.rl_switch_2_4);
        rl_switch_5 = (RelativeLayout) ll_tab_wifi_mode.findViewById(R.id.rl_switch_5);

        tv_switch_all = (MobipTextView) ll_tab_wifi_mode.findViewById(R.id.tv_switch_all);
        tv_switch_2_4 = (MobipTextView) ll_tab_wifi_mode.findViewById(R.id.tv_switch_2_4);
        tv_switch_5 = (MobipTextView) ll_tab_wifi_mode.findViewById(R.id.tv_switch_5);

        ll_tab_wifi_details = (LinearLayout) view.findViewById(R.id.ll_tab_wifi_details);
        tv_wifi_name = (MobipTextView) ll_tab_wifi_details.findViewById(R.id.tv_wifi_name);
        tv_parcentage = (MobipTextView) ll_tab_wifi_details.findViewById(R.id.tv_parcentage);
        hpbar_signal_health = (HPBar) ll_tab_wifi_details.findViewById(R.id.hpbar_signal_health);
        hpbar_signal_health.setFlat(true);
        // With an unknown SSID the name keeps its layout text until onResume updates it.
        if (!CoverageUtility.getCurrentWifiSSID(baseActivity).equalsIgnoreCase("<unknown ssid>")) {
            tv_wifi_name.setText(CoverageUtility.getCurrentWifiSSID(baseActivity));
        }
        hpbar_signal_health.setFillColor(getResources().getColor(R.color.colorPrimary));
        float percentage = CoverageUtility.calculateCurrentWifiSignalStrength(baseActivity) / (float) 10;
        tv_parcentage.setText(Math.round(percentage * 100) + "%");
        hpbar_signal_health.setSmoothPercent(percentage, 0);
        ll_tab_wifi_details.setOnClickListener(this);
        // setTabEnable runs before setTabSelected so that on older versions the tabs are disabled
        // before the "all" tab is styled as selected.
        setTabEnable();
        // isFirstTime is still true here, so this only styles the tab and sets the flag; no
        // adapter is built.
        setTabSelected(WIFI_SORT_MODE_ALL);
        enableUiInteraction(false);
    }

    private void initClickListener() {
        rl_switch_all.setOnClickListener(this);
        rl_switch_2_4.setOnClickListener(this);
        rl_switch_5.setOnClickListener(this);
    }

    /**
     * Cancelling does nothing, so no scan runs until a later resume finds location enabled.
     */
    private void showLocationRequestDialog() {
        new LocationRequestDialog.DialogBuilder(baseActivity)
                .setTitle(R.string.location_dialog_header_txt)
                .setMessage(R.string.location_dialog_message)
                .setOnDialogEventListener(new OnDialogEventListener() {
                    @Override
                    public void onDialogOkClick() {
                        openLocationSettings();
                    }

                    @Override
                    public void onDialogCancelClick() {

                    }
                })
                .build()
                .show(baseActivity.getFragmentManager(), "TAG_SHOW_LOCATION_DIALOG");
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * On API 14 to 20 the tabs are disabled for good and two labels are greyed out;
     * enableUiInteraction acts only from Lollipop, so nothing re-enables them on those versions.
     */
    private void setTabEnable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rl_switch_all.setEnabled(false);
            rl_switch_2_4.setEnabled(false);
            rl_switch_5.setEnabled(false);
            tv_switch_2_4.setTextColor(getResources().getColor(R.color.color_light_gray));
            tv_switch_5.setTextColor(getResources().getColor(R.color.color_light_gray));
        }
    }


    /**
     * Clears all tabs, highlights the chosen one, sets its flag and rebuilds the list from
     * wifiArrayList; the "all" branch skips the rebuild while isFirstTime is true.
     */
    private void setTabSelected(int id) {
        if (id == WIFI_SORT_MODE_ALL) {
            deSelectAll();
            ViewUtil.setBackgroundDrawable(rl_switch_all, getResources().getDrawable(R.drawable.bg_selected_left_rounded_corner));
            tv_switch_all.setTextColor(Color.WHITE);
            isModeAllEnable = true;
            if(!isFirstTime) {
                setWifiListAdapter(sortWifi(wifiArrayList, WIFI_SORT_MODE_ALL), WIFI_SORT_MODE_ALL);
            }
        } else if (id == WIFI_SORT_MODE_24) {
            deSelectAll();
            ViewUtil.setBackgroundDrawable(rl_switch_2_4, getResources().getDrawable(R.drawable.bg_selected_center));
            tv_switch_2_4.setTextColor(Color.WHITE);
            isMode24Enable = true;
            setWifiListAdapter(sortWifi(wifiArrayList, WIFI_SORT_MODE_24), WIFI_SORT_MODE_24);
        } else if (id == WIFI_SORT_MODE_5) {
            deSelectAll();
            ViewUtil.setBackgroundDrawable(rl_switch_5, getResources().getDrawable(R.drawable.bg_selected_right_rounded_corner));
            tv_switch_5.setTextColor(Color.WHITE);
            isMode5Enable = true;
            setWifiListAdapter(sortWifi(wifiArrayList, WIFI_SORT_MODE_5), WIFI_SORT_MODE_5);
        }
    }


    /**
     * Resets the background and text colour of all three tabs and clears their flags, so only one
     * tab looks and counts as selected.
     */
    private void deSelectAll() {
        ViewUtil.setBackgroundDrawable(rl_switch_all, null);
        tv_switch_all.setTextColor(getResources().getColor(R.color.primaryTextColor));
        ViewUtil.setBackgroundDrawable(rl_switch_2_4, null);
        tv_switch_2_4.setTextColor(getResources().getColor(R.color.primaryTextColor));
        ViewUtil.setBackgroundDrawable(rl_switch_5, null);
        tv_switch_5.setTextColor(getResources().getColor(R.color.primaryTextColor));
        isModeAllEnable = false;
        isMode24Enable = false;
        isMode5Enable = false;
    }

    /**
     * Shows the loader, turns Wi‑Fi on if it is off, registers for scan-result broadcasts and then
     * requests a scan.
     */
    private void initWifiScan() {
        progress_loader.setVisibility(View.VISIBLE);
        wifi = (WifiManager) baseActivity.getSystemService(baseActivity.WIFI_SERVICE);
        wifiReciever = new WifiScanReceiver(wifi, this);
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }
        // The receiver is registered before startScan so that the results broadcast cannot arrive
        // unseen.
        baseActivity.registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifi.startScan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tab_wifi_details:
                // modelWifiListObj is non-null once a scan has arrived; before that a tap on the
                // header does nothing.
                if (modelWifiListObj != null) {
                    WifiTroubleshootingFragment.newInstance(modelWifiListObj.getSSID(), modelWifiListObj.getBSSID(), modelWifiListObj.getFrequency(), channel, modelWifiListObj.getTotal_wifi(), modelWifiListObj.getLevel());
                    baseActivity.openSelectedFragmentSubfragment(new WifiTroubleshootingFragment());
                }
                break;
            case R.id.rl_switch_all:
                setTabSelected(WIFI_SORT_MODE_ALL);
                break;
            case R.id.rl_switch_2_4:
                setTabSelected(WIFI_SORT_MODE_24);
                break;
            case R.id.rl_switch_5:
                setTabSelected(WIFI_SORT_MODE_5);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the list adapter, which receives this fragment as its OnWifiSelectListener in
     * setWifiListAdapter.
     */
    @Override
    public void onWifiSelected(String ssid, String bssid, int frequency, int[] channels, int total_wifi, int level) {
        WifiTroubleshootingFragment.newInstance(ssid, bssid, frequency, channel, total_wifi, level);
        baseActivity.openSelectedFragmentSubfragment(new WifiTroubleshootingFragment());
    }

    @Override
    public void onWifiReceived(ArrayList<ModelWifiList> wifiList) {
        if (progress_loader != null && progress_loader.getVisibility() == View.VISIBLE)
            progress_loader.setVisibility(View.GONE);

        channel = new int[14];
        adjacent_interference = new int[14];
        co_channel = new int[14];

        co_channel = CoverageUtility.convertFrequencyToChannel(wifiList);

        adjacent_interference = CoverageUtility.convertFrequencyToChannelAlgo2(CoverageUtility.convertFrequencyToChannel(wifiList));

        // Each entry adds the two counts for that channel: 2 co-channel and 3 adjacent gives
        // channel[i] = 5.
        for (int i = 0; i < co_channel.length; i++) {
            channel[i] = co_channel[i] + adjacent_interference[i];
        }

        // A fresh model is needed before filterConnectedWifi, which copies the connected network's
        // fields into it.
        modelWifiListObj = new ModelWifiList();
        ArrayList<ModelWifiList> wifiListTemp = filterConnectedWifi(wifiList);

        if (wifiList != null) {
            // filterConnectedWifi changed this same list in place, so later tab switches also work
            // without the connected network.
            wifiArrayList = wifiList;
            if (isModeAllEnable) {
                setWifiListAdapter(sortWifi(wifiListTemp, WIFI_SORT_MODE_ALL), WIFI_SORT_MODE_ALL);
            } else if (isMode24Enable) {
                setWifiListAdapter(sortWifi(wifiListTemp, WIFI_SORT_MODE_24), WIFI_SORT_MODE_24);
            } else if (isMode5Enable) {
                setWifiListAdapter(sortWifi(wifiListTemp, WIFI_SORT_MODE_5), WIFI_SORT_MODE_5);
            }
        }
    }

    /**
     * Finds the first network whose SSID matches the connected one, copies it into
     * modelWifiListObj, removes it and returns the same list object; with no match the model stays
     * empty and the list is unchanged.
     */
    private ArrayList<ModelWifiList> filterConnectedWifi(ArrayList<ModelWifiList> wifiList) {
        for (int i = 0; i < wifiList.size(); i++) {
            // Android reports the current SSID in double quotes, so they are removed before a
            // case-insensitive comparison with the scan entries.
            if ((wifiList.get(i).getSSID()).equalsIgnoreCase(CoverageUtility.getCurrentWifiSSID(baseActivity).replace("\"", ""))) {
                modelWifiListObj.setSignal_strength(wifiList.get(i).getSignal_strength());
                modelWifiListObj.setFrequency(wifiList.get(i).getFrequency());
                modelWifiListObj.setBSSID(wifiList.get(i).getBSSID());
                modelWifiListObj.setCapabilities(wifiList.get(i).getCapabilities());
                modelWifiListObj.setLevel(wifiList.get(i).getLevel());
                modelWifiListObj.setSSID(wifiList.get(i).getSSID());
                // Counted before removal: with 8 networks scanned total_wifi is 8 and the list
                // returned holds 7.
                modelWifiListObj.setTotal_wifi(wifiList.size());
                wifiList.remove(i);
                break;
            }
        }
        return wifiList;
    }

    /**
     * Disables the tabs until setWifiListAdapter enables them again, clears isFirstTime and builds
     * a new list with the entries that pass the band test for the mode.
     */
    private ArrayList<ModelWifiList> sortWifi(ArrayList<ModelWifiList> wifiList, int sortMode) {
        enableUiInteraction(false);
        isFirstTime = false;
        sortedWifiList = new ArrayList<>();
        switch (sortMode) {
            case WIFI_SORT_MODE_ALL:
                for (int i = 0; i < wifiList.size(); i++) {
                    // Keeps entries whose frequency is between 2401 and 2495 MHz inclusive; 2437
                    // passes and 5180 does not.
                    if ((wifiList.get(i).getFrequency() >= 2401 && wifiList.get(i).getFrequency() <= 2495)) {
                        sortedWifiList.add(wifiList.get(i));
                    }
                }
                return sortedWifiList;
            case WIFI_SORT_MODE_24:
                for (int i = 0; i < wifiList.size(); i++) {
                    if ((wifiList.get(i).getFrequency() >= 2401 && wifiList.get(i).getFrequency() <= 2495)) {
                        sortedWifiList.add(wifiList.get(i));
                    }
                }
                return sortedWifiList;
            // This mode returns the empty list, so setWifiListAdapter shows the five_ghz_error
            // message.
            case WIFI_SORT_MODE_5:
                return sortedWifiList;
        }
        return sortedWifiList;
    }

    /**
     * Only acts from Lollipop; below that the enabled state set by setTabEnable stays as it is.
     */
    private void enableUiInteraction(boolean bool) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rl_switch_all.setEnabled(bool);
            rl_switch_2_4.setEnabled(bool);
            rl_switch_5.setEnabled(bool);
        }
    }

    /**
     * Builds a new adapter each time; an empty or null list still gets an empty adapter so that
     * rows from the previous list are cleared, and the no-data message depends on the mode.
     */
    private void setWifiListAdapter(ArrayList<ModelWifiList> wifiList, int mode) {
        if (wifiList != null && wifiList.size() > 0) {
            ll_no_data_view.setVisibility(View.GONE);
            wifiListAdapter = new WifiListRecyclerAdapter(baseActivity, wifiList, this);
            rv_wifi_list.setAdapter(wifiListAdapter);
        } else {
            wifiListAdapter = new WifiListRecyclerAdapter(baseActivity, new ArrayList<ModelWifiList>(), this);
            rv_wifi_list.setAdapter(wifiListAdapter);
            ll_no_data_view.setVisibility(View.VISIBLE);
            if(mode == WIFI_SORT_MODE_5) {
                tv_no_data.setText(getResources().getString(R.string.five_ghz_error));
            }else{
                tv_no_data.setText(getResources().getString(R.string.error_no_wifi));
            }
        }

        // The showcase appears only until the preference is set, which displayShowcase does
        // straight away, so later list rebuilds skip it.
        if(!TcpPrefs.isAlreadyVisitedWifiList(baseActivity)) {
            displayShowcase();
        }

        // Re-enables the tabs that sortWifi disabled, which closes the busy window of each filter
        // pass.
        enableUiInteraction(true);
    }

    /**
     * Marks the tutorial as seen before it is shown and tells the activity it is visible; tapping
     * inside it dismisses it and clears that visible flag.
     */
    private void displayShowcase(){
        TcpPrefs.setIsAlreadyVisitedWifiList(baseActivity,true);
        ShowcaseView.from(baseActivity) // solo parameter This Activity or Fragment
                .setContentView(R.layout.showcase_for_wifi_list) // Layout id to inflate as custom view
                .on(R.id.lin_tap) // view to capture touch event inside showcase
                .addCircle()
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowcaseView.dismiss();
                        TcpPrefs.setIsAlreadyVisitedWifiList(baseActivity,true);
                        baseActivity.setShowcaseVisible(false);
                    }
                }) // click event inside showcase view
                .show(); // Show
        baseActivity.setShowcaseVisible(true);
    }

}
