/*
 * Static on and off switch for cell monitoring: enabling creates a listener for the device's phone
 * type and subscribes it to LISTENER_EVENTS, and disabling subscribes that same listener to no
 * events.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.celltracker;

import android.content.Context;
import android.telephony.TelephonyManager;

import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class CellTracker {

    private static CellPhoneStateListener mPhoneStateListener;
    private static TelephonyManager mTelephonyManager;

    public static void enableCellTracking(Context mContext) {
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new CellPhoneStateListener(mContext, mTelephonyManager.getPhoneType());
        Logger.e("CellTracker*****enableCellTracking");
        mTelephonyManager.listen(mPhoneStateListener, CellPhoneStateListener.LISTENER_EVENTS);
    }

    /**
     * Does nothing if enableCellTracking never ran; the zero mask stops all callbacks to the
     * current listener.
     */
    public static void disableCellTracking() {
        if (mTelephonyManager != null) {
            Logger.e("CellTracker*****disableCellTracking");
            mTelephonyManager.listen(mPhoneStateListener, CellPhoneStateListener.LISTENER_EVENTS_NONE);
        }
    }
}
