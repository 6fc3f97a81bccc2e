/*
 * Screens are swapped into fl_container by replacing the current fragment, with no back stack, so
 * onBackPressed alone decides where back leads. Each lifecycle step from onCreate to onStop is
 * passed to the coverage engine after the framework's own call. Screens register one listener of
 * each kind through the setters. Permission results for codes 102 and 103, and activity results
 * for GPS and photo requests, go to whichever listener is set at that moment. The content view is
 * built once, in onCreate or earlier from onAttachFragment.
 */
package net.gallebex.mobip.thecoverageproject.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.gallebex.mobip.mobiplib.CoverageEngine;
import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.listener.OnGPSListener;
import net.gallebex.mobip.thecoverageproject.listener.OnImageCaptureListener;
import net.gallebex.mobip.thecoverageproject.listener.OnTapToTargetShow;
import net.gallebex.mobip.thecoverageproject.listener.OnWifiSelectListener;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.showcase.ShowcaseView;
import net.gallebex.mobip.thecoverageproject.ui.fragments.ContactUsFragment;
import net.gallebex.mobip.thecoverageproject.ui.fragments.DriveTestFragment;
import net.gallebex.mobip.thecoverageproject.ui.fragments.PerformanceFragment;
import net.gallebex.mobip.thecoverageproject.ui.fragments.SignalLevelFragment;
import net.gallebex.mobip.thecoverageproject.ui.fragments.WifiListFragment;

