package net.gallebex.mobip.thecoverageproject.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts.
 */
public class Toaster {

    public static void msgShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void msgLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
