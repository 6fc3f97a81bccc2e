/*
 * Turns each broadcast it receives into one of two listener callbacks, chosen by whether
 * CoverageUtility reports location as enabled at that moment.
 */
package net.gallebex.mobip.thecoverageproject.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.gallebex.mobip.thecoverageproject.listener.OnGPSChangedListener;
import net.gallebex.mobip.thecoverageproject.utility.CoverageUtility;

/**
 * GPSChangeReceiver is class which listen for GPS enable or disable
 */

public class GPSChangeReceiver extends BroadcastReceiver
{
    private OnGPSChangedListener onGPSChangedListener;

    /**
     * The listener is required, since onReceive calls it without a null check.
     */
    public GPSChangeReceiver(OnGPSChangedListener onGPSChangedListener)
    {
        this.onGPSChangedListener = onGPSChangedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent is not inspected; the setting is read fresh, so repeated broadcasts with no
        // change repeat the same callback.
        if (CoverageUtility.isLocationEnabled(context))
        {
            onGPSChangedListener.onGPSEnableByUser();
        } else
        {
            onGPSChangedListener.onGPSDisableByUser();
        }
    }
}
