/*
 * Gives every instance, whichever constructor builds it, the regular typeface from assets. The
 * typeface is loaded once and kept in a static field that all later instances reuse.
 */
package net.gallebex.mobip.thecoverageproject.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import net.gallebex.mobip.thecoverageproject.R;

/**
 * EditText in the app's regular font (assets, path in the font_roboto_regular string).
 */
public class CustomEditText extends AppCompatEditText {

    private static Typeface typeface;

    public CustomEditText(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // Only the first construction in the process loads the typeface. A later change to the
        // font string has no effect until the static field is empty again.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_roboto_regular));
        }
        setTypeface(typeface);
    }
}
