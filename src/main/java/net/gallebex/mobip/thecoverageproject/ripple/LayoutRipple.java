package net.gallebex.mobip.thecoverageproject.ripple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A clickable layout (only what the feedback screen needs of it, issue 13; issue 12 owns it).
 */
public class LayoutRipple extends RelativeLayout {

    public LayoutRipple(Context context) {
        super(context);
    }

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutRipple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
