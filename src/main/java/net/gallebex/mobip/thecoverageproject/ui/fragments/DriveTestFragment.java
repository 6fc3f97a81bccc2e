/*
 * Runs a drive test session from a map screen and shows its results. A tap on the floating button,
 * once location is on and the battery dialog is confirmed, creates a session id, turns on the
 * drive test preferences and engine, and starts a notification service. Each result then arrives
 * as a broadcast: the receiver stores its coordinates and result list in fields, and updateUI
 * plots a coloured cluster marker and refreshes the list on the UI thread. The button, a stop
 * broadcast, GPS being turned off, or a stop flag seen on resume all end the session through
 * stopTest, which reverses those steps. The isTestRunning flag is shared by all these paths: it
 * picks what the button does, its icon, and whether location fixes move the camera.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

import net.gallebex.mobip.carrieredition.driveTest.DriveTestApi;
import net.gallebex.mobip.carrieredition.driveTest.DriveTestProvider;
import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.TheCoverageProject;
import net.gallebex.mobip.thecoverageproject.adapter.DriveTestRecyclerAdapter;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.listener.OnGPSChangedListener;
import net.gallebex.mobip.thecoverageproject.listener.OnGPSListener;
import net.gallebex.mobip.thecoverageproject.listener.OnNetworkChange;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.location.DriveTestMarkerRenderer;
import net.gallebex.mobip.thecoverageproject.location.LatLngInterpolator;
import net.gallebex.mobip.thecoverageproject.location.LocationService;
import net.gallebex.mobip.thecoverageproject.location.MarkerAnimation;
import net.gallebex.mobip.thecoverageproject.model.ModelDriveTest;
import net.gallebex.mobip.thecoverageproject.model.ModelDriveTestMarker;
import net.gallebex.mobip.thecoverageproject.model.ModelDriveTestResult;
import net.gallebex.mobip.thecoverageproject.model.ModelMarker;
import net.gallebex.mobip.thecoverageproject.notification.NotificationService;
import net.gallebex.mobip.thecoverageproject.receiver.GPSChangeReceiver;
import net.gallebex.mobip.thecoverageproject.receiver.NetworkChangeReceiver;
import net.gallebex.mobip.thecoverageproject.receiver.ReceiverManager;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.SlidingUpPanelLayout;
import net.gallebex.mobip.thecoverageproject.ui.customviews.waitingdots.DotsTextView;
import net.gallebex.mobip.thecoverageproject.ui.dialogs.ConfirmDialog;
import net.gallebex.mobip.thecoverageproject.ui.dialogs.NotifyDialog;
import net.gallebex.mobip.thecoverageproject.ui.dialogs.PermmissionDialog;
import net.gallebex.mobip.thecoverageproject.utility.CoverageUtility;
import net.gallebex.mobiprobecarriereditionapi.BackgroundService;
import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

/**
 * The fragment is its own listener for map readiness, location fixes, button clicks, panel slides,
 * cluster taps, and network and GPS changes, so each callback below is wired by passing this.
 */
