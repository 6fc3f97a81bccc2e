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
 * Horizontal progress bar (issue 12 owns this class; only what the drive-test rows call is here):
 * a filled part of the width, moved smoothly to a new percent.
 */
public class HPBar extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float percent = 0;
    private boolean flat = false;
    private ValueAnimator animator;

    public HPBar(Context context) {
        this(context, null);
    }

    public HPBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.GREEN);
        backPaint.setColor(Color.LTGRAY);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
        invalidate();
    }

    public void setSmoothPercent(float target, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(percent, Math.max(0, Math.min(100, target)));
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = flat ? 0 : getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backPaint);
        rect.set(0, 0, getWidth() * percent / 100f, getHeight());
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }
}
