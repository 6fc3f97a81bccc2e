/*
 * Plays no video: loadVideo schedules fixed-delay callbacks on the main looper, and each new load
 * or pause cancels any still pending.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer (not served here). No video is
 * played: loadVideo walks the state and playback callbacks over time on the main thread
 * (loading, loaded, buffering, video started, playing, ended), and reports NOT_PLAYABLE for an id
 * that is not a YouTube video id.
 */
public class YouTubePlayer {

    static final long LOADING_MS = 300;
    static final long BUFFERING_MS = 700;
    static final long PLAYING_MS = 3000;

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    public enum PlayerStyle {
        CHROMELESS
    }

    public enum ErrorReason {
        NOT_PLAYABLE
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private PlayerStyle style;
    private boolean fullscreen;
    private boolean showFullscreenButton = true;
    private boolean playing;

    YouTubePlayer() {
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    public void setPlayerStyle(PlayerStyle style) {
        // Style, fullscreen and the fullscreen button are only stored here, and nothing is shown.
        this.style = style;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setShowFullscreenButton(boolean show) {
        showFullscreenButton = show;
    }

    public void loadVideo(final String videoId) {
        handler.removeCallbacksAndMessages(null);
        at(0, new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) stateListener.onLoading();
            }
        });
        if (videoId == null || !videoId.matches("[A-Za-z0-9_-]{11}")) {
            at(LOADING_MS, new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
                }
            });
            return;
        }
        at(LOADING_MS, new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) stateListener.onLoaded(videoId);
                if (playbackListener != null) playbackListener.onBuffering(true);
            }
        });
        // The timings are fixed: the video starts 1000 ms after the load (300 + 700) and ends 3000
        // ms later, at 4000 ms.
        at(LOADING_MS + BUFFERING_MS, new Runnable() {
            @Override
            public void run() {
                playing = true;
                if (playbackListener != null) playbackListener.onBuffering(false);
                if (stateListener != null) stateListener.onVideoStarted();
                if (playbackListener != null) playbackListener.onPlaying();
            }
        });
        at(LOADING_MS + BUFFERING_MS + PLAYING_MS, new Runnable() {
            @Override
            public void run() {
                playing = false;
                if (playbackListener != null) playbackListener.onStopped();
                if (stateListener != null) stateListener.onVideoEnded();
            }
        });
    }

    public void pause() {
        handler.removeCallbacksAndMessages(null);
        if (playing) {
            playing = false;
            if (playbackListener != null) playbackListener.onPaused();
        }
    }

    public void release() {
        // This only cancels pending steps and drops the listeners; unlike the library's player,
        // calls after release still work.
        handler.removeCallbacksAndMessages(null);
        stateListener = null;
        playbackListener = null;
    }

    private void at(long delayMs, Runnable step) {
        handler.postDelayed(step, delayMs);
    }
}
