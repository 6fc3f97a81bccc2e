/*
 * Measures how a YouTube video loads and plays. execute publishes this object through the static
 * instance and then launches YoutubeActivity, which reads that field in onCreate and initializes
 * its player with this object as listener. execute then blocks on a one-shot latch until the video
 * ends, a player or initialization error occurs, or the timeout passes. While it waits, player
 * callbacks record buffering periods and send UI updates to the activity by local broadcast. The
 * finally block broadcasts an interrupt, so the activity releases the player and closes. The
 * report holds the outcome, the buffering statistics and the received byte count.
 */
package net.gallebex.progprobe.compiler.javascript.instruction;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.gallebex.progprobe.service.update.report.KPIBuilder;
import net.gallebex.progprobe.utilities.GUI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Measures the time to load a YouTube video. It can be called in
 * two modes: with the video playing on a small screen, or on
 * fullscreen.
 *
 */
public class YouTubeLoadInstruction implements ExecutableInstruction, YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {
    private static final String TAG = "YouTubeLoadInstruction";

    public static class Factory implements ExecutableInstructionFactory {

        private final Context activityContext;

        public Factory(Context activityContext) {
            this.activityContext = activityContext;
        }

        @Override
        public ExecutableInstruction build(String jsonParams) throws JSONException {
            // Parameters are positional: "0" is the watch URL, "1" is the timeout in milliseconds,
            // and "2" is the fullscreen flag.
            JSONObject json = new JSONObject(jsonParams);
            String url = json.getString("0");
            Long timeout = json.getLong("1");
            Boolean fullscreen = json.getBoolean("2");

            String[] urlParts;

            if (url != null) {
                urlParts = url.split("v=");
                if (urlParts.length > 1) {
                    GUI.log("YouTube test is running with video: " + url);
                    return new YouTubeLoadInstruction(activityContext, urlParts[1].split("&")[0], timeout, fullscreen);
                } else {
                    // A URL without "v=", such as a short youtu.be link, is rejected with a
                    // RuntimeException rather than a JSONException.
                    throw new RuntimeException("Youtube URL not recognised. Expected: https://www.youtube.com/watch?v=<videoId>. Got: " + url);
                }
            } else {
                throw new RuntimeException("Missing Video URL");
            }
        }
    }

    /**
     * The count is one, so the first callback that ends the test releases execute and later
     * countDown calls have no effect. Because a latch cannot be reset, each object measures a
     * single run.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private final Context activityContext;
    private final String videoId;
    private final long timeout;
    private final boolean fullscreen;


    /**
     * These are written by player callbacks and read by execute after await returns; the latch
     * gives the happens-before ordering that makes those writes visible.
     */
    public boolean success = false;
    public String errorMessage;
    /**
     * The activity cannot receive this object through its intent, so it reads it from here in
     * onCreate.
     */
    public static YouTubeLoadInstruction instance;
    public YouTubePlayer player;

    long initialRxBytes;
    /**
     * Both stay null until the first player callback, so updateActivity leaves out their extras
     * until the state is known.
     */
    Boolean isPlaying = null;
    private Boolean isBuffering = null;
    /**
     * wasBuffering holds the state from the previous onBuffering call. bufferingStart is the time
     * in milliseconds when the current period began. bufferingTotal is the sum of all finished
     * periods.
     */
    private boolean wasBuffering = false;
    private long bufferingStart;
    private long bufferingTotal;
    /**
     * There is one entry per finished buffering period; its size is reported as buffer_counter.
     */
    private final LinkedList<Long> bufferingPartialTime = new LinkedList<>();

    public YouTubeLoadInstruction(Context activityContext, String videoId, long timeout, Boolean fullscreen) {
        this.activityContext = activityContext;
        this.videoId = videoId;
        this.timeout = timeout;
        this.fullscreen = fullscreen;
    }

