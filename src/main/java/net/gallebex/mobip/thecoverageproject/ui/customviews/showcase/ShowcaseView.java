package net.gallebex.mobip.thecoverageproject.ui.customviews.showcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * First-visit walkthrough laid over the whole activity: a dimmed screen with a layout of its own
 * (setContentView), a target view (on) that a circle can mark (addCircle) and whose tap is handed
 * to onClick, and click listeners for views of the layout (onClickContentView). One showcase is
 * on screen at a time; dismiss removes it.
 */
public class ShowcaseView extends FrameLayout {

    private static ShowcaseView current;

    private final Activity activity;
    private final Paint dimPaint = new Paint();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View contentView;
    private int targetId = View.NO_ID;
    private boolean circle;
    private View.OnClickListener onTargetClick;

    private ShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setClickable(true);
        dimPaint.setColor(Color.argb(0xB3, 0, 0, 0));
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4 * activity.getResources().getDisplayMetrics().density);
    }

    public static ShowcaseView from(Activity activity) {
        return new ShowcaseView(activity);
    }

    /** Inflates the layout that the showcase shows. */
    public ShowcaseView setContentView(int layoutId) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, this, false);
        addView(contentView);
        return this;
    }

    /** The view, in the showcase's layout or else in the activity, whose tap goes to onClick. */
    public ShowcaseView on(int viewId) {
        targetId = viewId;
        return this;
    }

    /** Marks the target with a circle. */
    public ShowcaseView addCircle() {
        circle = true;
        return this;
    }

    public ShowcaseView onClick(View.OnClickListener listener) {
        onTargetClick = listener;
        return this;
    }

    public ShowcaseView onClickContentView(int viewId, View.OnClickListener listener) {
        View view = contentView == null ? null : contentView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /** Lays the showcase over the activity, in place of any showcase already shown. */
    public void show() {
        dismiss();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current = this;
    }

    /** Removes the showcase on screen, if any. */
    public static void dismiss() {
        if (current != null) {
            if (current.getParent() != null) {
                ((ViewGroup) current.getParent()).removeView(current);
            }
            current = null;
        }
    }

    private View target() {
        View view = contentView == null ? null : contentView.findViewById(targetId);
        return view != null ? view : activity.findViewById(targetId);
    }

    /** The target's bounds in this view's coordinates, or null without a target. */
    private Rect targetBounds() {
        View view = targetId == View.NO_ID ? null : target();
        if (view == null || view == this) {
            return null;
        }
        int[] at = new int[2];
        int[] own = new int[2];
        view.getLocationInWindow(at);
        getLocationInWindow(own);
        int left = at[0] - own[0];
        int top = at[1] - own[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        Rect bounds = circle ? targetBounds() : null;
        if (bounds != null) {
            float radius = Math.max(bounds.width(), bounds.height()) / 2f + circlePaint.getStrokeWidth();
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && onTargetClick != null) {
            Rect bounds = targetBounds();
            if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
                onTargetClick.onClick(target());
            }
        }
        // The showcase keeps every touch from the screen below it.
        return true;
    }
}
