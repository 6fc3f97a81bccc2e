/*
 * Animates a marker from its current position to a target over three seconds on the main thread. A
 * Runnable sets an eased position and reposts itself until the elapsed time reaches the duration.
 */
package net.gallebex.mobip.thecoverageproject.location;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker to a new position over a short time, one step per frame.
 */
public class MarkerAnimation {

    /**
     * A float, so the elapsed-time division below stays fractional.
     */
    private static final float DURATION_MS = 3000;

    public void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clamped to 1 so the last frame lands exactly on finalPosition and ends the loop.
                // For example, 1500 ms elapsed gives t = 0.5, which the accelerate-decelerate
                // curve maps to 0.5, the midpoint.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / DURATION_MS);
                float v = interpolator.getInterpolation(t);
                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
