/*
 * Puts the feedback screen through what a user does: the dashboard menu opens ContactUsFragment,
 * fill sets the spinner and both text fields, submit sends the form over a socket, and the outcome
 * appears as a dialog or a snackbar. A FeedbackServer on a free local port receives real
 * submissions; other tests use a port with no listener or a socket that reads and never replies.
 * The app finds host and port in default preferences, so pointAt must run before openFeedback.
 * Replies come back from other threads, so results are awaited with waitFor, which keeps draining
 * the main looper.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.mobip.thecoverageproject.ui.activities.ImageChooserActivity;
import net.gallebex.mobip.thecoverageproject.ui.dialogs.NotifyDialog;
import net.gallebex.mobip.thecoverageproject.utility.InputValidateUtil;
import net.gallebex.mobiprobecarriereditionapi.protobuff.TcpFeedbackApi;
import net.gallebex.stubs.feedbackserver.FeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * The feedback screen as a user drives it: dashboard menu, form, chooser, the feedback server
 * stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsFragmentTest {

    private FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getPort reports it and pointAt writes it for
        // the app.
        server = new FeedbackServer(0).start();
        pointAt(server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void validFeedbackReachesTheServerAndShowsSuccess() throws Exception {
        BaseActivity activity = openFeedback();
        fill(activity, 2, "user@example.com", "No signal in the lift");
        activity.findViewById(R.id.submit_layout).performClick();

        // Waits up to 5000 ms for one submission; spinner position 2 arrives as "Weak signal" and
        // the texts as fill typed them.
        FeedbackServer.Feedback feedback = server.takeFeedback(5000);
        assertNotNull(feedback);
        assertEquals("Weak signal", feedback.troubleInfo);
        assertEquals("user@example.com", feedback.userEmail);
        assertEquals("No signal in the lift", feedback.description);
        // The success dialog is shown on a later main-thread turn, so the test idles until it is
        // showing with its message view.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.findViewById(R.id.tv_dialog_msg) != null && dialog.isShowing();
            }
        });
        TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg);
        assertEquals(activity.getString(R.string.msg_feedback_success), msg.getText().toString());
        // Exactly one dialog is still showing: the success message.
        assertEquals(1, countShowing());
    }

    @Test
    public void replyAfterTheUserLeftShowsNoDialog() throws Exception {
        BaseActivity activity = openFeedback();
        fill(activity, 2, "user@example.com", "No signal in the lift");
        activity.findViewById(R.id.submit_layout).performClick();
        // The activity finishes right after submit, so the server's reply reaches a screen that is
        // gone.
        activity.finish();
        assertNotNull(server.takeFeedback(5000));
        // About one second (40 times 25 ms) of draining the main looper gives a late reply time to
        // open a dialog; none ever shown may be a NotifyDialog.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof NotifyDialog);
        }
    }

    @Test
    public void invalidInputShowsItsErrorAndSendsNothing() throws Exception {
        // Each row is spinner position, email, comment and expected error: empty or malformed
        // email, position 0 with no trouble chosen, and a comment of spaces only.
        Object[][] cases = {
                {2, "", "comment", R.string.error_feedback_email},
                {2, "not-an-email", "comment", R.string.error_feedback_email},
                {0, "user@example.com", "comment", R.string.error_feedback_trouble_item},
                {2, "user@example.com", "   ", R.string.error_feedback_comments},
        };
        for (Object[] c : cases) {
            BaseActivity activity = openFeedback();
            fill(activity, (Integer) c[0], (String) c[1], (String) c[2]);
            activity.findViewById(R.id.submit_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString((Integer) c[3]), snackbarText(activity));
        }
        // After all four cases nothing has reached the server within 300 ms.
        assertEquals(null, server.takeFeedback(300));
        assertFalse(InputValidateUtil.isValidPhone(null));
    }

    @Test
    public void turnedScreenShowsItsErrorsOnTheNewActivity() throws Exception {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        controller.get().findViewById(R.id.iv_menu).performClick();
        controller.get().findViewById(R.id.tv_menu_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation replaces the activity, so the form is filled on the new one and its error
        // must show on the new one's snackbar.
        BaseActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        fill(activity, 2, "", "comment");
        activity.findViewById(R.id.submit_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_feedback_email), snackbarText(activity));
    }

    @Test
    public void imagePickedInTheChooserIsShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivity activity = openFeedback();
        activity.findViewById(R.id.rl_attach_screenshot).performClick();
        // The chooser is started for a result; its intent is kept so the result can be delivered
        // back under the same request.
        ShadowActivity.IntentForResult toChooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageChooserActivity.class.getName(), toChooser.intent.getComponent().getClassName());

        ImageChooserActivity chooser = Robolectric.buildActivity(ImageChooserActivity.class, toChooser.intent).setup().get();
        chooser.findViewById(R.id.rl_gallery).performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 8 by 8 PNG in the cache directory gives the picked URI a real file to decode.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery reply answers the ACTION_PICK request with the file URI; the chooser must
        // then finish with REQ_CODE_TAKE_PHOTO as its result code.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(chooser.isFinishing());
        assertEquals(AppConstant.REQ_CODE_TAKE_PHOTO, shadowOf(chooser).getResultCode());

        // The chooser's result code and data go back to the feedback screen under the original
        // chooser intent.
        shadowOf(activity).receiveResult(toChooser.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        final ImageView attached = (ImageView) activity.findViewById(R.id.iv_attach_scrnshot);
        // The image is set on a later main-thread turn, so the test waits for the view to get a
        // drawable; the hint must then be GONE.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return attached.getDrawable() != null;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.tv_attach_scrnshot_hint).getVisibility());
    }

    @Test
    public void serverDownShowsTheTimeoutMessage() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once leaves a local port with nothing
        // listening, so the app's connect fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        pointAt(port);
        final BaseActivity activity = openFeedback();
        fill(activity, 1, "user@example.com", "comment");
        activity.findViewById(R.id.submit_layout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return snackbarText(activity) != null;
            }
        });
        assertEquals(activity.getString(R.string.error_connection_timeout), snackbarText(activity));
        assertEquals(0, countShowing());
    }

    @Test
    public void serverThatTakesTheFeedbackWithoutAReplyShowsTheSendError() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            pointAt(silent.getLocalPort());
            final BaseActivity activity = openFeedback();
            fill(activity, 1, "user@example.com", "comment");
            activity.findViewById(R.id.submit_layout).performClick();
            // Accepting and reading one length-delimited FeedbackData proves the form was sent;
            // the socket closes without a byte written back, so the app gets no reply.
            try (Socket taken = silent.accept()) {
                assertEquals("comment", TcpFeedbackApi.FeedbackData.parseDelimitedFrom(taken.getInputStream()).getDescription());
            }
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return snackbarText(activity) != null;
                }
            });
            assertEquals(activity.getString(R.string.error_feedback_send), snackbarText(activity));
            assertEquals(0, countShowing());
        }
    }

    private void pointAt(int port) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppConstant.PREF_FEEDBACK_API_HOST, "127.0.0.1")
                .putInt(AppConstant.PREF_FEEDBACK_API_PORT, port)
                .commit();
    }

    /**
     * Builds a fresh dashboard, opens the side menu and taps Feedback; idling commits the fragment
     * transaction so the container can be checked.
     */
    private BaseActivity openFeedback() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.findViewById(R.id.iv_menu).performClick();
        activity.findViewById(R.id.tv_menu_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof ContactUsFragment);
        return activity;
    }

    /**
     * The trouble item is a spinner position, so 0 is the entry that counts as none chosen; the
     * texts are set exactly as given, spaces included.
     */
    private void fill(BaseActivity activity, int troubleItem, String email, String comment) {
        ((Spinner) activity.findViewById(R.id.spinner_trouble_list)).setSelection(troubleItem);
        ((EditText) activity.findViewById(R.id.et_email_contact_us)).setText(email);
        ((EditText) activity.findViewById(R.id.et_comments_contact_us)).setText(comment);
    }

    /**
     * Returns null while this activity has no snackbar, which is what the waits poll for.
     */
    private static String snackbarText(Activity activity) {
        TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * getShownDialogs also keeps dismissed dialogs, so only those still showing are counted.
     */
    private static int countShowing() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing++;
            }
        }
        return showing;
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, 200 times 25 ms = 5 s, idling the main looper
     * before each check so work posted from background threads runs first.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in 5 s");
    }
}
