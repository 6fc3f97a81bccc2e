/*
 * Shows the drive tests stored in preferences as a vertical list under a toolbar with a back
 * arrow. onCreate binds the views and the click listener. Each onResume reloads the list through
 * getTestList and installs a fresh adapter over it; an empty stored list is first seeded from
 * DriveTestProvider's available tests. Leaving, whether by the arrow or the system back key, ends
 * with a fade transition.
 */
package net.gallebex.mobip.thecoverageproject.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Set;

import net.gallebex.mobip.carrieredition.driveTest.DriveTestApi;
import net.gallebex.mobip.carrieredition.driveTest.DriveTestProvider;
import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.adapter.ConfigureTestRecyclerAdapter;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.model.ModelConfigureTests;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;

/***
 * Configure Test activity which lists the drive tests in the config screen.
 * When no test list is stored yet, it is built from the available drive tests.
 */

public class ConfigureTestActivity extends Activity implements View.OnClickListener
{
    private ImageView iv_back_arrow;
    private LinearLayout toolbarView;
    private MobipTextView toolbar_title;
    private RecyclerView rv_config_test_list;

    private ConfigureTestRecyclerAdapter testRecyclerAdapter;
    /**
     * Filled from TcpPrefs in getTestList and handed to the adapter; the seeding step appends to
     * this same list object before storing it.
     */
    private ArrayList<ModelConfigureTests> testList;

    private DriveTestApi driveTestApi;
    private Set<DriveTestApi.AvailableTest> availableTests;

    private String curr_fragment_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_test);

        // Reads the value passed under INTENT_KEY_CURRENT_FRAGMENT; getStringExtra gives null when
        // that extra is absent.
        if(getIntent() != null)
            curr_fragment_name = getIntent().getStringExtra(AppConstant.INTENT_KEY_CURRENT_FRAGMENT);

        initView();
        initClickListener();
    }

    /**
     * Only an empty, non-null stored list is seeded. Every available test is appended with the
     * flag true and the list is written back, so later calls find it non-empty and skip
     * DriveTestProvider. If the API reports no tests, nothing is stored and the list stays empty.
     * Example: the stored list is empty and the API lists three tests, so the list gets three
     * entries and is saved.
     */
    private void getTestList()
    {
        testList = TcpPrefs.getDriveTestList(ConfigureTestActivity.this);

        if(testList != null && testList.size() <= 0)
        {
            driveTestApi = DriveTestProvider.getApi(ConfigureTestActivity.this);
            availableTests = driveTestApi.getAvailableTests();

            if(availableTests != null && availableTests.size() > 0)
            {
                for (DriveTestApi.AvailableTest test : availableTests)
                    testList.add(new ModelConfigureTests(test.testName,true));

                TcpPrefs.storeDriveTestList(ConfigureTestActivity.this, testList);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate means each return to this screen picks up whatever
        // list is stored at that moment.
        getTestList();

        setTestListAdapter();
    }

    private void setTestListAdapter()
    {
        // A new adapter is built on every onResume, bound to the list just loaded.
        testRecyclerAdapter = new ConfigureTestRecyclerAdapter(ConfigureTestActivity.this,testList);
        rv_config_test_list.setAdapter(testRecyclerAdapter);
    }

    private void initView()
    {
        toolbarView = (LinearLayout)findViewById(R.id.toolbarView);
        iv_back_arrow = (ImageView)toolbarView.findViewById(R.id.iv_back_arrow);
        iv_back_arrow.setVisibility(View.VISIBLE);
        toolbar_title = (MobipTextView) toolbarView.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.scrn_configure_test));

        rv_config_test_list = (RecyclerView)findViewById(R.id.rv_config_test_list);
        // Uses a vertical linear layout; the RecyclerView shows nothing without a layout manager.
        rv_config_test_list.setLayoutManager(new LinearLayoutManager(ConfigureTestActivity.this));
    }

    private void initClickListener()
    {
        iv_back_arrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back_arrow:
                // The arrow shares the back-key path, so both exits get the same fade.
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


}
