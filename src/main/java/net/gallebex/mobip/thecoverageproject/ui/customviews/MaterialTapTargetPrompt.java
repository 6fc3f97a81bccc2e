/*
 * Builds, shows and hides a full-screen overlay that highlights one view. The Builder fills the
 * outer object's fields, and show adds the inner PromptView to the decor view at alpha 0 and fades
 * it in. PromptView works out the target's position from window coordinates on every draw and
 * every touch. A down touch is reported to the listener; autoDismiss or autoFinish then decide
 * whether to fade out through dismiss, which ends in finish, or to remove the overlay at once
 * through finish. The hidden flag is set only in finish, and after that dismiss, finish and
 * touches do nothing.
 */
package net.gallebex.mobip.thecoverageproject.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import net.gallebex.mobip.thecoverageproject.R;

/**
 * A prompt laid over the activity that marks one target view with a circle and explains it with a
 * primary and a secondary text. A tap on the target or elsewhere is told to the
 * OnHidePromptListener; with auto-dismiss a tap on the target dismisses the prompt, with
 * auto-finish a tap elsewhere finishes it. dismiss fades it out, finish removes it at once; either
 * way onHidePromptComplete follows once.
 */
public class MaterialTapTargetPrompt {

    /**
     * onHidePrompt is called on every down touch while the prompt is shown, even when neither auto
     * option hides it. onHidePromptComplete is called from finish, at most once per prompt.
     */
    public interface OnHidePromptListener {
        void onHidePrompt(MotionEvent event, boolean tappedTarget);

        void onHidePromptComplete();
    }

    /**
     * Used for both the fade in and the fade out.
     */
    private static final long ANIMATION_MS = 225;

    private final Activity activity;
    private final PromptView view;
    private String primaryText;
    private String secondaryText;
    private View target;
    private View targetRenderView;
    private Interpolator interpolator;
    private boolean autoDismiss = true;
    private boolean autoFinish = true;
    private float focalRadius;
    private boolean captureTouchEventOutsidePrompt;
    private OnHidePromptListener onHidePromptListener;
    /**
     * Set once, in finish. From then on dismiss, finish and PromptView.onTouchEvent return at
     * once.
     */
    private boolean hidden;

    /**
     * Private, so prompts are made only through Builder. The view exists before any Builder setter
     * runs.
     */
    private MaterialTapTargetPrompt(Activity activity) {
        this.activity = activity;
        this.view = new PromptView(activity);
    }

    public static class Builder {
        /**
         * The setters write straight into this prompt's fields, and PromptView reads those fields
         * on every draw and every touch.
         */
        private final MaterialTapTargetPrompt prompt;

        public Builder(Activity activity) {
            prompt = new MaterialTapTargetPrompt(activity);
        }

        public Builder setPrimaryText(String text) {
            prompt.primaryText = text;
            return this;
        }

        public Builder setSecondaryText(String text) {
            prompt.secondaryText = text;
            return this;
        }

        public Builder setTarget(View target) {
            prompt.target = target;
            return this;
        }

        /** The view that holds the target; it stands for the target when there is none. */
        public Builder setTargetRenderView(View view) {
            prompt.targetRenderView = view;
            return this;
        }

        public Builder setAnimationInterpolator(Interpolator interpolator) {
            prompt.interpolator = interpolator;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            prompt.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setAutoFinish(boolean autoFinish) {
            prompt.autoFinish = autoFinish;
            return this;
        }

        /** Radius in dp of the circle round the target's centre that counts as the target. */
        public Builder setFocalRadius(float radius) {
            prompt.focalRadius = radius;
            return this;
        }

        /** Whether a touch outside the prompt's circle is kept from the views below. */
        public Builder setCaptureTouchEventOutsidePrompt(boolean capture) {
            prompt.captureTouchEventOutsidePrompt = capture;
            return this;
        }

        public Builder setOnHidePromptListener(OnHidePromptListener listener) {
            prompt.onHidePromptListener = listener;
            return this;
        }

        /** Lays the prompt over the activity and fades it in. */
        public MaterialTapTargetPrompt show() {
            prompt.show();
            return prompt;
        }
    }

    /**
     * The overlay is added to the window's decor view at match-parent size, so it covers the whole
     * window. It starts transparent, ahead of the fade in.
     */
    private void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        animateAlpha(0f, 1f, null);
    }