/***
 * The dashboard: toolbar, the drawer menu and the container of the screens. It owns the coverage
 * engine and hands permission and activity results on to the screen that asked for them.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate after super.onCreate. The lifecycle forwards below rely on it being set
     * by then.
     */
    public CoverageEngine coverageEngine;

    private DrawerLayout drawer_layout;
    private CoordinatorLayout coordinator_layout;
    private LinearLayout toolbarView;
    private ImageView iv_menu;
    private MobipTextView toolbar_title;

    /**
     * Each field holds a single listener. A later setter call replaces the earlier one, and
     * nothing in this class clears them.
     */
    private OnGPSListener onGPSListener;
    private OnImageCaptureListener onImageCaptureListener;
    private OnRequestLocation onRequestLocation;
    private OnRequestCameraAndStorage onRequestCameraAndStorage;
    private OnWifiSelectListener onWifiSelectListener;
    private OnTapToTargetShow onTapToTargetShow;
    /**
     * Set by the screens while a walkthrough is on screen, and read by onBackPressed.
     */
    private boolean showcaseVisible;

    /**
     * Called for permission requests made with code 102.
     */
    public interface OnRequestLocation {
        void onRequestLocation(int[] grantResults);
    }

    /**
     * Called for permission requests made with code 103.
     */
    public interface OnRequestCameraAndStorage {
        void onRequestCameraAndStorage(int[] grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May already have run from onAttachFragment during super.onCreate. The guard inside makes
        // this call a no-op then.
        initContentView();

        coverageEngine = new CoverageEngine(this);
        coverageEngine.onCreate(savedInstanceState);

        // A re-created dashboard keeps the screen it showed.
        if (savedInstanceState == null) {
            openHomeFragment();
            // Both calls commit a replace in order, so for a drive-test intent the later
            // transaction wins and the drive-test screen is shown.
            openDriveTest(getIntent());
        }

        if (!TcpPrefs.isWelcomeShown(this)) {
            // The flag is saved before the welcome screen starts, so later launches skip it.
            TcpPrefs.setWelcomeShown(this, true);
            startActivity(new Intent(BaseActivity.this, AppWelcomeActivity.class));
        }
    }

    /**
     * The screens of a re-created dashboard are attached and created inside super.onCreate, where
     * they already set the toolbar and the drawer: the views are there before the first of them.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        initContentView();
    }

    /**
     * The drive-test notification (and its Stop Test action, with KEY_STOP_DRIVE_TEST) opens the
     * drive-test screen; a stop request is carried out by the screen when it resumes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it, including its stop flag.
        setIntent(intent);
        openDriveTest(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwarded after the framework call, as in the other lifecycle methods below.
        coverageEngine.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        coverageEngine.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        coverageEngine.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        coverageEngine.onStop();
    }

    private void initContentView() {
        // A null drawer_layout means the views are not built yet. A second setContentView would
        // replace the views that screens already reached.
        if (drawer_layout == null) {
            setContentView(R.layout.activity_base);
            initView();
        }
    }

    private void initView() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        coordinator_layout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        toolbarView = (LinearLayout) findViewById(R.id.toolbarView);
        // The menu button and title are looked up inside the toolbar view.
        iv_menu = (ImageView) toolbarView.findViewById(R.id.iv_menu);
        iv_menu.setVisibility(View.VISIBLE);
        toolbar_title = (MobipTextView) toolbarView.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.app_name));

        // One listener handles every drawer item; onClick tells them apart by view id.
        iv_menu.setOnClickListener(this);
        findViewById(R.id.tv_menu_signal_level).setOnClickListener(this);
        findViewById(R.id.tv_menu_configure_test).setOnClickListener(this);
        findViewById(R.id.tv_menu_performance).setOnClickListener(this);
        findViewById(R.id.tv_menu_wifi).setOnClickListener(this);
        findViewById(R.id.tv_menu_drive_test).setOnClickListener(this);
        findViewById(R.id.tv_menu_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                    drawer_layout.closeDrawer(GravityCompat.START);
                } else {
                    drawer_layout.openDrawer(GravityCompat.START);
                }
                break;

            case R.id.tv_menu_signal_level:
                drawer_layout.closeDrawer(GravityCompat.START);
                openHomeFragment();
                break;

            // Configure Test opens a separate activity instead of a fragment, and passes along
            // AppConstant.FRAGMENT_NAME as the current screen.
            case R.id.tv_menu_configure_test:
                drawer_layout.closeDrawer(GravityCompat.START);
                Intent configureIntent = new Intent(BaseActivity.this, ConfigureTestActivity.class);
                configureIntent.putExtra(AppConstant.INTENT_KEY_CURRENT_FRAGMENT, AppConstant.FRAGMENT_NAME);
                startActivity(configureIntent);
                overridePendingTransition(R.anim.anim_open_next, R.anim.anim_close_main);
                break;

            case R.id.tv_menu_performance:
                drawer_layout.closeDrawer(GravityCompat.START);
                openSelectedFragment(new PerformanceFragment());
                break;

            case R.id.tv_menu_wifi:
                drawer_layout.closeDrawer(GravityCompat.START);
                openSelectedFragment(new WifiListFragment());
                break;

            case R.id.tv_menu_drive_test:
                drawer_layout.closeDrawer(GravityCompat.START);
                openSelectedFragment(new DriveTestFragment());
                break;

            case R.id.tv_menu_feedback:
                drawer_layout.closeDrawer(GravityCompat.START);
                openSelectedFragment(new ContactUsFragment());
                break;

            default:
                break;
        }
    }

    /**
     * The home screen: the signal level map.
     */
    private void openHomeFragment() {
        openSelectedFragment(new SignalLevelFragment());
    }

    public void openSelectedFragment(Fragment fragment) {
        // No back-stack entry is added, so back never pops to the previous screen. commit throws
        // if called after the activity has saved its state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commit();
    }

    /**
     * A sub-screen (Wi-Fi troubleshooting) slides in over the screen that opened it.
     */
    public void openSelectedFragmentSubfragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_open_next, R.anim.anim_close_main)
                .replace(R.id.fl_container, fragment)
                .commit();
    }

    private void openDriveTest(Intent intent) {
        // Only this action opens the drive-test screen. The stop extra defaults to false, so a
        // plain open does not stop a test.
        if (intent != null && AppConstant.INTENT_ACTION_DRIVE_TEST.equals(intent.getAction())) {
            openSelectedFragment(new DriveTestFragment(intent.getBooleanExtra(AppConstant.INTENT_KEY_STOP_DRIVE_TEST, false)));
        }
    }

    public void setToolbarTitle(String title) {
        toolbar_title.setText(title);
    }

    /**
     * Shows or hides the toolbar's submit action.
     */
    public void showSubmit(boolean show) {
        toolbarView.findViewById(R.id.tv_submit).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A screen that must be left by back only locks the drawer closed and hides the menu button.
     */
    public void enableDrawer(boolean enable) {
        // INVISIBLE, unlike GONE, keeps the button's space, so the title does not shift.
        drawer_layout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        iv_menu.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * While a first-visit walkthrough runs, the drawer menu is locked shut.
     */
    public void shouldEnableMenu(boolean enable) {
        // Unlike enableDrawer, this leaves the button visible and only disables it.
        iv_menu.setEnabled(enable);
        drawer_layout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setShowcaseVisible(boolean showcaseVisible) {
        this.showcaseVisible = showcaseVisible;
    }

    public boolean isShowcaseVisible() {
        return showcaseVisible;
    }

    public void showSnackBar(String message, boolean isError) {
        // Anchored to the coordinator layout. Errors use the error colour, and other messages use
        // the primary colour.
        Snackbar snackbar = Snackbar.make(coordinator_layout, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,
                isError ? R.color.colorSnackBarError : R.color.colorPrimary));
        snackbar.show();
    }

    public void setOnGPSListener(OnGPSListener onGPSListener) {
        this.onGPSListener = onGPSListener;
    }

    public void setOnCaptureImageListener(OnImageCaptureListener onImageCaptureListener) {
        this.onImageCaptureListener = onImageCaptureListener;
    }

    public void setOnRequestLocation(OnRequestLocation onRequestLocation) {
        this.onRequestLocation = onRequestLocation;
    }

    public void setOnRequestCameraAndStorage(OnRequestCameraAndStorage onRequestCameraAndStorage) {
        this.onRequestCameraAndStorage = onRequestCameraAndStorage;
    }

    public void setOnWifiItemSelectListener(OnWifiSelectListener onWifiSelectListener) {
        this.onWifiSelectListener = onWifiSelectListener;
    }

    public void setOnTapToTargetShow(OnTapToTargetShow onTapToTargetShow) {
        this.onTapToTargetShow = onTapToTargetShow;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The codes must match the ones the screens pass to requestPermissions. Any other code, or
        // a null listener, is ignored.
        switch (requestCode) {
            case 102:
                if (onRequestLocation != null)
                    onRequestLocation.onRequestLocation(grantResults);
                break;

            case 103:
                if (onRequestCameraAndStorage != null)
                    onRequestCameraAndStorage.onRequestCameraAndStorage(grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request made by a fragment carries the fragment's index above the low 16 bits.
        switch (requestCode & 0xffff) {
            case AppConstant.REQ_CODE_SIGNAL_LEVEL_GPS_ON:
                if (onGPSListener != null) {
                    // Any result other than RESULT_OK, including the user cancelling, counts as
                    // GPS disabled.
                    if (resultCode == RESULT_OK)
                        onGPSListener.onGPSEnable();
                    else
                        onGPSListener.onGPSDisable();
                }
                break;

            case AppConstant.REQ_CODE_TAKE_PHOTO:
                // The result code is compared with REQ_CODE_TAKE_PHOTO itself, so the capture
                // screen must finish with that value as its result. A RESULT_OK reply is not
                // passed on.
                if (resultCode == AppConstant.REQ_CODE_TAKE_PHOTO && data != null && onImageCaptureListener != null)
                    onImageCaptureListener.onCapturedImage(data.getStringExtra(AppConstant.INTENT_KEY_CAMERA_OR_GALLERY_IMAGE_PATH));
                break;
        }
    }

    /**
     * Back moves the signal level walkthrough on and closes the performance walkthrough, as its
     * GOT IT does; then it closes the drawer, then returns to the home screen, then leaves the app.
     */
    @Override
    public void onBackPressed() {
        // Screens record which one is showing in the shared AppConstant.FRAGMENT_NAME, and this
        // check compares against it.
        if (showcaseVisible && onTapToTargetShow != null && "signal_level".equals(AppConstant.FRAGMENT_NAME)) {
            onTapToTargetShow.show();
            return;
        }
        // The performance walkthrough is detected by the type of fragment now in the container.
        if (showcaseVisible && getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof PerformanceFragment) {
            ShowcaseView.dismiss();
            setShowcaseVisible(false);
            return;
        }
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null
                && !"signal_level".equals(AppConstant.FRAGMENT_NAME)) {
            openHomeFragment();
        } else {
            // The exit is recorded before the framework finishes the activity.
            TcpPrefs.setExitFromApp(this, true);
            super.onBackPressed();
        }
    }
}
