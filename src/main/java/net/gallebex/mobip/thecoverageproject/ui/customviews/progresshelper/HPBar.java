/*
 * Draws a grey track and a coloured fill whose right edge sits at drawnPercent of the padded
 * width. setSmoothPercent sets the target fraction, then moves drawnPercent to it either at once
 * or with a ValueAnimator that invalidates on each frame. Only one animation runs at a time: a new
 * call cancels the previous one and starts from the value currently drawn.
 */
package net.gallebex.mobip.thecoverageproject.ui.customviews.progresshelper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled from the left to a fraction (0..1) of its width, rounded unless flat.
 */
public class HPBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean flat;
    /**
     * The fraction last asked for; drawnPercent follows it over the animation.
     */
    private float percent;
    private float drawnPercent;
    /**
     * Kept so that a later setSmoothPercent can cancel an animation still running.
     */
    private ValueAnimator animator;

    public HPBar(Context context) {
        super(context);
        init();
    }

    public HPBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HPBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        fillPaint.setColor(Color.GRAY);
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Moves the bar to the fraction (clamped to 0..1) over duration ms; 0 or less sets it at once.
     */
    public void setSmoothPercent(float fraction, long duration) {
        if (animator != null) {
            // Cancelling leaves drawnPercent wherever the old animation stopped, and the new
            // animation starts from there.
            animator.cancel();
        }
        // NaN would pass through max and min unchanged, so it is mapped to 0 first. Otherwise 1.3
        // becomes 1 and -0.2 becomes 0.
        percent = Float.isNaN(fraction) ? 0 : Math.max(0, Math.min(1, fraction));
        if (duration <= 0) {
            drawnPercent = percent;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(drawnPercent, percent);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawnPercent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the height makes the ends fully round.
        float radius = flat ? 0 : height / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The fill reuses rect with only its right edge moved. For example, 200 px of padded width
        // at 0.25 puts the edge 50 px past the left padding.
        rect.right = getPaddingLeft() + width * drawnPercent;
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }
}
