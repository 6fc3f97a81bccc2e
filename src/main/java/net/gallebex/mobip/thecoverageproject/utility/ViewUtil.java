package net.gallebex.mobip.thecoverageproject.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.enums.ColorType;

/**
 * View helpers (issue 12 owns this class; only what the drive-test rows call is here).
 */
public class ViewUtil {

    /**
     * The colour resource value that stands for a ColorType.
     */
    public static int getColorfromName(Context context, ColorType colorType) {
        int colorRes;
        switch (colorType) {
            case DARKGREEN:
                colorRes = R.color.color_dark_green;
                break;
            case LIGHTGREEN:
                colorRes = R.color.color_light_green;
                break;
            case YELLOW:
                colorRes = R.color.color_yellow;
                break;
            case ORANGE:
                colorRes = R.color.color_orange;
                break;
            default:
                colorRes = R.color.color_red;
                break;
        }
        return ContextCompat.getColor(context, colorRes);
    }
}
