package net.gallebex.mobip.thecoverageproject.ui.customviews.showcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A first-visit walkthrough: a dimmed layer over the activity with a layout of hints on it, a
 * circle cut out around a target view of that layout, and click handlers. (Issue 12 wrote only
 * what its screens call; issue 10 owns this class.)
 */
public class ShowcaseView extends FrameLayout {

    private static ShowcaseView current;

    private final Activity activity;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View contentView;
    private View target;
    private boolean circle;

    private ShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static ShowcaseView from(Activity activity) {
        return new ShowcaseView(activity);
    }

    public ShowcaseView setContentView(int layoutId) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, this, false);
        addView(contentView);
        return this;
    }

    public ShowcaseView on(int targetId) {
        target = contentView.findViewById(targetId);
        return this;
    }

    public ShowcaseView addCircle() {
        circle = true;
        return this;
    }

    /**
     * The listener for a tap on the target view.
     */
    public ShowcaseView onClick(View.OnClickListener listener) {
        if (target != null) {
            target.setOnClickListener(listener);
        }
        return this;
    }

    public ShowcaseView onClickContentView(int viewId, View.OnClickListener listener) {
        View view = contentView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public void show() {
        dismiss();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current = this;
    }

    /**
     * Removes the walkthrough on screen, if any.
     */
    public static void dismiss() {
        if (current != null && current.getParent() != null) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
        current = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (circle && target != null && target.getWidth() > 0) {
            int[] self = new int[2];
            int[] pos = new int[2];
            getLocationInWindow(self);
            target.getLocationInWindow(pos);
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f;
            canvas.drawCircle(pos[0] - self[0] + target.getWidth() / 2f, pos[1] - self[1] + target.getHeight() / 2f,
                    radius, clearPaint);
        }
        super.dispatchDraw(canvas);
    }
}
