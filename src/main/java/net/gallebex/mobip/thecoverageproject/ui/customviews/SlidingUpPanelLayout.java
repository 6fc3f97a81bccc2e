/*
 * Lays out a content child above a bottom strip, and a panel child whose top follows slideOffset;
 * touch events move the panel by changing that offset. onInterceptTouchEvent takes over a vertical
 * drag that starts at or below the panel's top once it passes the touch slop. onTouchEvent then
 * turns finger travel into an offset and snaps it to 0 or 1 on release. Every offset change goes
 * through setSlideOffset, which clamps the value and requests layout; onLayout reads the offset
 * through panelTop.
 */
package net.gallebex.mobip.thecoverageproject.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the main content fills the layout, the second child is a panel that slides up over
 * it. Collapsed, only the panel's top (panel height, 68dp) shows; dragging the panel moves it, and
 * on release it settles expanded or collapsed, telling the PanelSlideListener.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Only onPanelSlide, onPanelCollapsed and onPanelExpanded are called by this layout.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private static final int PANEL_HEIGHT_DP = 68;
    private final int panelHeight;
    private final int touchSlop;
    private PanelSlideListener panelSlideListener;
    /** 0 = collapsed, 1 = expanded. */
    private float slideOffset = 0;
    /**
     * downY and downOffset record the finger position and the offset at the down event, so each
     * move sets an absolute offset rather than adding up small steps.
     */
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Rounds dp to px; for example, 68dp at density 2.625 gives 178.5 + 0.5, which truncates
        // to 179 px.
        panelHeight = (int) (PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured to the layout's full size, although the content child is later
        // laid out shorter than that.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            // The content stops panelHeight above the bottom, so the collapsed panel strip never
            // covers it.
            getChildAt(0).layout(0, 0, width, height - panelHeight);
        }
        if (getChildCount() > 1) {
            int top = panelTop();
            // The panel is as tall as the layout, so it fills the layout when expanded (top 0).
            // When collapsed, only its top panelHeight px lie inside the layout.
            getChildAt(1).layout(0, top, width, top + height);
        }
    }

    private int panelTop() {
        // For example, height 1920, panelHeight 179 and offset 0.5 give range 1741 and top 1741 -
        // 870.5 = 870.5, which truncates to 870.
        int range = getHeight() - panelHeight;
        return (int) (getHeight() - panelHeight - slideOffset * range);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = panel();
        if (panel == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts out not dragging, so taps on the panel still reach its
                // children.
                dragging = false;
                downY = ev.getY();
                downOffset = slideOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a drag that starts on the panel moves it.
                if (downY >= panel.getTop() && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = panel();
        if (panel == null) {
            return false;
        }
        // At least 1, so a layout no taller than the panel strip does not divide by zero.
        int range = Math.max(1, getHeight() - panelHeight);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                // Reached only when no child handled the down. The gesture stays here only if the
                // down fell on the panel.
                return downY >= panel.getTop();
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up (smaller y) raises the offset. From offset 0, an 870 px
                // upward move with range 1741 gives about 0.4997, so the panel's top follows the
                // finger.
                setSlideOffset(downOffset + (downY - ev.getY()) / range);
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelSlide(panel, slideOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Release snaps to the nearer end, with exactly 0.5 going to expanded. The
                // listener is told the end state even if the panel was already there.
                if (slideOffset >= 0.5f) {
                    setSlideOffset(1);
                    if (panelSlideListener != null) {
                        panelSlideListener.onPanelExpanded(panel);
                    }
                } else {
                    setSlideOffset(0);
                    if (panelSlideListener != null) {
                        panelSlideListener.onPanelCollapsed(panel);
                    }
                }
                return true;
        }
        return false;
    }

    private void setSlideOffset(float offset) {
        // Clamping keeps panelTop between 0 and height minus panelHeight.
        slideOffset = Math.max(0, Math.min(1, offset));
        requestLayout();
    }
}
