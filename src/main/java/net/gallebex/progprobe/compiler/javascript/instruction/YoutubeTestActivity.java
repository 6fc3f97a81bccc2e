/*
 * Plays the YouTube video named in the launching intent and measures how long playback stalls on
 * buffering, showing the live, last and cumulative buffer times on screen. onCreate reads the
 * "url", "fullscreen" and "timeout" extras, arms a one-shot timer that ends the activity after the
 * timeout, and starts player initialization. onInitializationSuccess resets the counters, takes a
 * received-bytes baseline and loads the video. The playback listener then adds up each buffering
 * interval, while a 100 ms timer started in onResume shows the interval still in progress. The
 * activity finishes on video end, player error, initialization failure, timeout or an interrupt
 * broadcast, and back presses are ignored.
 */
package net.gallebex.progprobe.compiler.javascript.instruction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.gallebex.progprobe.client.library.R;
import net.gallebex.progprobe.utilities.GUI;

public class YoutubeTestActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Holds the "url" extra, which is handed to loadVideo as a video id and not as a link.
     */
    private String videoId = null;
    public static final String TAG = "YouTubePlayer";

    private TextView bufferCurrentTextView;
    private Timer guiTimer;
    private Timer timeoutTimer;
    private TextView bufferingTotalTextView;
    private TextView statusTextView;
    private boolean fullscreen;
    /**
     * One entry per completed buffering interval in milliseconds; its size is the number of
     * stalls.
     */
    private ArrayList<Long> timeOnBuffer;
    private long initialRxBytes;
    /**
     * Set when a buffering run begins and read both by the GUI timer and when the run ends.
     */
    private Long startTime;
    /**
     * Running sum of buffering time; total and times copy it and the stall count for the
     * end-of-video log.
     */
    private Long timeTotal;
    private Long total;
    private Integer times;

    /**
     * True from a buffering start until its matching end; it is also the lock shared by the GUI
     * timer task and onBuffering.
     */
    private final AtomicBoolean wasBuffering = new AtomicBoolean(false);

    /**
     * Registered for YoutubeActivity.INTERRUPT_INTENT while resumed, so another component can end
     * the test.
     */
    private BroadcastReceiver interruptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing())
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Lets the test run and stay visible while the device is locked or the screen would turn
        // off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );

        bufferCurrentTextView = (TextView) findViewById(R.id.bufferCurrent);
        statusTextView = (TextView) findViewById(R.id.statusVideo);
        bufferingTotalTextView = (TextView) findViewById(R.id.bufferTotal);

        Intent intent = getIntent();
        videoId = intent.getStringExtra("url");
        fullscreen = intent.getBooleanExtra("fullscreen", false);

        // Defaults to 60000 ms, that is 60 seconds, when the extra is absent.
        long timeout = intent.getLongExtra("timeout", 60000);

        if (!fullscreen)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        timeoutTimer = new Timer();
        // Runs on the Timer's own thread and ends the test even if the video never finishes;
        // onDestroy cancels it.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing())
                    finish();
            }
        }, timeout);

        try {
            YouTubePlayerView youTubePlayerView =
                    (YouTubePlayerView) findViewById(R.id.videoView);
            youTubePlayerView.initialize(DEVELOPER_KEY, this);

        } catch (Exception e) {
            GUI.log("SONAR/YOUTUBE_TEST: Error " + e.toString());
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        // If the activity is already finishing, for example after the timeout, the player is left
        // unconfigured.
        if (!isFinishing()) {
            player.setPlayerStateChangeListener(new StateChangeListener(this));
            player.setPlaybackEventListener(playbackEventListener);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            if (fullscreen) {
                player.setFullscreen(true);
                player.setShowFullscreenButton(fullscreen);
            }

            try {
                // Counters restart on each initialization so the final log covers only this
                // playback.
                timeTotal = 0L;
                times = 0;
                total = 0L;

                timeOnBuffer = new ArrayList<>();
                wasBuffering.set(false);
                // The baseline is taken before the video loads so the later difference includes
                // its download.
                initialRxBytes = getMediaRxTraffic();

                // A restored player keeps its previous video, so loading again is skipped.
                if(!wasRestored) {
                    player.loadVideo(videoId);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        GUI.log("SONAR/YOUTUBE_TEST: Failure on initialization" + error);

        if (!isFinishing())
            finish();
    }

    /**
     * Empty on purpose, so the back button cannot interrupt a running test.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Must stay paired with unregisterReceiver in onPause, which throws if the receiver is not
        // registered.
        registerReceiver(interruptReceiver, new IntentFilter(YoutubeActivity.INTERRUPT_INTENT));

        TimerTask guiUpdate = new TimerTask() {
            public void run() {
                // Locking here keeps the flag check and the startTime read consistent with
                // onBuffering.
                synchronized (wasBuffering) {
                    if (wasBuffering.get()) {
                        runOnUiThread(new Runnable() {

                            public void run() {

                                if (!isFinishing()) {
                                    // With startTime 1000 and a current time of 3450, elapsed is
                                    // 2450 and the text reads "Buffer Current: 2.45 seconds";
                                    // float division keeps the fraction.
                                    float elapsed = System.currentTimeMillis() - startTime;
                                    if (elapsed > 0)
                                        bufferCurrentTextView.setText(String.format("Buffer Current: %.2f seconds", elapsed / 1000));
                                }
                            }
                        });
                    }
                }
            }
        };

        guiTimer = new Timer();
        // Fires immediately and then every 100 ms; a new Timer is needed on each resume because a
        // cancelled Timer cannot be reused.
        guiTimer.scheduleAtFixedRate(guiUpdate, 0L, 100);
    }

    @Override
    public void onPause() {
        unregisterReceiver(interruptReceiver);
        // Stops the GUI updates while paused; the next onResume builds a fresh timer.
        guiTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timeout is no longer needed once the activity ends before it.
        timeoutTimer.cancel();
        super.onDestroy();
    }

    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        {
            wasBuffering.set(false);
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            synchronized (wasBuffering) {
                if (isBuffering) {
                    // getAndSet makes only the first true of a run set startTime, so repeated
                    // buffering callbacks do not restart the clock.
                    if (!wasBuffering.getAndSet(true))
                        startTime = System.currentTimeMillis();

                    if (!isFinishing())
                        statusTextView.setText("Status: Buffering");

                } else if (wasBuffering.getAndSet(false)) {
                    // Reached only on a change from buffering to not buffering; a false report
                    // while not buffering records nothing.
                    Long now = System.currentTimeMillis();
                    // With startTime 5000 and now 6500, delta is 1500, timeTotal goes from 0 to
                    // 1500, and the label reads "Buffer Time: 1.5 seconds in 1 times".
                    Long delta = now - startTime;
                    timeTotal = timeTotal + delta;

                    timeOnBuffer.add(delta);

                    total = timeTotal;
                    times = timeOnBuffer.size();

                    if (!isFinishing()) {
                        // Clears the live counter; the GUI timer stops refreshing it because
                        // wasBuffering is now false.
                        bufferCurrentTextView.setText(" ");
                        statusTextView.setText("Status: Playing");
                        bufferingTotalTextView.setText("Buffer Time: " + (float) timeTotal / 1000
                                + " seconds in " + timeOnBuffer.size() + " times");

                        TextView bufferLastTextView = (TextView) findViewById(R.id.bufferLast);
                        bufferLastTextView.setText("Buffer Previous: " + (float) delta / 1000 + " seconds");
                    }
                }
            }
        }

        @Override
        public void onPaused() {}

        @Override
        public void onPlaying() {

            if (!isFinishing())
                ((TextView) findViewById(R.id.statusVideo)).setText("Status: Playing");
        }

        @Override
        public void onSeekTo(int video) {}

        @Override
        public void onStopped() {}
    };

    /**
     * Calls to isFinishing resolve to the enclosing activity, which is the same instance passed in
     * as thisActivity from onInitializationSuccess.
     */
    private class StateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        private final Activity thisActivity;

        public StateChangeListener(Activity thisActivity) {
            this.thisActivity = thisActivity;
        }

        @Override
        public void onAdStarted() {}

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            GUI.log("SONAR/YOUTUBE_TEST: Error "+reason);
            if (!isFinishing())
                thisActivity.finish();
        }

        @Override
        public void onLoaded(String video) {

            // Shows a youtu.be link built from the loaded video id, and "No connection" stays as
            // the status until playback starts.
            if (!isFinishing()) {
                ((TextView) thisActivity.findViewById(R.id.pathVideo)).setText("URL: https://youtu.be/" + video);
                ((TextView) thisActivity.findViewById(R.id.statusVideo)).setText("Status: No connection");
            }
        }

        @Override
        public void onLoading() {
            if (!isFinishing())
                ((TextView) thisActivity.findViewById(R.id.statusVideo)).setText("Status: Loading..");
        }

        @Override
        public void onVideoEnded() {

            GUI.log("YouTube test completed. Buffered " + total + " ms in " + times + " times");
            // The difference from the baseline covers bytes received by the whole device since
            // initialization, not just this player.
            long totalBytes = getMediaRxTraffic() - initialRxBytes;

            if (!isFinishing()) {
                ((TextView) thisActivity.findViewById(R.id.statusVideo)).setText("Status: Finished");
                thisActivity.finish();
            }
        }

        @Override
        public void onVideoStarted() {

            if (!isFinishing())
                ((TextView) thisActivity.findViewById(R.id.statusVideo)).setText("Status: Playing");
        }
    }

    /**
     * TrafficStats.getTotalRxBytes counts bytes received on all interfaces since boot and returns
     * TrafficStats.UNSUPPORTED on devices without this statistic.
     */
    public static long getMediaRxTraffic() {
        return TrafficStats.getTotalRxBytes();
    }
}
