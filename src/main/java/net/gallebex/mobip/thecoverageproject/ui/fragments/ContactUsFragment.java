/*
 * Collects a feedback report made of a trouble category from a spinner, an email address and a
 * comment, and sends it in the background through FeedbackAsync. The user can also pick a
 * screenshot, which is previewed in the form, but only the three text values are passed to
 * FeedbackAsync. The host BaseActivity is taken in onActivityCreated and registered for two
 * callbacks: onCapturedImage receives a picked image path, and onRequestCameraAndStorage receives
 * permission results. Tapping the attach area checks storage permission before opening
 * ImageChooserActivity. Tapping submit validates the inputs in order before starting the request,
 * and progress and outcome are shown through the activity's dialogs and snackbar.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.TheCoverageProject;
import net.gallebex.mobip.thecoverageproject.animation.MaterialImageLoading;
import net.gallebex.mobip.thecoverageproject.asynctasks.FeedbackAsync;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.listener.OnImageCaptureListener;
import net.gallebex.mobip.thecoverageproject.listener.TroubleSpinnerItemListener;
import net.gallebex.mobip.thecoverageproject.ripple.LayoutRipple;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.mobip.thecoverageproject.ui.activities.ImageChooserActivity;
import net.gallebex.mobip.thecoverageproject.ui.customviews.CustomEditText;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.progresshelper.ProgressDialog;
import net.gallebex.mobip.thecoverageproject.ui.dialogs.NotifyDialog;
import net.gallebex.mobip.thecoverageproject.utility.AndroidPermissions;
import net.gallebex.mobip.thecoverageproject.utility.InputValidateUtil;

/**
 * A simple {@link Fragment} subclass.
 */

public class ContactUsFragment extends Fragment implements View.OnClickListener, OnImageCaptureListener, BaseActivity.OnRequestCameraAndStorage {

    /**
     * Host activity, set in onActivityCreated only when the host is a BaseActivity; snackbars,
     * dialogs, resources and the permission helper all go through it.
     */
    private BaseActivity baseActivity;
    private Spinner spinner_trouble_list;
    private LayoutRipple submit_layout;
    private CustomEditText et_email_contact_us, et_comments_contact_us;
    private ProgressDialog progressDialog;
    private TroubleSpinnerItemListener spinnerItemListener;
    private ImageView iv_attach_scrnshot;
    private RelativeLayout rl_attach_screenshot;
    private MobipTextView tv_attach_scrnshot_hint;
    /**
     * Universal Image Loader singleton, fetched in onCreate and used to load the picked screenshot
     * from a file URI into iv_attach_scrnshot.
     */
    private ImageLoader imageLoader;
    /**
     * Checks and requests WRITE_EXTERNAL_STORAGE against the host activity; rebuilt in each
     * onActivityCreated so it holds the current activity after a recreation.
     */
    private AndroidPermissions mPermissions;

    /**
     * Filled by checkInput from the form on each submit tap, then read by sendFeedbackData when it
     * builds the task; they stay empty until the first submit.
     */
    private String userEmail = "", userComment = "", troubleInfo = "";

