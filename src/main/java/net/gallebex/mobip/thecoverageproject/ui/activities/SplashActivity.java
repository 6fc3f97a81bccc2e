/*
 * Gates app start on runtime permissions, then prepares the Mobiprobe library and the stored test
 * list and plays a logo-then-text animation before opening BaseActivity. onCreate goes fullscreen,
 * lists ten permissions and calls checkRuntimePermission. With all of them granted, it runs
 * initMobipApi, loadTestList and logoAnimation in that order; otherwise a dialog asks first, and
 * request code 101 ties requestPermissions to onRequestPermissionsResult. A refusal at the dialog
 * or in the system prompt goes to PermissionErrorActivity and finishes the splash.
 */
package net.gallebex.mobip.thecoverageproject.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Set;

import net.gallebex.mobip.carrieredition.driveTest.DriveTestApi;
import net.gallebex.mobip.carrieredition.driveTest.DriveTestProvider;
import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.model.ModelConfigureTests;
import net.gallebex.mobip.thecoverageproject.ui.dialogs.ConfirmDialog;
import net.gallebex.mobip.thecoverageproject.ui.dialogs.PermmissionDialog;
import net.gallebex.mobip.thecoverageproject.utility.AndroidPermissions;
import net.gallebex.mobiprobecarriereditionapi.MobiprobeCE;
import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;

/***
 * Splash-Activity of the app which checks/requests the initial runtime permissions.
 * Once the permissions are granted, it initializes the Mobiprobe API, loads the test list -
 * and animates Logo & text, then goes to the next Dashboard Activity.
 */


public class SplashActivity extends Activity {

    /**
     * Holds the permission set passed in onCreate and is used for the check, the request and the
     * result test, so all three see the same list.
     */
    private AndroidPermissions androidPermissions;
    private ImageView iv_splash_logo;
    private LinearLayout tv_splash_app_txt;

    private DriveTestApi driveTestApi;
    private ArrayList<ModelConfigureTests> testList;
    private Set<DriveTestApi.AvailableTest> availableTests;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the title and
        // fullscreen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        //Initialize Permissions Constructor for Marshmallow
        androidPermissions = new AndroidPermissions(SplashActivity.this,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.GET_TASKS,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG);

        //Initialize View Components
        initView();

