/*
 * Chooses a bold or regular asset typeface from the android:textStyle attribute read at
 * construction, and applies it. Loaded typefaces are shared across all instances through a static
 * map keyed by asset path.
 */
package net.gallebex.mobip.thecoverageproject.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.HashMap;

import net.gallebex.mobip.thecoverageproject.R;

/**
 * TextView in the app's font (assets, paths in the font_* strings): bold text style takes the bold
 * face, any other the regular one.
 */
public class MobipTextView extends AppCompatTextView {

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public MobipTextView(Context context) {
        super(context);
        applyFont(context, null);
    }

    public MobipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public MobipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        // Only the raw attribute written on the XML tag is read, not styles or themes. A view
        // built in code has no attrs and gets the regular face; bold-italic has the bold bit set
        // and so takes the bold face.
        int style = attrs == null ? Typeface.NORMAL
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        String path = context.getString((style & Typeface.BOLD) != 0 ? R.string.font_roboto_bold : R.string.font_roboto_regular);
        // Each asset path is loaded at most once; later instances get the typeface from the map.
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        setTypeface(typeface);
    }
}