    /** Fades the prompt out, then removes it. */
    public void dismiss() {
        if (hidden) {
            return;
        }
        // The fade starts from the current alpha, so a dismiss during the fade in carries on from
        // where it is. hidden stays false until the animation ends, so a second dismiss starts
        // another fade; the finish that runs second returns early.
        animateAlpha(view.getAlpha(), 0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
    }

    /** Removes the prompt at once. */
    public void finish() {
        if (hidden) {
            return;
        }
        // Set before the view is removed and before the listener is called, so a listener that
        // calls dismiss or finish again returns at once.
        hidden = true;
        // The parent check skips removal when the view is not attached.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (onHidePromptListener != null) {
            onHidePromptListener.onHidePromptComplete();
        }
    }

    /**
     * Each call starts a new animator and keeps no reference to it, so an earlier animator is not
     * cancelled. Whichever animator updates last sets the alpha.
     */
    private void animateAlpha(float from, float to, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ANIMATION_MS);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private class PromptView extends View {
        private final float density;
        private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint focalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PromptView(Activity activity) {
            super(activity);
            density = activity.getResources().getDisplayMetrics().density;
            backPaint.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            // 0xF0 out of 0xFF opacity lets a little of the screen show through the background
            // circle.
            backPaint.setAlpha(0xF0);
            focalPaint.setColor(Color.WHITE);
            primaryPaint.setColor(Color.WHITE);
            primaryPaint.setTextSize(20 * density);
            primaryPaint.setTypeface(Typeface.DEFAULT_BOLD);
            secondaryPaint.setColor(Color.WHITE);
            secondaryPaint.setTextSize(16 * density);
        }

        /** Target centre in this view's coordinates, then the focal radius in px. */
        private float[] focal() {
            // The target takes precedence over the render view. With neither, the focal circle
            // sits at the centre of the prompt and uses the given radius alone.
            View shown = target != null ? target : targetRenderView;
            if (shown == null) {
                return new float[]{getWidth() / 2f, getHeight() / 2f, focalRadius * density};
            }
            int[] at = new int[2];
            int[] own = new int[2];
            shown.getLocationInWindow(at);
            getLocationInWindow(own);
            // The radius is at least half the view's larger side, so the circle covers the view.
            // For example, focalRadius 20 at density 2 with a 100x60 px view gives max(40, 50) =
            // 50 px.
            float radius = Math.max(focalRadius * density, Math.max(shown.getWidth(), shown.getHeight()) / 2f);
            // Subtracting this view's own window position turns the target's window coordinates
            // into drawing coordinates. For example, a 100x60 target at (200, 300) with the prompt
            // at (0, 75) gives a centre of (250, 255).
            return new float[]{at[0] - own[0] + shown.getWidth() / 2f, at[1] - own[1] + shown.getHeight() / 2f, radius};
        }

        private float promptRadius() {
            // 0.6 of the larger side; a 1080x1920 px view gives 1152 px. A touch within this
            // distance of the target centre counts as inside the prompt.
            return Math.max(getWidth(), getHeight()) * 0.6f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float[] f = focal();
            // The background circle is drawn first, then the focal circle on top of it.
            canvas.drawCircle(f[0], f[1], promptRadius(), backPaint);
            canvas.drawCircle(f[0], f[1], f[2], focalPaint);
            float x = 24 * density;
            // The texts go on the side of the target with more room.
            float y = f[1] > getHeight() / 2f ? f[1] - f[2] - 72 * density : f[1] + f[2] + 40 * density;
            if (primaryText != null) {
                canvas.drawText(primaryText, x, y, primaryPaint);
            }
            if (secondaryText != null) {
                // The secondary line sits 28dp below the primary baseline, at the same left inset.
                canvas.drawText(secondaryText, x, y + 28 * density, secondaryPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (hidden) {
                return false;
            }
            // The position is recomputed for each touch, so a target that moved since the last
            // draw is still hit where it now is.
            float[] f = focal();
            double distance = Math.hypot(event.getX() - f[0], event.getY() - f[1]);
            boolean inPrompt = distance <= promptRadius();
            // Only the down action reports to the listener and hides the prompt. Move and up
            // events only produce the return value below.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                boolean tappedTarget = distance <= f[2];
                if (onHidePromptListener != null) {
                    onHidePromptListener.onHidePrompt(event, tappedTarget);
                }
                // A target tap with autoDismiss off, or an outside tap with autoFinish off, leaves
                // the prompt shown; only the listener hears of it.
                if (tappedTarget && autoDismiss) {
                    dismiss();
                } else if (!tappedTarget && autoFinish) {
                    finish();
                }
            }
            // Returning true inside the prompt circle consumes the touch. Outside it, false lets
            // the touch pass to the views below unless captureTouchEventOutsidePrompt is set.
            return inPrompt || captureTouchEventOutsidePrompt;
        }
    }
}
