/*
 * Shows how crowded the chosen 2.4 GHz Wi-Fi network's channel is and which channels are least
 * used, and lets the user open the Wi-Fi list to pick another network. newInstance stores the
 * network details in static fields, onCreate wires the fragment to the hosting BaseActivity, and
 * onCreateView builds the views and then reads those statics in setValuesIntoUI, so newInstance
 * has to run before the view is made. The channel counts go through CoverageUtility to fill a
 * health bar and two lists. Both clickable views check location permission first, then either open
 * WifiListFragment or ask for permission and continue in onRequestLocation.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.adapter.WifiChannelRecyclerAdapter;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.listener.OnWifiSelectListener;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.model.ChannelList;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.mobip.thecoverageproject.ui.customviews.ExpandableHeightRecyclerView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.progresshelper.HPBar;
import net.gallebex.mobip.thecoverageproject.ui.customviews.showcase.ShowcaseView;
import net.gallebex.mobip.thecoverageproject.utility.AndroidPermissions;
import net.gallebex.mobip.thecoverageproject.utility.CoverageUtility;

public class WifiTroubleshootingFragment extends Fragment implements View.OnClickListener, OnWifiSelectListener, BaseActivity.OnRequestLocation {

    private BaseActivity baseActivity;
    private ExpandableHeightRecyclerView rv_wifi_channel_list, rv_wifi_channel_list_sorted;
    private CardView cv_select_wifi;
    private WifiChannelRecyclerAdapter channelRecyclerAdapter;
    private MobipTextView tv_channel_name, tv_access_point, tv_wifi_name, tv_bssid, tv_freq;
    private HPBar hpbar_channel_health;
    private LinearLayout ll_no_data, ll_progress_view;
    private MobipTextView tv_no_data, tv_allow;
    private View layout_mychannel;
    /**
     * Held statically rather than in the fragment's argument Bundle, so every instance shares the
     * values from the latest newInstance call, and an instance made again through the empty
     * constructor sees whatever they hold at that moment.
     */
    private static String bssid, ssid;
    private static int frequency, level, total_wifi;
    /**
     * Per-channel network counts, indexed by channel number minus one (channel 1 at index 0);
     * setValuesIntoUI reads the slot for the network's own channel, so the array must reach that
     * channel.
     */
    private static int[] channels;
    private AndroidPermissions androidPermissions;

    public static WifiTroubleshootingFragment newInstance(String wifiSsid, String wifiBssid, int wifiFrequency, int[] wifiChannels, int total, int level_data) {
        WifiTroubleshootingFragment fragment = new WifiTroubleshootingFragment();
        ssid = wifiSsid;
        bssid = wifiBssid;
        frequency = wifiFrequency;
        channels = wifiChannels;
        total_wifi = total;
        level = level_data;
        return fragment;
    }

    public WifiTroubleshootingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads baseActivity, so this fragment expects a BaseActivity as its
        // host.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
            baseActivity.setToolbarTitle(baseActivity.getResources().getString(R.string.wifi_troubleshooting));
            // The drawer is turned off here and back on in onDestroy, so the two calls must stay
            // paired.
            baseActivity.enableDrawer(false);
            // Registering here routes the activity's location-permission result to
            // onRequestLocation and Wi-Fi selections to onWifiSelected.
            baseActivity.setOnRequestLocation(this);
            baseActivity.setOnWifiItemSelectListener(this);
        }
        AppConstant.FRAGMENT_NAME = "others";

        // Built after baseActivity is set because the activity is passed in; it covers both coarse
        // and fine location, which are checked before the Wi-Fi list opens.
        androidPermissions = new AndroidPermissions(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.channel_list_modified, container, false);

        // Order matters: initView must find the views before listeners attach and before
        // setValuesIntoUI fills them from the static network fields.
        initView(view);
        initClickListener();
        setValuesIntoUI();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows both the select card and the channel block again each time the fragment comes back
        // to the front.
        makeTitleVisible(true);

        tv_no_data.setText(baseActivity.getResources().getString(R.string.error_no_channel));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity.enableDrawer(true);
    }

    private void initView(View view) {
        rv_wifi_channel_list = (ExpandableHeightRecyclerView) view.findViewById(R.id.rv_wifi_channel_list);
        rv_wifi_channel_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_wifi_channel_list.setScrollingEnabled(false);

        rv_wifi_channel_list_sorted = (ExpandableHeightRecyclerView) view.findViewById(R.id.rv_wifi_channel_list_sorted);
        rv_wifi_channel_list_sorted.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_wifi_channel_list_sorted.setScrollingEnabled(false);

        cv_select_wifi = (CardView) view.findViewById(R.id.cv_select_wifi);
        layout_mychannel = view.findViewById(R.id.layout_mychannel);
        // Starts with the select card shown and the channel block hidden; setValuesIntoUI changes
        // this once the values are filled in.
        cv_select_wifi.setVisibility(View.VISIBLE);
        layout_mychannel.setVisibility(View.GONE);

        tv_channel_name = (MobipTextView) view.findViewById(R.id.tv_channel_name);
        tv_access_point = (MobipTextView) view.findViewById(R.id.tv_access_point);
        hpbar_channel_health = (HPBar) view.findViewById(R.id.hpbar_channel_health);

        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        tv_no_data = (MobipTextView) ll_no_data.findViewById(R.id.tv_no_data);
        tv_allow = (MobipTextView) ll_no_data.findViewById(R.id.tv_allow);
        tv_no_data.setText(baseActivity.getResources().getString(R.string.error_no_channel));
        // The no-data block stays up until initWifiChannelList hides it, so it remains when the
        // frequency maps to no 2.4 GHz channel.
        ll_no_data.setVisibility(View.VISIBLE);

        tv_wifi_name = (MobipTextView) view.findViewById(R.id.tv_wifi_name);
        tv_bssid = (MobipTextView) view.findViewById(R.id.tv_bssid);
        tv_freq = (MobipTextView) view.findViewById(R.id.tv_freq);

        ll_progress_view = (LinearLayout) view.findViewById(R.id.ll_progress_view);
    }

    private void initClickListener() {
        cv_select_wifi.setOnClickListener(this);
        tv_allow.setOnClickListener(this);
    }

    private void setValuesIntoUI() {
        tv_wifi_name.setText(ssid);
        tv_bssid.setText(" ( " + bssid + " )");
        tv_freq.setText(getString(R.string.frequency) + " : " + frequency + getString(R.string.signal) + " : " + level + "dBm");

        // Hides the select card, but when a channel is found initWifiChannelList calls
        // makeTitleVisible(true) and shows it again, so only a frequency outside 2.4 GHz leaves it
        // hidden.
        cv_select_wifi.setVisibility(View.GONE);
        layout_mychannel.setVisibility(View.VISIBLE);

        // Each network is counted against twice its total. Example: total 5 becomes 10. If 3
        // networks share the channel, health is (10 - 3) / 10 = 0.7, shown as 70%. Doubled in a
        // local, so a view made again for the same network shows the same figures.
        int totalWifi = total_wifi * 2;
        // convertFrequencyToChannel gives 1 to 14 for 2412 to 2484 MHz and -1 otherwise, so 5 GHz
        // networks get no health bar and no lists. Example: 2437 MHz gives channel 6, read from
        // channels[5].
        if (CoverageUtility.convertFrequencyToChannel(frequency) != -1) {
            tv_channel_name.setText("" + CoverageUtility.convertFrequencyToChannel(frequency));
            hpbar_channel_health.setFillColor(baseActivity.getResources().getColor(R.color.colorPrimary));
            float percentage = (float) (totalWifi - channels[CoverageUtility.convertFrequencyToChannel(frequency) - 1]) / (float) totalWifi;
            tv_access_point.setText(Math.round(percentage * 100) + "%");
            hpbar_channel_health.setSmoothPercent(percentage, 0);

            // The current channel goes in as a zero-based index, so for channel 6 the list holds
            // the entries at indexes 4, 5 and 6 (channels 5, 6 and 7).
            ArrayList<ChannelList> channelLists = CoverageUtility.interferedChannels(channels, CoverageUtility.convertFrequencyToChannel(frequency) - 1);
            // The doubled total is passed on so the adapters scale against the same base as the
            // health bar.
            initWifiChannelList(channelLists, totalWifi, channels);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_allow:
                makeTitleVisible(true);
                // Request code 102 is used by both clickable views; a grant is acted on in
                // onRequestLocation, which was registered with the activity in onCreate.
                if (androidPermissions.checkPermissions())
                    gotoWifiList();
                else
                    androidPermissions.requestPermissions(102);
                break;
            case R.id.cv_select_wifi:
                // checking permission is on or off to scan wifi
                if (androidPermissions.checkPermissions())
                    gotoWifiList();
                else
                    androidPermissions.requestPermissions(102);
                break;
        }
    }

    private void makeTitleVisible(boolean isVisible) {
        cv_select_wifi.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        layout_mychannel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void gotoWifiList() {
        // Replaces this screen through the activity and asks for a fade between the two.
        baseActivity.openSelectedFragment(new WifiListFragment());
        baseActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onWifiSelected(String ssid, String bssid, int frequency, int[] channels, int total, int level) {

    }

    private void initWifiChannelList(ArrayList<ChannelList> channels, int total_wifi, int[] channelArray) {
        makeTitleVisible(true);

        // Hides the no-data and progress blocks once there is channel data, then fills both lists.
        ll_no_data.setVisibility(View.GONE);
        ll_progress_view.setVisibility(View.GONE);

        setAdapter(channels, total_wifi, channelArray);

        // The showcase appears only while the visited flag in TcpPrefs is unset.
        if (!TcpPrefs.isAlreadyVisitedChannelList(baseActivity))
            displayShowcase();
    }


    private void setAdapter(ArrayList<ChannelList> channels, int total_wifi, int[] channelArray) {
        // The recommended list ranks the full count array and keeps the three least-used channels,
        // while the interference list shows the current channel and its neighbours; the field ends
        // up holding the interference adapter.
        channelRecyclerAdapter = new WifiChannelRecyclerAdapter(baseActivity, CoverageUtility.recommandedWifiList(channelArray), total_wifi, "recommended");
        rv_wifi_channel_list_sorted.setAdapter(channelRecyclerAdapter);

        channelRecyclerAdapter = new WifiChannelRecyclerAdapter(baseActivity, channels, total_wifi, "interference");
        rv_wifi_channel_list.setAdapter(channelRecyclerAdapter);
    }

    @Override
    public void onRequestLocation(int[] result) {
        // Only a full grant opens the Wi-Fi list; a denial leaves the screen as it is.
        if (androidPermissions.areAllRequiredPermissionsGranted(result)) {
            gotoWifiList();
        }
    }

    private void displayShowcase() {
        // The flag is saved before showing, so the tour does not come back even if neither tap
        // handler runs.
        TcpPrefs.setIsAlreadyVisitedChannelList(baseActivity, true);
        ShowcaseView
                .from(baseActivity)
                .setContentView(R.layout.showcase_for_channel_list)
                .on(R.id.lin_tap)
                .addCircle()
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowcaseView.dismiss();
                        TcpPrefs.setIsAlreadyVisitedChannelList(baseActivity, true);
                        baseActivity.setShowcaseVisible(false);
                    }
                })
                .onClickContentView(R.id.got_it, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowcaseView.dismiss();
                        TcpPrefs.setIsAlreadyVisitedChannelList(baseActivity, true);
                        baseActivity.setShowcaseVisible(false);
                    }
                })
                .show();
        // Marked visible after show() and cleared by either tap handler above, so the activity can
        // tell a tour is on screen.
        baseActivity.setShowcaseVisible(true);
    }
}
