package net.gallebex.mobip.thecoverageproject.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.enums.ColorType;

/**
 * Colour and background helpers for views.
 */
public class ViewUtil {

    /**
     * The colour that stands for each ColorType, DARKGREEN (best) to RED (worst).
     */
    public static int getColorfromName(Context context, ColorType colorType) {
        switch (colorType) {
            case DARKGREEN:
                return ContextCompat.getColor(context, R.color.color_dark_green);
            case LIGHTGREEN:
                return ContextCompat.getColor(context, R.color.color_light_green);
            case YELLOW:
                return ContextCompat.getColor(context, R.color.color_dark_yellow);
            case ORANGE:
                return ContextCompat.getColor(context, R.color.color_orange);
            default:
                return ContextCompat.getColor(context, R.color.marker_color_red);
        }
    }

    /**
     * Colours the drawable with a colour given as "#RRGGBB".
     */
    public static void changeDrawableColor(Drawable drawable, String hexColor) {
        changeDrawableColor(drawable, Color.parseColor(hexColor));
    }

    /**
     * Colours the drawable; it is mutated first so other views sharing it keep their colour.
     */
    public static void changeDrawableColor(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        Drawable mutated = drawable.mutate();
        if (mutated instanceof GradientDrawable) {
            ((GradientDrawable) mutated).setColor(color);
        } else if (mutated instanceof ShapeDrawable) {
            ((ShapeDrawable) mutated).getPaint().setColor(color);
            mutated.invalidateSelf();
        } else if (mutated instanceof ColorDrawable) {
            ((ColorDrawable) mutated).setColor(color);
        } else {
            mutated.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