    @Override
    public String execute() {
        // Kill the YouTube app's background processes.
        ActivityManager activityManager = (ActivityManager) activityContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses("com.google.android.youtube");
        // Expose this instance to the activity
        instance = this;

        // Clear the cache directory so cached data does not skew the counters.
        File cache = activityContext.getCacheDir();
        // This deletes the cache contents and then the directory itself. The return value is
        // ignored, so a partial deletion does not stop the test.
        deleteDir(cache);

        // Run the actual activity
        Intent intent = new Intent();
        intent.setClass(activityContext, YoutubeActivity.class);
        // The activity is started from the application context, which is not an activity, so
        // Android requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(YoutubeActivity.SETTING_FULLSCREEN, fullscreen);
        activityContext.getApplicationContext().startActivity(intent);

        success = false;
        KPIBuilder jsonReport = new KPIBuilder();
        jsonReport.add("youtube_url", "https://youtu.be/" + videoId);
        jsonReport.add("on_fullscreen", fullscreen);
        // This is the baseline for total_bytes. For example, a counter of 1,000,000 here and
        // 6,500,000 at the end reports 5,500,000.
        initialRxBytes = getMediaRxTraffic();
        try {
            // await returns true once a callback counts down, and false when the timeout elapses
            // first.
            if (latch.await(timeout, TimeUnit.MILLISECONDS)) {
                // success separates a finished video, set in onVideoEnded, from an error, set in
                // onError or onInitializationFailure.
                if (success) {
                    jsonReport.add("buffer_counter", bufferingPartialTime.size());
                    jsonReport.add("buffer_time_completed", bufferingTotal);
                    jsonReport.add("success", true);
                } else {
                    jsonReport.add("message", errorMessage);
                    jsonReport.add("success", false);
                }
            } else {
                jsonReport.add("message", "Time out too short or youtube is taking too much time to load the video");
                jsonReport.add("success", false);
            }
        } catch (InterruptedException e) {
            GUI.log("Youtube test INTERRUPTED");
            jsonReport.add("message", "Youtube test interrupted");
            jsonReport.add("success", false);
            // This restores the interrupt flag that await cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } finally {
            // Force the activity to release the player and finish.
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(new Intent(YoutubeActivity.INTERRUPT_INTENT));
        }
        // This runs after every outcome, timeouts and interrupts included, so the byte count is
        // always reported.
        jsonReport.add("total_bytes", getMediaRxTraffic() - initialRxBytes);
        return jsonReport.build();
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

        // The player is kept here so the activity's finalizer can pause and release it.
        player = youTubePlayer;
        // Provided youtube player with a player state change listener etc.
        youTubePlayer.setPlaybackEventListener(this);
        youTubePlayer.setPlayerStateChangeListener(this);
        // The chromeless style shows no player controls, so the user cannot pause or seek during
        // the measurement.
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);

        // Choose the screen size of the application
        if (fullscreen) {
            youTubePlayer.setFullscreen(true);
            youTubePlayer.setShowFullscreenButton(false);
        }

        /* Start buffering or play the video right away. */
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoId);
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        GUI.log("SONAR/YOUTUBE_TEST: Failure on initialization" + youTubeInitializationResult);
        success = false;
        // The initialization result's text becomes the failure message in the report.
        errorMessage = youTubeInitializationResult.toString();
        latch.countDown();
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String s) {

    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoEnded() {
        // A video can end while buffering is still marked as active; that open period is closed
        // here so its time still counts.
        if (wasBuffering) {
            Long bufferTime = System.currentTimeMillis() - bufferingStart;
            bufferingTotal += bufferTime;
            bufferingPartialTime.add(bufferTime);
        }
        success = true;
        latch.countDown();
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        success = false;
        // The error reason's name becomes the failure message in the report.
        errorMessage = String.valueOf(errorReason);
        latch.countDown();
    }

    /**
     * Total Rx bytes on android system
     * Warning: it counts all the trafic on the device
     */
    public static long getMediaRxTraffic() {
        // This counter covers all interfaces since boot, and it is TrafficStats.UNSUPPORTED (-1)
        // on devices that lack it.
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public void onPlaying() {

        // Each playback state change is pushed to the activity's status line.
        isPlaying = true;
        updateActivity();
    }

    @Override
    public void onPaused() {
        isPlaying = false;
        updateActivity();
    }

    @Override
    public void onStopped() {
        isPlaying = false;
        updateActivity();
    }


    /**
     * Tracks buffering periods: each transition out of buffering adds
     * its duration to the total and to the list of partial times.
     */
    @Override
    public void onBuffering(boolean isBuffering) {
        // For example, true at 1000 ms starts a period; another true at 1200 ms keeps the start at
        // 1000; false at 1800 ms adds 800 ms to the total and one entry to the list.
        this.isBuffering = isBuffering;
        if (isBuffering) {
            if (!wasBuffering) {
                bufferingStart = System.currentTimeMillis();
            }
        } else {
            if (wasBuffering) {
                Long bufferTime = System.currentTimeMillis() - bufferingStart;
                bufferingTotal += bufferTime;
                bufferingPartialTime.add(bufferTime);
            }
        }
        wasBuffering = isBuffering;

        updateActivity();
    }

    @Override
    public void onSeekTo(int millis) {

    }


    private void updateActivity() {
        // The URL and both buffering figures are always sent; playing and buffering are sent only
        // once they are known.
        final Intent intent = new Intent(YoutubeActivity.UPDATE_INTENT);
        if (isPlaying != null)
            intent.putExtra(YoutubeActivity.EXTRA_IS_PLAYING, isPlaying);
        if (isBuffering != null)
            intent.putExtra(YoutubeActivity.EXTRA_IS_BUFFERING, isBuffering);
        intent.putExtra(YoutubeActivity.EXTRA_URL, "https://youtu.be/" + videoId);
        intent.putExtra(YoutubeActivity.EXTRA_TOTAL_BUFFERING_TIME, bufferingTotal);
        intent.putExtra(YoutubeActivity.EXTRA_BUFFERING_TIMES, bufferingPartialTime.size());
        LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
    }

    /**
     * Recursively deletes a directory and its contents
     */
    public static boolean deleteDir(File dir) {
        // This recurses depth-first: children are removed before their directory. It stops and
        // returns false at the first child that cannot be deleted, leaving the remaining entries
        // in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        } else if (dir == null) {
            return false;
        }
        // A plain file skips the loop and is deleted directly.
        return dir.delete();
    }

}
