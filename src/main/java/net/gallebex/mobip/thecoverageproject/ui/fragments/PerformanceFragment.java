/*
 * Lists the available performance tests, lets the user select some, and runs the selection while
 * each row shows its progress and result. The Performance object comes from PerformanceProvider in
 * onCreate, which runs once because the fragment is retained. Each onCreateView asks it for the
 * test list, builds ModelPerformance rows and a PerformanceRecyclerAdapter in the callback, and
 * posts the adapter to the UI thread. A run keeps only the tests in allTestList whose ids the
 * adapter reports as selected and passes them to Performance.runTest, whose start and finish
 * callbacks update rows and lock or unlock the controls. On the first visit a one-time showcase
 * guide is shown and recorded in TcpPrefs.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.gallebex.mobip.carrieredition.globals.Callback;
import net.gallebex.mobip.carrieredition.performance.Performance;
import net.gallebex.mobip.carrieredition.performance.PerformanceProvider;
import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.adapter.PerformanceRecyclerAdapter;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.model.ModelPerformance;
import net.gallebex.mobip.thecoverageproject.ripple.LayoutRipple;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.showcase.ShowcaseView;
import net.gallebex.mobip.thecoverageproject.ui.dialogs.ConfirmDialog;
import net.gallebex.mobip.thecoverageproject.utility.CoverageUtility;

public class PerformanceFragment extends Fragment implements View.OnClickListener {

    private BaseActivity baseActivity;

    private RecyclerView rv_list_performance;
    /**
     * Row models built from the loaded tests; a new list is made each time the view is created.
     */
    private ArrayList<ModelPerformance> performanceIconList;
    private PerformanceRecyclerAdapter performanceRecyclerAdapter;
    private LayoutRipple test_performance_layout;
    private MobipTextView tv_select_all, tv_test;
    private LinearLayout ll_progress_view;
    private ImageView iv_transparent_view;

    /**
     * Select-all toggle state, starting true, so the first tap on tv_select_all unselects every
     * row and sets the label to the select text.
     */
    private boolean isCheckedAllItems = true;

    private Performance perf;
    /**
     * The test list as delivered by getAvaliableTests; runPerformanceTest picks entries from it by
     * id, so it must be loaded before a run starts.
     */
    private List<Performance.ObjPerformance> allTestList;

    private boolean isStop;




    public PerformanceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps perf and the fields below across a configuration change.
        setRetainInstance(true);
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
            baseActivity.setToolbarTitle(getActivity().getResources().getString(R.string.performance));
        }
        AppConstant.FRAGMENT_NAME = "others";
        // Taken once for this instance and reused for the list request and every test run.
        perf = PerformanceProvider.get();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_performance, container, false);
        // The fragment is retained, so onCreate does not run again after a configuration change.
        // The new activity is taken here, each time the view is made.
        baseActivity = (BaseActivity) getActivity();
        initView(v);
        initClickListener();
        initPerformanceList();
        return v;
    }

    private void initView(View v) {
        rv_list_performance = (RecyclerView) v.findViewById(R.id.rv_list_performance);
        // Uses baseActivity, which onCreateView assigns just before calling initView.
        rv_list_performance.setLayoutManager(new LinearLayoutManager(baseActivity));
        ll_progress_view = (LinearLayout) v.findViewById(R.id.ll_progress_view);
        test_performance_layout = (LayoutRipple) v.findViewById(R.id.test_performance_layout);
        tv_select_all = (MobipTextView) v.findViewById(R.id.tv_select_all);
        iv_transparent_view = (ImageView) v.findViewById(R.id.iv_transparent_view);
        tv_test = (MobipTextView) v.findViewById(R.id.tv_test);

    }

    private void initClickListener() {
        test_performance_layout.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        // Setting even a null listener makes the overlay clickable, so while it is visible during
        // a test it takes taps meant for the views beneath it.
        iv_transparent_view.setOnClickListener(null);
    }

    private void initPerformanceList() {

        performanceIconList = new ArrayList<>();
        // The progress view stays up until the list callback posts its hide to the UI thread.
        ll_progress_view.setVisibility(View.VISIBLE);

        // Rows and adapter are built inside the callback, and only the view updates are posted
        // with runOnUiThread, so the callback does not need to arrive on the main thread.
        perf.getAvaliableTests(new Callback<List<Performance.ObjPerformance>>() {
            @Override
            public void receive(List<Performance.ObjPerformance> result) {
                allTestList = result;

                for (Performance.ObjPerformance test : result) {
                    performanceIconList.add(new ModelPerformance(test.id, test.title, test.backgroundColor, test.iconResource));
                }

                // The adapter also gets tv_select_all, so it can work with that view as well as
                // its rows.
                performanceRecyclerAdapter = new PerformanceRecyclerAdapter(baseActivity, performanceIconList, tv_select_all);

                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_progress_view.setVisibility(View.GONE);
                        rv_list_performance.setAdapter(performanceRecyclerAdapter);
                    }
                });
            }
        });

        // The visited flag is stored inside displayShowcase before the guide shows, so the guide
        // appears at most once.
        if (!TcpPrefs.isAlreadyVisitedPerformance(baseActivity)) {
            displayShowcase();
        }
    }

    @Override
    public void onClick(View v) {
        // Until the test list has loaded there is nothing to select or test.
        if (performanceRecyclerAdapter == null) {
            return;
        }
        switch (v.getId()) {

            // Checks in order that the device is online, that at least one row is checked, and
            // that the list has items; the first check that fails picks the snackbar, and only
            // when all pass is confirmation asked.
            case R.id.test_performance_layout:
                if (CoverageUtility.isOnline(baseActivity)) {
                    if (performanceRecyclerAdapter.getCheckedItems()) {
                        if (performanceRecyclerAdapter.getItemCount() > 0) {
                            showTestConfirmDialog();
                        } else {
                            baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.error_no_data), true);
                        }
                    } else {
                        baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.error_select_performance_item), true);
                    }
                } else {
                    baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.error_network), true);
                }
                break;

            case R.id.tv_select_all:
                // Flips the state on each tap: true calls unCheckedAllItems and shows the select
                // label, false calls checkedAllItems and shows the unselect label.
                if (!isCheckedAllItems) {
                    tv_select_all.setText(baseActivity.getResources().getString(R.string.txt_unselect_all));
                    performanceRecyclerAdapter.checkedAllItems();
                    isCheckedAllItems = true;
                } else {
                    tv_select_all.setText(baseActivity.getResources().getString(R.string.txt_select_all));
                    performanceRecyclerAdapter.unCheckedAllItems();
                    isCheckedAllItems = false;
                }
                break;
        }
    }

    private void showTestConfirmDialog() {
        new ConfirmDialog(baseActivity, baseActivity.getResources().getString(R.string.test_confirm_dialog_msg), new ConfirmDialog.ConfirmDialogEvent() {
            @Override
            public void onDialogOkClicked() {
                // The run starts only after OK; cancel leaves everything as it was.
                runPerformanceTest();
            }

            @Override
            public void onDialogCancelClicked() {
                //Nothing to do
            }
        }).show();
    }

    private void runPerformanceTest() {
        // Walks allTestList in its own order and keeps tests whose id is in the selected set; e.g.
        // selected ids {2, 5} out of tests 1 to 5 give a run list of test 2 then test 5.
        HashSet<Integer> checkedItems = performanceRecyclerAdapter.getSelectedItems();
        List<Performance.ObjPerformance> listToExecution = new ArrayList<>();
        for (Performance.ObjPerformance test : allTestList) {
            if (checkedItems.contains(test.id)) {
                listToExecution.add(test);
            }
        }

        // Performance.runTest reports each test through these callbacks; every callback posts to
        // the UI thread before touching the adapter or views.
        perf.runTest(baseActivity, listToExecution, new Performance.TestCallback() {
            @Override
            public void testStarted(final Performance.ObjPerformance test) {

                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        performanceRecyclerAdapter.runTest(test.id);
                        // Locks the controls while a test runs, so the selection cannot change
                        // mid-run.
                        interceptUIEvent(false);
                    }
                });
            }

            @Override
            public void testFinished(final Performance.ObjPerformance test, @Nullable final Integer value) {
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlocks after each finished test; the next testStarted locks them again,
                        // so the controls stay usable only after the last test.
                        interceptUIEvent(true);
                        // A null result is shown as 0 on that row.
                        if (value != null) {
                            performanceRecyclerAdapter.stopTest(test.id, value);
                        } else {
                            performanceRecyclerAdapter.stopTest(test.id, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Enables or disables the test button and select-all together, shows the blocking overlay
     * while locked, and switches the button colour between accent (usable) and secondary text
     * (locked).
     */
    private void interceptUIEvent(boolean allow) {
        test_performance_layout.setEnabled(allow);
        tv_select_all.setEnabled(allow);
        iv_transparent_view.setVisibility(allow ? View.GONE : View.VISIBLE);

        if (allow) {
            test_performance_layout.setBackgroundColor(baseActivity.getResources().getColor(R.color.colorAccent));
        } else {
            test_performance_layout.setBackgroundColor(baseActivity.getResources().getColor(R.color.secondaryTextColor));
        }
    }

    private void displayShowcase() {
        // The flag is saved before the guide shows, so leaving the screen without dismissing it
        // still counts as a visit.
        TcpPrefs.setIsAlreadyVisitedPerformance(baseActivity, true);

        // Highlights target_tap with a circle; tapping it or the got_it button runs the same
        // steps, dismissing the guide and clearing the activity's showcase flag.
        ShowcaseView.from(baseActivity)
                .setContentView(R.layout.showcase_for_performance)
                .on(R.id.target_tap)
                .addCircle()
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowcaseView.dismiss();
                        TcpPrefs.setIsAlreadyVisitedPerformance(baseActivity, true);
                        baseActivity.setShowcaseVisible(false);
                    }
                })
                .onClickContentView(R.id.got_it, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowcaseView.dismiss();
                        TcpPrefs.setIsAlreadyVisitedPerformance(baseActivity, true);
                        baseActivity.setShowcaseVisible(false);
                    }
                })
                .show();

        // Set after show(), and cleared again by either dismiss handler.
        baseActivity.setShowcaseVisible(true);
    }


}