        // Views must be bound before this call, because the granted branch starts animating them
        // at once.
        checkRuntimePermission();
    }

    private void initView()
    {
        iv_splash_logo  = (ImageView) findViewById(R.id.iv_splash_logo);
        tv_splash_app_txt  = (LinearLayout) findViewById(R.id.tv_splash_app_txt);

    }

    private void checkRuntimePermission() {

        // Check Permissions on Marshmallow above device
        if (androidPermissions.checkPermissions())
        {
            initMobipApi();
            loadTestList();
            logoAnimation();
        }
        else {
            showPermissionConfirmDialog();
        }
    }

    private void initMobipApi()
    {
        // Every setter here runs before MobiprobeCE.init at the end. The durations are in
        // milliseconds: 30 * 1000L is 30000, and 10 * 60 * 1000L is 600000, ten minutes. The L
        // suffix makes the products long.
        Prefs.setIpRetryCount(this, 1);
        MobiprobeCE.setRetryCallLength(this, 30 * 1000L);
        MobiprobeCE.setShortCallLength(this, 30 * 1000L);
        // Five named SMS patterns, each with (?iu) for case-insensitive Unicode matching;
        // Pattern_Four takes a single digit where Pattern_Five takes two.
        MobiprobeCE.setSmsRegex(this, "Pattern_One", "(?iu)recibiste.*llamadas?");
        MobiprobeCE.setSmsRegex(this, "Pattern_Two", "(?iu)tienes.*llamadas?");
        MobiprobeCE.setSmsRegex(this, "Pattern_Three", "(?iu)Ya estas navegando");
        MobiprobeCE.setSmsRegex(this, "Pattern_Four", "(?iu).*you have.\\d.missed calls*.");
        MobiprobeCE.setSmsRegex(this, "Pattern_Five", "(?iu).*you have.(\\d{2}).missed calls*.");
        MobiprobeCE.setReportInterval(this, 10 * 60 * 1000L);
        MobiprobeCE.setBatteryLevelThreshold(this, 15);
        MobiprobeCE.init(this, false);
    }

    private void logoAnimation()
    {
        /* Animation to scale and fade in the logo */
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(iv_splash_logo, "scaleX", 0.45f, 1f);
        // The logo grows from 45% to full size on both axes while fading in over 1000 ms; the text
        // animation starts only when this ends.
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(iv_splash_logo, "scaleY", 0.45f, 1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(iv_splash_logo, "alpha", 0f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim );
        animatorSet.setDuration(1000);
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                iv_splash_logo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                textAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void textAnimation()
    {
        ObjectAnimator 	alphaAnim       = ObjectAnimator.ofFloat(tv_splash_app_txt, "alpha", 0, 1);
        // The offset is a quarter of the text block's height, read after the logo animation, when
        // layout has run. A block of 80 px starts 20 px above its place; (-81)/4 truncates toward
        // zero to -20 as well.
        ObjectAnimator 	transAnim       = ObjectAnimator.ofFloat(tv_splash_app_txt, "translationY",
                -tv_splash_app_txt.getHeight()/4,  0 );
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnim, transAnim);
        animatorSet.setDuration(1000);
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                tv_splash_app_txt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // A splash that was left, or is being made again for a rotation, does not go on.
                if (!isFinishing() && !isChangingConfigurations()) {
                    gotoHomeScreen();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void gotoHomeScreen()
    {
        Intent dashboardIntent = new Intent(SplashActivity.this, BaseActivity.class);
        startActivity(dashboardIntent);
        overridePendingTransition(R.anim.anim_open_next, R.anim.anim_close_main);
        // Finishing after starting the dashboard removes the splash from the back stack, so back
        // from the dashboard does not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 101:
                // 101 matches the code passed in the dialog's OK handler, and any other request
                // code is ignored. When areAllRequiredPermissionsGranted accepts the results, the
                // same start sequence as in checkRuntimePermission runs.
                if (androidPermissions.areAllRequiredPermissionsGranted(grantResults)) {
                    initMobipApi();
                    loadTestList();
                    logoAnimation();
                } else {
                    Intent i = new Intent(SplashActivity.this, PermissionErrorActivity.class);
                    startActivity(i);
                    finish();
                }
                break;
        }
    }

    private void showPermissionConfirmDialog()
    {
        PermmissionDialog dialog = new PermmissionDialog(SplashActivity.this,
                getResources().getString(R.string.permission_allowed_text),
                new ConfirmDialog.ConfirmDialogEvent()
        {
            @Override
            public void onDialogOkClicked()
            {
                // The system prompt's answer arrives in onRequestPermissionsResult under this
                // code.
                androidPermissions.requestPermissions(101);

            }

            @Override
            public void onDialogCancelClicked() {

                // Cancel skips the system prompt and goes straight to the error screen.
                Intent i = new Intent(SplashActivity.this, PermissionErrorActivity.class);
                startActivity(i);
                finish();

            }
        });
        dialog.show();
    }

    /**
     * Same seeding as ConfigureTestActivity.getTestList: an empty, non-null stored list gets every
     * available test with the flag true and is saved. A non-empty stored list is left untouched,
     * and an empty API result stores nothing.
     */
    private void loadTestList()
    {
        testList = TcpPrefs.getDriveTestList(SplashActivity.this);

        if(testList != null && testList.size() <= 0)
        {
            driveTestApi = DriveTestProvider.getApi(SplashActivity.this);
            availableTests = driveTestApi.getAvailableTests();

            if(availableTests != null && availableTests.size() > 0) {
                for (DriveTestApi.AvailableTest test : availableTests) {
                    testList.add(new ModelConfigureTests(test.testName, true));
                }
                TcpPrefs.storeDriveTestList(SplashActivity.this, testList);
            }
        }
    }

}
