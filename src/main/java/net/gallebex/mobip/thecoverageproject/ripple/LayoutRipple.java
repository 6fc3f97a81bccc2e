/*
 * A RelativeLayout that shows its pressed state by fading itself to 70% opacity.
 */
package net.gallebex.mobip.thecoverageproject.ripple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A clickable layout used as a button; it is darkened while pressed.
 */
public class LayoutRipple extends RelativeLayout {

    public LayoutRipple(Context context) {
        super(context);
        // Every constructor sets clickable, so the layout gets press states and click events
        // without an XML attribute.
        setClickable(true);
    }

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public LayoutRipple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha applies to the whole view, so its children fade with it.
        setAlpha(pressed ? 0.7f : 1f);
    }
}
