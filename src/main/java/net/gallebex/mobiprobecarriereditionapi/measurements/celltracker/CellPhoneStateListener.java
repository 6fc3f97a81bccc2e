/*
 * Turns telephony callbacks into readings stored in ListenablePreferences: cell id and LAC with
 * change counters, the network generation with its own counter, data connection state, signal
 * strength in dBm and ASU, bit error rate, service state, carrier name and call state. The phone
 * type given at construction decides how a cell location is decoded. changeCounter is only a
 * scratch value for each read, increment and write of a stored counter. Both
 * onSignalStrengthsChanged and handleCellInfo write the signal strength, so the stored value comes
 * from whichever ran last.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.celltracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;
import net.gallebex.mobiprobecarriereditionapi.utility.Utils;

@SuppressLint("NewApi")
public class CellPhoneStateListener extends PhoneStateListener {

    /**
     * One of the TelephonyManager PHONE_TYPE values; it chooses which CellLocation subclass
     * onCellLocationChanged casts to.
     */
    private int mPhoneType;

    /**
     * Zero is the listen mask for no events, so passing it unsubscribes.
     */
    public static final int LISTENER_EVENTS_NONE = 0;

    /**
     * Bitwise OR of the listen flags; each flag turns on the callback of the same name below.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InlineApi")
    public static final int LISTENER_EVENTS = LISTENER_EVENTS_NONE | LISTEN_CELL_LOCATION
            | LISTEN_CELL_INFO | LISTEN_SERVICE_STATE | LISTEN_DATA_CONNECTION_STATE
            | LISTEN_SIGNAL_STRENGTHS | LISTEN_CALL_STATE;

    // Cellular ID and LAC
    private int changeCounter = 0;
    /**
     * The last decoded identity is kept between callbacks, so a null location leaves the earlier
     * values in place for the comparison.
     */
    private int cellId;
    private int lac;

    // Mobility
    private boolean isMobileDataConnected;

    // Technology
    private String technologyType = null;

    /**
     * Looked up by reflection in getSignalStrengthByName.
     */
    private static final String METHOD_GET_ASULEVEL = "getAsuLevel";
    private static final String METHOD_GET_DBM = "getDbm";

    private Context mContext;

    /**
     * The phone type is also stored, so other readers of the preferences can see it.
     */
    public CellPhoneStateListener(Context mContext, int mPhoneType) {
        super();
        this.mPhoneType = mPhoneType;
        this.mContext = mContext;
        ListenablePreferences.setPhoneType(mContext, mPhoneType);
    }


    @Override
    public void onCellLocationChanged(CellLocation cellLocation) {
        Logger.e("onCellLocationChanged");
        // GSM, SIP and no-phone devices are all decoded as GSM locations. CDMA stores the base
        // station id as cellId and the network id as lac. Other phone types leave both unchanged.
        switch (mPhoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
            case TelephonyManager.PHONE_TYPE_SIP:
            case TelephonyManager.PHONE_TYPE_NONE:
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                if (gsmCellLocation != null) {
                    cellId = gsmCellLocation.getCid();
                    lac = gsmCellLocation.getLac();
                }
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                if (cdmaCellLocation != null) {
                    cellId = cdmaCellLocation.getBaseStationId();
                    lac = cdmaCellLocation.getNetworkId();
                }
                break;
        }

        // A counter moves only when the decoded value differs from the stored one. For example, a
        // stored cid of 1001 and a new 1002 stores 1002 and raises the count from 4 to 5; seeing
        // 1002 again changes nothing.
        if (ListenablePreferences.getLastKnownCid(mContext) != cellId) {
            ListenablePreferences.setLastKnownCid(mContext, cellId);
            changeCounter = ListenablePreferences.getCidChangeCount(mContext);
            ListenablePreferences.setCidChangeCount(mContext, ++changeCounter);
        }
        if (ListenablePreferences.getLastKnownLac(mContext) != lac) {
            ListenablePreferences.setLastKnownLac(mContext, lac);
            changeCounter = ListenablePreferences.getLacChangeCount(mContext);
            ListenablePreferences.setLacChangeCount(mContext, ++changeCounter);
        }

        String cellInfo = "Timestamp:- " + Utils.getCurrentTime() + "\nCell Id:- " + ListenablePreferences.getLastKnownCid(mContext) +
                "\nCell Id Change Counter:- " + ListenablePreferences.getCidChangeCount(mContext) +
                "\nLAC:- " + ListenablePreferences.getLastKnownLac(mContext) +
                "\nLAC Change Counter:- " + ListenablePreferences.getLacChangeCount(mContext);

    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        super.onDataConnectionStateChanged(state, networkType);
        Logger.e("onDataConnectionStateChanged");
        // Maps the detailed network type to a generation label; any type not listed becomes
        // Unknown.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:        // 2.75G
            case TelephonyManager.NETWORK_TYPE_CDMA:        // aka IS-95
            case TelephonyManager.NETWORK_TYPE_1xRTT:       // 2.5G
            case TelephonyManager.NETWORK_TYPE_IDEN:        // iDEN
                technologyType = "2G";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:        // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:      // Evolution Data Optimized (EVDO) rev. 0 or A
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:        // High Speed Packet Access
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:       // aka HSPA+
                technologyType = "3G";
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:         // 4G
                technologyType = "4G";
                break;

            default:
                technologyType = "Unknown";
                break;
        }

        // The counter tracks only the generation label: going from HSPA to HSPAP stays 3G and does
        // not count, but the detailed type below is still stored.
        if (!ListenablePreferences.getLastKnownTechnology(mContext).equalsIgnoreCase(technologyType)) {
            ListenablePreferences.setLastKnownTechnology(mContext, technologyType);
            changeCounter = ListenablePreferences.getTechnologyChangeCount(mContext);
            ListenablePreferences.setTechnologyChangeCount(mContext, ++changeCounter);
        }

        ListenablePreferences.setDetailedCurrentTechnology(mContext, networkType);
        String technology = "Timestamp:- " + Utils.getCurrentTime() + "\nTechnology Type:- " + ListenablePreferences.getLastKnownTechnology(mContext) +
                "\nTechnology Counter:- " + ListenablePreferences.getTechnologyChangeCount(mContext);


    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
        // isMobileDataConnected changes only on connected or disconnected and keeps its value for
        // other states, while the raw state is always stored.
        switch (state) {
            case TelephonyManager.DATA_CONNECTED:
                isMobileDataConnected = true;
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                isMobileDataConnected = false;
                break;
        }
        ListenablePreferences.setDataConnectionState(mContext, state);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        int dbmValue = 0;

        // GSM strength is in ASU, where 99 means unknown and is kept as 99; otherwise dBm is 2
        // times ASU minus 113, so 10 gives -93. Non-GSM readings use the CDMA dBm directly.
        if (signalStrength.isGsm()) {
            if (signalStrength.getGsmSignalStrength() == 99)
                dbmValue = 99;
            else
                dbmValue = signalStrength.getGsmSignalStrength() * 2 - 113;
        } else
            dbmValue = signalStrength.getCdmaDbm();

        // getLteSignalStrength is not public API, so it is read via reflection
        try {
            // When this value is present and neither 99 nor Integer.MAX_VALUE (both mean no LTE
            // value), it replaces the GSM or CDMA result. It is the LTE RSSI: ASU (0..31) on older
            // releases, turned into dBm as for GSM (15 gives -83), and dBm (negative) on newer
            // ones. Any failure keeps the earlier value.
            Method dbmMethod = signalStrength.getClass().getMethod("getLteSignalStrength");
            Integer lteDbm = (Integer) dbmMethod.invoke(signalStrength);
            if (lteDbm != null && lteDbm != 99 && lteDbm != Integer.MAX_VALUE)
                dbmValue = lteDbm < 0 ? lteDbm : lteDbm * 2 - 113;
        } catch (final NoSuchMethodException e) {
            Log.d("Signal Strength", "Method getLteSignalStrength() does not exist.");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("onSignalStrengthsChanged==============" + dbmValue);
        ListenablePreferences.setSignalStrength(mContext, dbmValue);
        // The ASU comes from getAsuLevel by reflection, or is 4 if that fails.
        ListenablePreferences.setSignalStrengthAsu(mContext, getSignalStrengthByName(signalStrength, METHOD_GET_ASULEVEL));
        ListenablePreferences.setGsmBitErrorRate(mContext, signalStrength.getGsmBitErrorRate());
        ListenablePreferences.setIsGsm(mContext, signalStrength.isGsm());

    }

    /**
     * getDeclaredMethod finds only methods declared on SignalStrength itself, not inherited ones.
     * Any failure, including a missing method, an access error or a null return when unboxing,
     * returns the default 4.
     */
    private int getSignalStrengthByName(SignalStrength signalStrength, String methodName) {
        int result = 4;
        try {
            Class<?> classFromName = Class.forName(SignalStrength.class.getName());
            Method method = classFromName.getDeclaredMethod(methodName);
            result = (Integer) method.invoke(signalStrength);
        } catch (Exception e) {
            // keep the default value
        }
        return result;
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        super.onCellInfoChanged(cellInfo);
        handleCellInfo(cellInfo);
    }

    /**
     * Runs only on API 17 or later with a non-null list; otherwise nothing is stored. For each
     * technology, the last matching entry in the list wins. GSM and CDMA use 2 times ASU minus
     * 113, and LTE uses ASU minus 140, so an ASU of 50 gives -90.
     */
    private void handleCellInfo(List<CellInfo> infos) {
        int signalGsm = 99;
        int signalCdma = 99;
        int signalLte = 99;
        Integer signalUse = 99;
        if (infos != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (final CellInfo info : infos) {
                if (info instanceof CellInfoGsm) {
                    final CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
                    signalGsm = gsm.getAsuLevel() == 99 ? 99 : -113 + 2 * gsm.getAsuLevel();
                } else if (info instanceof CellInfoCdma) {
                    final CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
                    signalCdma = cdma.getAsuLevel() == 99 ? 99 : -113 + 2 * cdma.getAsuLevel();
                } else if (info instanceof CellInfoLte) {
                    final CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
                    signalLte = lte.getAsuLevel() == 99 ? 99 : -140 + lte.getAsuLevel();
                }
            }
            Log.d("Cell Signal Strength", Arrays.toString(infos.toArray()));
            Log.d("Signal Strength", String.format("GSM: %s, CDMA: %s, LTE: %s", signalGsm, signalCdma, signalLte));

            // Each valid reading overwrites signalUse in the order GSM, LTE, CDMA, so CDMA wins
            // over LTE, which wins over GSM; 98 and 99 count as missing. GSM -83, LTE -90 and CDMA
            // 99 store -90, and with no valid reading 99 is stored.
            for (int signal : new int[]{signalGsm, signalLte, signalCdma}) {
                if (signal != 98 && signal != 99) {
                    signalUse = signal;
                }
            }
            ListenablePreferences.setSignalStrength(mContext, signalUse);
        }
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        // Stores the numeric service state and the operator's long name.
        ListenablePreferences.setTelServiceState(mContext, serviceState.getState());
        ListenablePreferences.setTelServiceCarrier(mContext, serviceState.getOperatorAlphaLong());
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Only the state is stored; the incoming number is not kept.
        ListenablePreferences.setPhoneCallState(mContext, state);
    }
}