    public ContactUsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so these fields survive. onCreate
        // does not run again for it: the views are looked up again in onCreateView, and each new
        // activity is taken in onActivityCreated.
        setRetainInstance(true);
        // Written once per instance, because onCreate does not run again for this retained
        // fragment.
        AppConstant.FRAGMENT_NAME = "others";
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guarded cast leaves baseActivity unchanged for any other host; registering this
        // fragment lets the activity route picked images and permission results back here.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
            baseActivity.setToolbarTitle(getActivity().getResources().getString(R.string.your_feedback));
            baseActivity.showSubmit(false);
            baseActivity.setOnCaptureImageListener(this);
            baseActivity.setOnRequestCameraAndStorage(this);
        }
        // Built after the guard from whatever baseActivity holds at this point.
        mPermissions = new AndroidPermissions(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // initView must look up the views first, because initClickListener and setSpinnerView
        // attach listeners and an adapter to those fields.
        initView(v);
        initClickListener();
        setSpinnerView();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the activity's submit action hidden, the same state onActivityCreated sets.
        baseActivity.showSubmit(false);
    }

    private void initView(View view) {

        spinner_trouble_list = (Spinner) view.findViewById(R.id.spinner_trouble_list);
        submit_layout = (LayoutRipple) view.findViewById(R.id.submit_layout);
        iv_attach_scrnshot = (ImageView) view.findViewById(R.id.iv_attach_scrnshot);
        rl_attach_screenshot = (RelativeLayout) view.findViewById(R.id.rl_attach_screenshot);
        tv_attach_scrnshot_hint = (MobipTextView) view.findViewById(R.id.tv_attach_scrnshot_hint);
        et_email_contact_us = (CustomEditText) view.findViewById(R.id.et_email_contact_us);
        et_comments_contact_us = (CustomEditText) view.findViewById(R.id.et_comments_contact_us);
    }

    private void initClickListener() {
        submit_layout.setOnClickListener(this);
        rl_attach_screenshot.setOnClickListener(this);
    }

    private void setSpinnerView() {

        // Spinner entries come from a string-array resource; the text of the selected entry later
        // becomes troubleInfo in checkInput.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.trouble_spinner_array_item, R.layout.custom_spinner_text);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_trouble_list.setAdapter(adapter);
        // The listener gets the activity as context; checkInput does not use it and reads the
        // selected item from the spinner directly.
        spinnerItemListener = new TroubleSpinnerItemListener(getActivity());
        spinner_trouble_list.setOnItemSelectedListener(spinnerItemListener);
    }

    @Override
    public void onClick(View v) {

        // Only submit_layout and rl_attach_screenshot have this fragment as their listener, so any
        // other id matches no case and does nothing.
        switch (v.getId()) {

            case R.id.submit_layout:

                checkInput();
                break;

            case R.id.rl_attach_screenshot:

                takeAndUploadImage();
                break;
        }
    }

    /**
     * With permission already held the chooser opens at once; otherwise request code 103 is used
     * and the grant comes back later through onRequestCameraAndStorage.
     */
    private void takeAndUploadImage() {
        if (mPermissions.checkPermissions()) {
            startImageChooserActivity();
        } else {
            mPermissions.requestPermissions(103);
        }
    }

    private void startImageChooserActivity() {
        Intent intent = new Intent(baseActivity, ImageChooserActivity.class);
        // Started from the fragment so the result is tagged with REQ_CODE_TAKE_PHOTO; the fade
        // transition is then set on the activity for this switch.
        startActivityForResult(intent, AppConstant.REQ_CODE_TAKE_PHOTO);
        baseActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void displayScreenshot(String screenShotImage) {
        // Loads the image asynchronously with the app's shared display options; only a completed
        // load is acted on, by animating the preview into view, and start, failure and cancel are
        // ignored.
        imageLoader.displayImage(screenShotImage, iv_attach_scrnshot, TheCoverageProject.getImageOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                MaterialImageLoading.animate((ImageView) view).start();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    public void onCapturedImage(String imagePath) {
        // The hint is hidden when the first image arrives and stays hidden for later picks.
        if (tv_attach_scrnshot_hint.getVisibility() == View.VISIBLE) {
            tv_attach_scrnshot_hint.setVisibility(View.GONE);
        }
        String screenShotImage = "file://"+imagePath;
        displayScreenshot(screenShotImage);
    }

    @Override
    public void onRequestCameraAndStorage(int[] grantResults) {
        // Goes on to the chooser only when every requested permission was granted; after a denial
        // nothing happens until the user taps the attach area again.
        if (mPermissions.areAllRequiredPermissionsGranted(grantResults)) {
            startImageChooserActivity();
        }
    }

    /**
     * All three inputs are read first, then checked in order: trouble item, email, comment. The
     * first failed check shows its own snackbar and stops, so one tap shows at most one error.
     * Email and comment are trimmed, so a comment of only spaces counts as empty.
     */
    private void checkInput() {
        troubleInfo = spinner_trouble_list.getSelectedItem().toString();
        userEmail = et_email_contact_us.getText().toString().trim();
        userComment = et_comments_contact_us.getText().toString().trim();

        if (!TextUtils.isEmpty(troubleInfo)) {

            if (InputValidateUtil.isValidEmail(userEmail)) {

                if (!TextUtils.isEmpty(userComment)) {

                    sendFeedbackData();

                } else {
                    baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.error_feedback_comments), true);
                }
            } else {
                baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.error_feedback_email), true);
            }
        } else {
            baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.error_feedback_trouble_item), true);
        }
    }

    /**
     * Builds a one-shot task from the validated values; its listener callbacks open and close the
     * progress dialog and report the outcome.
     */
    private void sendFeedbackData() {
        FeedbackAsync feedbackAsync = new FeedbackAsync(baseActivity, troubleInfo, userEmail, userComment, new FeedbackAsync.FeedbackAsyncListener() {
            @Override
            public void onExecutionStart() {
                // The progress dialog is shown or hidden, and the success dialog shown, only while
                // the activity is not finishing.
                if (!baseActivity.isFinishing()) {
                    showProgress();
                }
            }

            @Override
            public void OnSuccess(String successMsg) {

                if (!baseActivity.isFinishing()) {
                    stopProgress();
                    // The confirmation text comes from resources, so successMsg from the task is
                    // not shown to the user.
                    new NotifyDialog(baseActivity, baseActivity.getResources().getString(R.string.msg_feedback_success)).show();
                }

            }

            @Override
            public void OnError(String errorMsg) {

                if (!baseActivity.isFinishing()) {
                    stopProgress();
                }
                // Unlike the dialog handling above it, this snackbar is shown whether or not the
                // activity is finishing; the timeout branch below does the same.
                baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.error_feedback_send), true);
            }

            @Override
            public void OnConnectTimeout() {

                if (!baseActivity.isFinishing()) {
                    stopProgress();
                }
                baseActivity.showSnackBar(baseActivity.getResources().getString(R.string.error_connection_timeout), true);
            }
        });

        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        feedbackAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showProgress() {
        // A new dialog is made each time a send starts and kept in progressDialog, so stopProgress
        // hides that same instance.
        progressDialog = new ProgressDialog(baseActivity, baseActivity.getResources().getString(R.string.feedback_progress_msg));
        progressDialog.showDialog();
    }

    private void stopProgress() {
        progressDialog.hideDialog();
    }


}
