/*
 * Builds a one-second animator that fades an ImageView in and raises its colour saturation in
 * step, so the image goes from grey to full colour. The caller must start the animator it returns.
 */
package net.gallebex.mobip.thecoverageproject.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The image fades in while its colours come up from grey to full saturation.
 */
public class MaterialImageLoading {

    private static final long DURATION = 1000;

    public static Animator animate(final ImageView imageView) {
        // One matrix serves every frame, and setSaturation rewrites it on each update.
        final ColorMatrix matrix = new ColorMatrix();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The same value drives both effects: at 0.5 the image is half transparent and
                // half saturated.
                float fraction = (float) animation.getAnimatedValue();
                imageView.setAlpha(fraction);
                matrix.setSaturation(fraction);
                imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A ValueAnimator also calls onAnimationEnd when it is cancelled, so the image is
                // left opaque and without a filter in both cases.
                imageView.setAlpha(1f);
                imageView.clearColorFilter();
            }
        });
        return animator;
    }
}
