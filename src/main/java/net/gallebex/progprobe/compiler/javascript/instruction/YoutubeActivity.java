/*
 * Hosts the YouTube player view for YouTubeLoadInstruction and shows its progress. onCreate takes
 * the instruction from its static instance and initializes the player with it as the listener. Two
 * local-broadcast receivers drive the rest: updater, registered from onStart to onStop, shows the
 * URL, status and buffering statistics, and finalizer, registered from onCreate to onDestroy,
 * releases the player and finishes the activity. The back button and new intents are ignored.
 */
package net.gallebex.progprobe.compiler.javascript.instruction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.gallebex.progprobe.client.library.R;

public class YoutubeActivity extends YouTubeBaseActivity {


    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * These actions link the instruction and the activity: the instruction sends UPDATE_INTENT
     * from its callbacks and INTERRUPT_INTENT when execute finishes.
     */
    public static final String UPDATE_INTENT = "net.gallebex.progprobe.client.library.YoutubeTestActivity.UPDATE";
    public static final String INTERRUPT_INTENT = "net.gallebex.progprobe.client.library.YoutubeTestActivity.INTERRUPT";

    /**
     * These extra keys must match the ones updateActivity writes.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_IS_PLAYING = "is_playing";
    public static final String EXTRA_IS_BUFFERING = "is_buffering";
    public static final String EXTRA_TOTAL_BUFFERING_TIME = "total_bufering_time";
    public static final String EXTRA_BUFFERING_TIMES = "buffering_times";
    public static final String SETTING_FULLSCREEN = "fullscreen";

    public static final String TAG = "YoutubeActivity";

    private TextView urlTextView;
    private TextView statusTextView;
    private TextView bufferingTotalTextView;

    private YouTubeLoadInstruction instruction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the instruction
        Intent intent = getIntent();
        intent.getExtras().getBoolean(SETTING_FULLSCREEN, false);
        // execute sets this before it starts the activity; if the activity starts without a
        // pending instruction, it finishes.
        instruction = YouTubeLoadInstruction.instance;
        if (instruction ==null)
            finish();

        // Start layout
        setContentView(R.layout.youtube_activity);

        urlTextView = (TextView) findViewById(R.id.pathVideo);
        statusTextView = (TextView) findViewById(R.id.statusVideo);
        bufferingTotalTextView = (TextView) findViewById(R.id.bufferTotal);


        // Set the window flags to appear on the locked screen.
        Window window = getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        LocalBroadcastManager.getInstance(this).registerReceiver(finalizer, new IntentFilter(INTERRUPT_INTENT));

        try {

            YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.videoView);
            // The instruction is passed as OnInitializedListener, so the outcome arrives in its
            // onInitializationSuccess or onInitializationFailure.
            playerView.initialize(DEVELOPER_KEY, instruction);

        } catch (Throwable e) {
          // An exception here is only logged; no latch countdown happens, so execute waits until
          // its timeout.
          Log.e(TAG, e.getMessage(), e);
        }


    }


    @Override
    public void onBackPressed() {
        // Disable the back button
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Prevent multiple intent.
    }


    // Stop the player and finish the activity
    private final BroadcastReceiver finalizer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The player release and finish are posted to the main looper, so they run on the UI
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (instruction != null && instruction.player != null) {
                        instruction.player.pause();
                        instruction.player.release();
                        // Clearing the reference stops a second interrupt from releasing the same
                        // player again.
                        instruction.player = null;
                    }
                    // This check avoids a repeated finish call when several interrupts arrive.
                    if (!YoutubeActivity.this.isFinishing()) {
                        YoutubeActivity.this.finish();
                    }
                }
            });
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // Updates are received only between onStart and onStop. The interrupt is received from
        // onCreate to onDestroy, so it also closes a stopped activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(updater, new IntentFilter(UPDATE_INTENT));
    }

    @Override
    protected void onStop() {
        // Updates sent while the activity is stopped are dropped; the display catches up with the
        // next update after onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updater);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finalizer);
        super.onDestroy();
    }

    private final BroadcastReceiver updater = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing URL extra gives "", which leaves the current text unchanged.
            final String url = intent.getExtras().getString(EXTRA_URL, "");
            if (!url.equals(""))
                urlTextView.setText(url);

            // Playing takes priority over buffering. The buffering default is true, so before the
            // buffering state is known, a non-playing player shows "Buffering".
            if (intent.getExtras().getBoolean(EXTRA_IS_PLAYING, false)){
                statusTextView.setText("Status: Playing");
            } else if (intent.getExtras().getBoolean(EXTRA_IS_BUFFERING, true)){
                statusTextView.setText("Status: Buffering");
            } else {
                statusTextView.setText("");
            }

            long totalBuferingTime = intent.getExtras().getLong(EXTRA_TOTAL_BUFFERING_TIME, 0);
            int bufferingTimes = intent.getExtras().getInt(EXTRA_BUFFERING_TIMES, 0);
            List<String> bufferingStats = new LinkedList<>();
            if (totalBuferingTime>0)
                bufferingStats.add(String.format(Locale.US, "Buffered %.3f seconds", 1.0*totalBuferingTime/1000.0));
            if (bufferingTimes>0)
                bufferingStats.add(String.format(Locale.US, "Buffered %d times", bufferingTimes));
            // With three periods the text reads "Buffered 2.500 seconds" and then "Buffered 3
            // times" on the next line. When both figures are zero, the field is cleared.
            bufferingTotalTextView.setText(TextUtils.join("\n", bufferingStats));
        }
    };


}