public class DriveTestFragment extends Fragment implements OnMapReadyCallback,
        OnGPSListener,
        LocationService.GetLocation,
        View.OnClickListener,
        SlidingUpPanelLayout.PanelSlideListener,
        ClusterManager.OnClusterClickListener<ModelDriveTestMarker>,
        OnNetworkChange,
        OnGPSChangedListener {
    private FloatingActionButton fab_run_test;
    private RecyclerView rv_drive_test_value_list;
    private DriveTestRecyclerAdapter driveTestRecyclerAdapter;
    private CardView cv_select_test;
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private RelativeLayout rl_sliding_content;
    private LinearLayout progress_loader;
    private LinearLayout ll_no_result_data;
    private MobipTextView tv_no_data;
    private LocationService locationService;
    private MarkerAnimation anim;
    private LatLngInterpolator mLatLngInterpolator;
    private Marker marker;
    private BaseActivity baseActivity;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private View view_transparent_bg;
    private DotsTextView tv_select_test;
    private MobipTextView tv_select_test_title;
    /**
     * Set by runTest, and by interruptUI when the application reports the service running; cleared
     * by stopTest. onClick and onGPSEnable use it to choose start or stop, and onLocationDetected
     * leaves the camera alone while it is true.
     */
    private boolean isTestRunning = false;
    /**
     * Makes onLocationChange centre the camera at zoom 13 only on the first fix, so later fixes
     * don't undo the user's panning.
     */
    private boolean zoomMap = false;
    /**
     * Markers plotted since the last clear; onUpdateLocation compares it with the sample count
     * preference to decide when to wipe the map.
     */
    private int markerCount = 0;
    /**
     * Written by the result receiver just before updateUI, and read from the UI runnable as the
     * position of the new marker.
     */
    private double testLat, testLong;
    private Animation growAnimation, shrinkAnimation;
    /**
     * Tracks whether the button is shown, so collapseMap plays the shrink animation once, however
     * many slide events arrive.
     */
    private boolean showFAB = true;
    /**
     * Result list of the latest broadcast; updateUI passes it to the adapter, which shows that
     * list in place of the earlier one.
     */
    private ArrayList<ModelDriveTestResult> resultArrayList;
    private ModelDriveTest modelDriveTest;
    private ClusterManager<ModelDriveTestMarker> mClusterManager;
    private BroadcastReceiver resultBroadcastReceiver;
    private BroadcastReceiver stopApiBroadcastReciver;
    private DriveTestApi driveTestApi;
    private String sessionId;
    private boolean isStopDriveTest = false;
    private NetworkChangeReceiver networkChangeReceiver; // Internet change broadcast
    private boolean isStopDuetoNet;
    private GPSChangeReceiver gpsChangeReceiver; // GPS change broadcast
    /**
     * Set only when GPS is turned off during a test; onGPSEnableByUser restarts the test
     * automatically only while it is set.
     */
    private boolean isStopDuetoGPS;
    private ConfirmDialog confirmDialog = null;
    private ReceiverManager receiverManager;
    /**
     * Connected in initGoogleMap and used only by settingsRequest to check and resolve location
     * settings.
     */
    private GoogleApiClient apiClient = null;

    public DriveTestFragment() {
    }

    /**
     * Android recreates fragments through the no-argument constructor, so a value passed here is
     * not restored after recreation; the lint warning is suppressed for that reason.
     */
    @SuppressLint("ValidFragment")
    public DriveTestFragment(boolean isStopDriveTest) {
        this.isStopDriveTest = isStopDriveTest;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // baseActivity is assigned only here, and the rest of the fragment uses it without further
        // checks.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
            baseActivity.setToolbarTitle(getActivity().getResources().getString(R.string.drive_test));
        }
        AppConstant.FRAGMENT_NAME = "others";
        baseActivity.setShowcaseVisible(false);

        // Loaded here, before onCreateView, because initView calls fabShrinkAnim and expandMap,
        // which use both animations.
        growAnimation = AnimationUtils.loadAnimation(baseActivity, R.anim.simple_grow);
        shrinkAnimation = AnimationUtils.loadAnimation(baseActivity, R.anim.simple_shrink);
        // Supplies the session ids that runTest creates for each run.
        driveTestApi = DriveTestProvider.getApi(getContext());

        // Register the broadcast receiver
        networkChangeReceiver = new NetworkChangeReceiver(this);
        // These two receivers are registered on the activity here and removed in onDestroy.
        baseActivity.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The activity forwards GPS enable and disable events to onGPSEnable and onGPSDisable.
        baseActivity.setOnGPSListener(this);
        // Reports GPS provider changes back through the OnGPSChangedListener callbacks of this
        // fragment.
        gpsChangeReceiver = new GPSChangeReceiver(this);
        baseActivity.registerReceiver(gpsChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Used only by registerReceiver and unRegisterReceiver for the result and stop broadcasts.
        receiverManager = ReceiverManager.init(baseActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drive_test, container, false);
        // initView must come first: it builds the views and the adapter that interruptUI and the
        // later callbacks use.
        initView(rootView);
        initClickListener();
        // Runs after initView so that, when the service is already running, its stop icon replaces
        // the play icon initView set.
        interruptUI();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map is set up once the activity exists; its readiness arrives later in onMapReady,
        // so map-dependent code checks mMap.
        initGoogleMap();
        // Builds the two receivers; this has to happen before any registerReceiver call, and
        // onResume, which may make one, runs after onActivityCreated.
        initBroadcast();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the user left the app while the service kept running, the receivers are registered
        // again so this fragment gets the results.
        if (((TheCoverageProject) baseActivity.getApplicationContext()).isServiceRunning()
                && TcpPrefs.isExitFromApp(baseActivity)) {
            registerReceiver();
        }
        // Cleared at once so later resumes don't register again because of the same exit.
        TcpPrefs.setExitFromApp(baseActivity, false);
        // A stop requested through the global flag is carried out on resume. stopSession already
        // resets the flag through stopTest; it is reset again here and the running state is
        // cleared.
        if (AppConstant.isStop) {
            stopSession();
            AppConstant.isStop = false;
            isTestRunning = false;
        } else if (isTestRunning) {
            showMeasuringText();
            registerReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The result and stop receivers go first, then the network and GPS receivers registered on
        // the activity in onCreate.
        unRegisterReceiver();
        // Unregister broadcast receiver
        if (networkChangeReceiver != null) {
            baseActivity.unregisterReceiver(networkChangeReceiver);
        }
        if (gpsChangeReceiver != null) {
            baseActivity.unregisterReceiver(gpsChangeReceiver);
        }
    }

    /**
     * Initialize all the views
     *
     * @param view return root view
     */
    private void initView(View view) {
        rl_sliding_content = (RelativeLayout) view.findViewById(R.id.rl_sliding_content);
        fab_run_test = (FloatingActionButton) view.findViewById(R.id.fab_run_test);
        // Attaches the listener that hides the button once the shrink animation ends.
        fabShrinkAnim();
        rv_drive_test_value_list = (RecyclerView) rl_sliding_content.findViewById(R.id.rv_drive_test_value_list);
        rv_drive_test_value_list.setFocusable(false);
        rv_drive_test_value_list.setLayoutManager(new LinearLayoutManager(baseActivity));
        rv_drive_test_value_list.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        cv_select_test = (CardView) rl_sliding_content.findViewById(R.id.cv_select_test);
        ll_no_result_data = (LinearLayout) rl_sliding_content.findViewById(R.id.ll_no_result_data);
        progress_loader = (LinearLayout) rl_sliding_content.findViewById(R.id.progress_loader);
        tv_select_test = (DotsTextView) rl_sliding_content.findViewById(R.id.tv_select_test);
        tv_select_test_title = (MobipTextView) rl_sliding_content.findViewById(R.id.tv_select_test_title);
        // The dots text stays hidden until showMeasuringText runs at the start of a test.
        tv_select_test.setVisibility(View.GONE);
        tv_select_test.hide();
        tv_no_data = (MobipTextView) ll_no_result_data.findViewById(R.id.tv_no_data);

        tv_no_data.setText(baseActivity.getResources().getString(R.string.error_no_test_result));

        mSlidingUpPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.slidingLayout);
        mSlidingUpPanelLayout.setPanelSlideListener(this);

        view_transparent_bg = view.findViewById(R.id.view_transparent_bg);
        // Setting a listener, even null, makes the view clickable, so touches on this background
        // are consumed rather than reaching the map underneath.
        view_transparent_bg.setOnClickListener(null);

        // On a fresh fragment this is false, so the play icon shows; interruptUI may switch it to
        // stop right after.
        if (!isTestRunning) {
            fab_run_test.setImageResource(R.drawable.ic_play_arrow_white);
        }

        // Shows the button with the grow animation and marks it shown, matching the collapsed
        // panel at start.
        expandMap();
        setTestListAdapter();
    }

    /**
     * Initialize all click listener
     */
    private void initClickListener() {
        fab_run_test.setOnClickListener(this);
    }

    /**
     * set adapter for drive test recyclerView
     */
    private void setTestListAdapter() {
        // The adapter starts from an empty list; results reach it later through refreshAdapter in
        // updateUI.
        driveTestRecyclerAdapter = new DriveTestRecyclerAdapter(baseActivity, new ArrayList<ModelDriveTestResult>());
        rv_drive_test_value_list.setAdapter(driveTestRecyclerAdapter);
        if (driveTestRecyclerAdapter.getItemCount() > 0) {
            if (ll_no_result_data.getVisibility() == View.VISIBLE) {
                ll_no_result_data.setVisibility(View.GONE);
            }
        } else {
            // Don't have any data to show. Display a message and change nothing else
            ll_no_result_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * interrupt UI if service is Running ...
     */
    private void interruptUI() {
        // Covers a fragment recreated during a test: the stop icon and running flag make the next
        // button tap stop the session.
        if (((TheCoverageProject) baseActivity.getApplicationContext()).isServiceRunning()) {
            fab_run_test.setImageResource(R.drawable.ic_stop_white);
            isTestRunning = true;
            cv_select_test.setEnabled(false);
        }
    }

    private void fabShrinkAnim() {
        // The shrink animation only changes how the button is drawn, so this listener sets it to
        // GONE when the animation ends to remove it from the layout.
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fab_run_test.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * collapse the map View
     */
    private void collapseMap() {
        // onPanelSlide fires many times during one drag; the flag lets the shrink play only on the
        // first of them.
        if (showFAB) {
            fab_run_test.startAnimation(shrinkAnimation);
        }
        showFAB = false;
    }

    /**
     * expand the map View
     */
    private void expandMap() {
        // Visibility has to be restored because the shrink listener left the button GONE.
        showFAB = true;
        fab_run_test.setVisibility(View.VISIBLE);
        fab_run_test.startAnimation(growAnimation);
    }

    /**
     * Initialize google MAP
     */
    private void initGoogleMap() {

        apiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .build();
        // Connected here so that it is available when settingsRequest runs on a later button tap.
        apiClient.connect();
        // initialize marker animate
        anim = new MarkerAnimation();
        // Used by onLocationChange to move the user marker smoothly to each new fix.
        mLatLngInterpolator = new LatLngInterpolator.Linear();

        // The map is a child fragment of this layout; getMapAsync calls onMapReady once the map is
        // ready, and mMap stays null until then.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_user_location);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);

        }
        locationService = new LocationService(baseActivity);
        // This fragment receives the fixes through onLocationDetected and onLocationChange, and
        // failures through onLocationDetectFailed.
        locationService.detectLocation(this);
    }

    /**
     * google map call back method
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Turns off the traffic layer so only the drive test markers are drawn over the base map.
        mMap.setTrafficEnabled(false);
        // The user's location is only shown when a location permission is granted. Clustering is
        // set up either way, because a test plots its results on it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Now that map has loaded, let's get our location!
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
        }
        // runTest and onUpdateLocation both use mClusterManager, so they depend on this callback
        // having run.
        mClusterManager = new ClusterManager<>(baseActivity, mMap);
        mClusterManager.setRenderer(new DriveTestMarkerRenderer(baseActivity, mMap, mClusterManager));
        // Camera changes are forwarded so the cluster manager re-clusters on every zoom, and marker
        // taps so that a tap on a cluster reaches onClusterClick.
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
    }

    /**
     * button click listener
     *
     * @param v reference of view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_run_test:
                // When location is off the tap does not start or stop anything; settingsRequest
                // asks the user to turn location on instead.
                if (CoverageUtility.isLocationEnabled(baseActivity)) { //GPS is enable
                    // The same button toggles the test: start after the battery dialog, or stop
                    // the current session.
                    if (!isTestRunning) {
                        showBatteryDrainageAlertDialog();
                    } else {
                        stopSession();
                    }
                } else {
                    settingsRequest();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onClusterClick(Cluster<ModelDriveTestMarker> cluster) {
        // The bounds grow to contain every item in the tapped cluster, so the camera zooms until
        // all its markers are visible.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        final LatLngBounds bounds = builder.build();
        // newLatLngBounds throws when the map has not been laid out yet; the exception is only
        // printed and the tap is still consumed.
        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true consumes the tap, so the map's default marker behaviour does not run as
        // well.
        return true;
    }

    /**
     * this method is call every time to change my current location
     *
     * @param latitude  return to current location latitude
     * @param longitude return to current location longitude
     */
    @Override
    public void onLocationChange(double latitude, double longitude) {
        LatLng mylocation = new LatLng(latitude, longitude);
        if (mMap != null) {
            // The user marker exists only once onLocationDetected has added it with no test
            // running; until then fixes just move the camera.
            if (marker != null) {
                anim.animateMarkerToGB(marker, mylocation, mLatLngInterpolator);
            }
            // Example: the first fix centres the camera at zoom 13 and sets zoomMap, so the second
            // and later fixes only animate the marker.
            if (!zoomMap) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mylocation, 13.0F));
                zoomMap = true;
            }
        }
    }

    /**
     * this method is call every time detect my current location
     *
     * @param latitude  current latitude
     * @param longitude current longitude
     */
    @Override
    public void onLocationDetected(double latitude, double longitude) {
        LatLng mylocation = new LatLng(latitude, longitude);
        // During a test the camera is left where the user placed it; otherwise the marker is added
        // once and the camera recentres on every detection.
        if (!isTestRunning && mMap != null) {
            if (marker == null) {
                marker = mMap.addMarker(new MarkerOptions().position(mylocation));
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mylocation, 13.0F));
        }
    }

    /**
     * this method is call if location is unable to detect
     */
    @Override
    public void onLocationDetectFailed() {

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        collapseMap();
    }

    @Override
    public void onPanelCollapsed(View panel) {
        expandMap();
    }

    @Override
    public void onPanelExpanded(View panel) {
        collapseMap();
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }

    /**
     * Apply color on Marker depending on the server result
     *
     * @param modelMarker
     */
    private void updateUI(final ModelMarker modelMarker) {
        // The isAdded check skips the update once the fragment is detached from its activity.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    progress_loader.setVisibility(View.GONE);
                    // Uses the testLat and testLong fields set by the receiver just before this
                    // runnable was posted, not the coordinates inside modelMarker.
                    onUpdateLocation(testLat, testLong, modelMarker);
                    driveTestRecyclerAdapter.refreshAdapter(resultArrayList);
                }
            }
        });
    }

    /**
     * plot marker on map
     * @param testLat
     * @param testLong
     * @param modelMarker
     */
    private void onUpdateLocation(final double testLat, final double testLong, ModelMarker modelMarker) {
        LatLng mylocation = new LatLng(testLat, testLong);
        // A sample count of zero or less means no limit. Example with a count of 10: calls 1 to 11
        // plot markers, raising markerCount to 11; call 12 sees 11 > 10, clears the items, resets
        // the count and plots one, so at most 11 markers are shown.
        if (TcpPrefs.getDriveTestSampleCount(baseActivity) > 0 && markerCount > TcpPrefs.getDriveTestSampleCount(baseActivity)) {
            markerCount = 0;
            mClusterManager.clearItems();
        }
        plotMarker(mylocation, modelMarker);
    }

    private void plotMarker(LatLng mylocation, ModelMarker modelMarker) {
        // Only RED and DARKGREEN add an item; any other colour adds nothing but still raises
        // markerCount and reclusters.
        switch (modelMarker.getMarkerColor()) {
            case RED:
                mClusterManager.addItem(new ModelDriveTestMarker(mylocation, R.drawable.ic_marker_circle_red));
                break;
            case DARKGREEN:
                mClusterManager.addItem(new ModelDriveTestMarker(mylocation, R.drawable.ic_marker_circle_green));
                break;
        }
        ++markerCount;
        // cluster() redraws the markers; without it the newly added item would not appear until
        // the camera changed.
        mClusterManager.cluster();
    }

    /**
     * stop the running session
     */
    private void stopSession() {
        // stopTest does not change the session id kept in TcpPrefs, so the snackbar can still show
        // the id of the session that just ended.
        isStopDuetoNet = false;
        stopTest();
        baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.txt_stop_session) + TcpPrefs.getDriveTestSessionId(baseActivity), false);
    }

    //------------------------------------------------------------------------------------------------
    //                                    D R I V E   T E S T
    //------------------------------------------------------------------------------------------------

    /**
     * Open a alert dialog for battery drainage
     */
    private void showBatteryDrainageAlertDialog() {
        // The guard keeps getResources from being called while the fragment is detached, which
        // would throw.
        if (isAdded()) {
            PermmissionDialog confirmDialog = new PermmissionDialog(baseActivity, getResources().getString(R.string.battery_alert), new ConfirmDialog.ConfirmDialogEvent() {
                @Override
                public void onDialogOkClicked() {
                    // Only the OK button starts a test, marked as manual; cancel leaves everything
                    // stopped.
                    runTest(true);
                }

                @Override
                public void onDialogCancelClicked() {
                }
            });

            confirmDialog.show();
        }
    }

    /**
     * Register broadcast receiver
     */
    private void registerReceiver() {
        Logger.e("========registerReceiver========", "registerReceiver");
        //registerReceiver with specific Intent action.
        receiverManager.registerReceiver(resultBroadcastReceiver, new IntentFilter(AppConstant.INTENT_FILTER_DRIVE_TEST));
        receiverManager.registerReceiver(stopApiBroadcastReciver, new IntentFilter(AppConstant.INTENT_FILTER_DRIVE_STOP_TEST));
    }

    /**
     * unregister receiver
     */
    private void unRegisterReceiver() {
        Logger.e("========unRegisterReceiver========", "unRegisterReceiver");
        // Called from stopTest and onDestroy; both receivers are passed to receiverManager each
        // time.
        receiverManager.unregisterReceiver(resultBroadcastReceiver);
        receiverManager.unregisterReceiver(stopApiBroadcastReciver);
    }

    /**
     * initialize boradcast receiver for get server response
     */
    private void initBroadcast() {

        resultBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.e("========resultBroadcastReceiver========", "onReceive");
                // The result parcel carries the coordinates, marker colour and result list; the
                // coordinates are copied to fields for the UI runnable to read.
                modelDriveTest = intent.getParcelableExtra(AppConstant.INTENT_KEY_DRIVE_TEST_RESULT);
                resultArrayList = modelDriveTest.getResultArrayList();
                ModelMarker modelMarker = new ModelMarker(modelDriveTest.getLatitude(), modelDriveTest.getLongitude(), modelDriveTest.getMarkerColor());
                testLat = modelDriveTest.getLatitude();
                testLong = modelDriveTest.getLongitude();
                // The no-data panel is hidden when the first result arrives, before the list is
                // filled.
                if (ll_no_result_data.getVisibility() == View.VISIBLE) {
                    ll_no_result_data.setVisibility(View.GONE);
                }
                updateUI(modelMarker);
            }
        };

        stopApiBroadcastReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.e("========stopApiBroadcastReciver========", "onReceive");
                // A stop broadcast ends the session the same way as the stop button, snackbar
                // included.
                stopSession();
            }
        };

    }

    /**
     * isStartedManually is true when the user confirms the battery dialog, which shows a dialog with
     * the session id. It is false for the automatic restart after GPS returns, which shows a
     * snackbar instead.
     */
    private void runTest(boolean isStartedManually) {
        // The UI switches to the running state first; the session is then created and published
        // before the service starts.
        showMeasuringText();
        fab_run_test.setImageResource(R.drawable.ic_stop_white);
        isTestRunning = true;
        ll_no_result_data.setVisibility(View.GONE);
        progress_loader.setVisibility(View.VISIBLE);

        // Each run gets a new session id, which goes to three places: the listenable preference,
        // TcpPrefs, and the service intent.
        sessionId = driveTestApi.newSessionId();
        ListenablePreferences.setDriveTestId(getContext(), sessionId);
        Prefs.toggleDriveTest(getContext(), true);

        // The alarm is rescheduled after the drive test flag changes, here and again in stopTest.
        BackgroundService.Alarm.scheduleServiceAlarm(getContext());

        // The activity is checked again here; if it is missing or not a BaseActivity, the error is
        // logged and the engine is not brought online.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(DriveTestFragment.class.getSimpleName(), "activity is null");
        } else if (!(activity instanceof BaseActivity)) {
            Log.e(DriveTestFragment.class.getSimpleName(), "activity is of class: " + activity.getClass().getCanonicalName());
        } else {
            ((BaseActivity) activity).coverageEngine.goOnLine();
        }

        // Must be stored before startService, which reads the id back from TcpPrefs into the
        // service intent.
        TcpPrefs.setDriveTestSessionId(baseActivity, sessionId);

        if (isStartedManually) {
            NotifyDialog notifyDialog = new NotifyDialog(baseActivity, baseActivity.getResources().getString(R.string.txt_running_session) + sessionId);
            notifyDialog.show();
        } else {
            baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.test_resume_text) + " " + TcpPrefs.getDriveTestSessionId(baseActivity), false);
        }

        // Results and markers of a previous run are cleared so the new session starts on an empty
        // list and map.
        if (driveTestRecyclerAdapter.getItemCount() > 0) {
            driveTestRecyclerAdapter.refreshAdapter(new ArrayList<ModelDriveTestResult>());
        }
        mMap.clear();
        mClusterManager.clearItems();
        // Receivers are registered before the service starts so its first broadcasts are not lost.
        registerReceiver();
        startService();
    }

    /**
     * Start test service
     */
    public void startService() {
        Intent serviceIntent = new Intent(baseActivity, NotificationService.class);
        serviceIntent.putExtra(AppConstant.INTENT_KEY_DRIVE_TEST_ID, TcpPrefs.getDriveTestSessionId(baseActivity));
        baseActivity.startService(serviceIntent);
        TheCoverageProject applicationContext = (TheCoverageProject) baseActivity.getApplicationContext();
        // The service intent is kept on the application object, which outlives this fragment.
        applicationContext.driveTestIntent = serviceIntent;
    }

    /**
     * On Internet stop
     */
    @Override
    public void onNetworkStop() {

    }

    /**
     * on Internet start
     */
    @Override
    public void onNetworkStart() {

    }

    /**
     * stop all test related events
     */
    public void stopTest() {
        // Reverses the start steps of runTest: the session id is cleared, the flag turned off, the
        // alarm rescheduled and the engine taken offline.
        ListenablePreferences.setDriveTestId(getContext(), null);
        Prefs.toggleDriveTest(getContext(), false);

        BackgroundService.Alarm.scheduleServiceAlarm(getContext());

        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(DriveTestFragment.class.getSimpleName(), "activity is null");
        } else if (!(activity instanceof BaseActivity)) {
            Log.e(DriveTestFragment.class.getSimpleName(), "activity is of class: " + activity.getClass().getCanonicalName());
        } else {
            ((BaseActivity) activity).coverageEngine.goOffLine();
        }

        if (progress_loader.getVisibility() == View.VISIBLE) {
            progress_loader.setVisibility(View.GONE);
        }
        hideMeasuringText();
        fab_run_test.setImageResource(R.drawable.ic_play_arrow_white);
        // Results of the finished run stay visible; the no-data panel returns only when the list
        // is empty.
        if (driveTestRecyclerAdapter.getItemCount() <= 0) {
            ll_no_result_data.setVisibility(View.VISIBLE);
        }
        // Global loading and stop flags are reset so a later resume does not stop the test again.
        AppConstant.isloadingDrivertest = false;
        AppConstant.activityLoadCount = 0;
        AppConstant.isStop = false;
        isTestRunning = false;
        // Receivers are removed before the service stops, so no result is handled after the
        // session ended.
        unRegisterReceiver();
        //stop service
        ((TheCoverageProject) baseActivity.getApplicationContext()).stopTestService();
    }

    /**
     * Call when gps is enable
     */
    @Override
    public void onGPSEnable() {
        // Gives the same start-or-stop choice as the button, for the GPS enable event the activity
        // forwards.
        if (!isTestRunning) {
            showBatteryDrainageAlertDialog();
        } else {
            stopSession();
        }
    }

    /**
     * Call when gps is disable
     */
    @Override
    public void onGPSDisable() {

    }

    private void settingsRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        // Asks for high accuracy with a 30 s interval and 5 s fastest interval, so the settings
        // check asks for GPS-level location.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        //**************************
        builder.setAlwaysShow(true); //this is the key ingredient
        //**************************

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    baseActivity, AppConstant.REQ_CODE_SIGNAL_LEVEL_GPS_ON);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });

    }

    /**
     * call when gps is enable by user ...
     */

    @Override
    public void onGPSEnableByUser() {
        // Restarts only a test that GPS loss stopped; runTest(false) shows a resume snackbar
        // instead of the session dialog.
        if (isStopDuetoGPS) {
            isStopDuetoGPS = false;
            isTestRunning = true;
            runTest(false);
        }
    }

    /**
     * call when gps is disable by user ...
     */

    @Override
    public void onGPSDisableByUser() {
        // Uses stopTest rather than stopSession, so the user sees the GPS message instead of the
        // session-stopped snackbar.
        if (isTestRunning) {
            isStopDuetoGPS = true;
            baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.test_stop_due_to_gps), false);
            stopTest();
        }
    }

    private void showMeasuringText() {
        // Replaces the title and starts the animated dots while a test runs; hideMeasuringText
        // puts back the title from resources.
        tv_select_test_title.setText("Measuring");
        tv_select_test.setVisibility(View.VISIBLE);
        tv_select_test.showAndPlay();
    }

    private void hideMeasuringText() {
        tv_select_test_title.setText(getResources().getString(R.string.measures_txt));
        // The dots animation is stopped before the view is hidden and removed from the layout.
        tv_select_test.stop();
        tv_select_test.hide();
        tv_select_test.setVisibility(View.GONE);
    }
}
