package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served here):
 * the stand-in player always initializes.
 */
public enum YouTubeInitializationResult {
    SUCCESS
}
