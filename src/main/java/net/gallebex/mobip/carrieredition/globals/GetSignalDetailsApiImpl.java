package net.gallebex.mobip.carrieredition.globals;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.gallebex.mobip.carrieredition.ResultDataFactory;

/**
 * Process-wide source of radio details that listens to telephony only while listeners are
 * attached. attachListener starts the TelephonyManager subscription when the list goes from zero
 * to one. detachListener or clearListeners cancels it when the list empties. The static
 * MyPhoneStateListener keeps the latest signal, cell and network-type values. After each relevant
 * callback it builds a SignalDetails snapshot and pushes it to every listener under the shared
 * listenerLock.
 */
public class GetSignalDetailsApiImpl implements GetSignalDetailsApi {

    private static GetSignalDetailsApiImpl instance;

    /**
     * Bounds of the signal-strength progress bar in dBm.
     */
    private static final BigDecimal MIN_SIGNAL_STRENGTH_dBm = new BigDecimal(-113);
    private static final BigDecimal MAX_SIGNAL_STRENGTH_dBm = new BigDecimal(-51);

    /**
     * The delay bar works on negated milliseconds, so 0 ms is the top and 1000 ms the bottom; a
     * delay of 250 ms is plotted as -250.
     */
    private static final BigDecimal MAX_SERVER_DELAY_ms = new BigDecimal(+0);
    private static final BigDecimal MIN_SERVER_DELAY_ms = new BigDecimal(-1000);

    private final Context context;

    /**
     * One static instance so the same object that was subscribed is the one unsubscribed with
     * LISTEN_NONE.
     */
    private static final MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();

    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);


    private static final List<GetSignalDetailsListener> listeners = new ArrayList<>();

    private static final Object listenerLock = new Object();

    /**
     * Event mask passed to TelephonyManager.listen; cell-info events are added only on API 17 and
     * above.
     */
    private static final int LISTENABLE_EVENTS;

    static {
        int events = PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_CELL_LOCATION
                | PhoneStateListener.LISTEN_CALL_STATE
                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
        if (Build.VERSION.SDK_INT >= 17) {
            events = events | PhoneStateListener.LISTEN_CELL_INFO;
        }
        LISTENABLE_EVENTS = events;
    }

    private GetSignalDetailsApiImpl(Context context) {

        this.context = context;

    }

    /**
     * Only the first call's context is kept; later calls return the existing instance whatever
     * context they pass.
     */
    public static GetSignalDetailsApiImpl getInstance(Context context){
        if(instance == null)
            instance = new GetSignalDetailsApiImpl(context);

        return instance;
    }

    @Override
    public void attachListener(GetSignalDetailsListener listener){
        synchronized(listenerLock){
            listeners.add(listener);
            // A size of one means this listener is the first, so the subscription starts once. The
            // list accepts duplicates, so the same listener attached twice is notified twice.
            if(listeners.size() == 1)
                startPulling();
        }

    }

    @Override
    public void detachListener(GetSignalDetailsListener listener){
        synchronized(listenerLock){
            // Removes one occurrence; removing an unknown listener from an empty list still calls
            // stopPulling again.
            listeners.remove(listener);
            if(listeners.isEmpty())
                stopPulling();
        }
    }

    @Override
    public void clearListeners(){
        synchronized(listenerLock){
            listeners.clear();
            // Unsubscribes even if no listener was attached.
            stopPulling();
        }
    }

    private void startPulling(){

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        telephonyManager.listen(phoneStateListener, LISTENABLE_EVENTS);

    }

    private void stopPulling(){

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }


    private static class MyPhoneStateListener extends PhoneStateListener{

        /**
         * Callbacks come on the main thread, whichever thread (with or without a Looper) first
         * touches the class.
         */
        MyPhoneStateListener() {
            super(Looper.getMainLooper());
        }

        //Signal Strength
        Integer signalStrength_dBm = null;
        Integer signalLevel = null;

        Integer serverDelay_ms = null;
        String technologyAdvancedName = "";
        String technologySimpleName = "";
        Boolean serviceStatus = null;
        Integer cellId = null;
        Integer lac = null;

        void notifyListeners(){

            // A new snapshot per notification, shared by all listeners of that round.
            SignalDetails signalDetails = new SignalDetails();

            if(signalStrength_dBm != null){

                String signalStrengthQuality;
                // The platform level, available from API 23, takes precedence. Without it the dBm
                // thresholds decide: for example, -90 dBm is not above -65 or -89 but is above
                // -97, so it is "Good". Level 0 or any unlisted value gives "Poor".
                if(signalLevel!= null){
                    switch(signalLevel){
                        case 4:
                            signalStrengthQuality = "Excellent";
                            break;
                        case 3:
                            signalStrengthQuality = "Very Good";
                            break;
                        case 2:
                            signalStrengthQuality = "Good";
                            break;
                        case 1:
                            signalStrengthQuality = "Bad";
                            break;
                        default:
                            signalStrengthQuality = "Poor";
                            break;
                    }
                }else{
                    if(signalStrength_dBm > -65){
                        signalStrengthQuality = "Excellent";
                    }else if(signalStrength_dBm > -89){
                        signalStrengthQuality = "Very Good";
                    }else if(signalStrength_dBm > -97){
                        signalStrengthQuality = "Good";
                    }else if(signalStrength_dBm > -103){
                        signalStrengthQuality = "Bad";
                    }else{
                        signalStrengthQuality = "Poor";
                    }
                }

                signalDetails.signalStrength = ResultDataFactory.asProgressBar("Signal Strength", signalStrengthQuality, MIN_SIGNAL_STRENGTH_dBm, MAX_SIGNAL_STRENGTH_dBm, new BigDecimal(signalStrength_dBm));
            }

            if(serverDelay_ms != null){

                String serverDelayQuality;
                // For example, 250 ms is not under 100 but is under 300, giving "Very Good"; 1000
                // ms and above is "Poor".
                if(serverDelay_ms < 100){
                    serverDelayQuality = "Excellent";
                }else if(serverDelay_ms < 300){
                    serverDelayQuality = "Very Good";
                }else if(serverDelay_ms < 500){
                    serverDelayQuality = "Good";
                }else if(serverDelay_ms < 1000){
                    serverDelayQuality = "Bad";
                }else{
                    serverDelayQuality = "Poor";
                }

                signalDetails.serverDelay = ResultDataFactory.asProgressBar(serverDelayQuality, MIN_SERVER_DELAY_ms, MAX_SERVER_DELAY_ms, new BigDecimal(-serverDelay_ms));
            }

            signalDetails.technologyAdvancedName = technologyAdvancedName;

            signalDetails.technologySimpleName = technologySimpleName;

            signalDetails.serviceStatus = serviceStatus;

            signalDetails.cellId = cellId;

            signalDetails.lac = lac;

            // Listeners run on the thread that delivers the telephony callback, under the lock, so
            // attach, detach and clear from other threads wait for the loop. The loop goes over a
            // copy, so a listener may attach or detach from inside its own callback.
            synchronized(listenerLock){
                for(GetSignalDetailsListener listener : new ArrayList<>(listeners) ){
                    listener.notifyResponse(signalDetails);
                }
            }

        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            //Lecture de la puissance de réception
            if (signalStrength.isGsm()) {
                // A GSM reading of 99 means the value is unknown and is reported as -99 dBm. Other
                // readings convert as 2 × value − 113, so 20 gives -73 dBm.
                if (signalStrength.getGsmSignalStrength() != 99){
                    signalStrength_dBm = signalStrength.getGsmSignalStrength() * 2 - 113;// -> dBm
                }else{
                    signalStrength_dBm = -99;
                }
            }else{
                // Non-GSM networks report dBm directly through the CDMA reading.
                signalStrength_dBm = signalStrength.getCdmaDbm();// dBm
            }

            // getLevel exists only from API 23; on older devices signalLevel stays null and the
            // dBm thresholds apply.
            if(Build.VERSION.SDK_INT >= 23){
                signalLevel = signalStrength.getLevel();
            }

            notifyListeners();
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);

            // A null location is ignored without notifying.
            if(location != null){
                if(location instanceof GsmCellLocation){
                    lac = ((GsmCellLocation) location).getLac();
                    cellId = ((GsmCellLocation) location).getCid();

                }else{
                    // For CDMA the system id fills lac and the base-station id fills cellId; other
                    // location types keep the previous values but still trigger a notification.
                    if(location instanceof CdmaCellLocation){
                        lac = ((CdmaCellLocation) location).getSystemId();
                        cellId = ((CdmaCellLocation) location).getBaseStationId();
                    }
                }

                notifyListeners();
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            super.onDataConnectionStateChanged(state, networkType);

            // Types not listed, including NETWORK_TYPE_UNKNOWN, are reported as "Unknown" for both
            // names.
            switch (networkType){
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    technologyAdvancedName = "GPRS";
                    technologySimpleName = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    technologyAdvancedName = "EDGE";
                    technologySimpleName = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    technologyAdvancedName = "UMTS";
                    technologySimpleName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    technologyAdvancedName = "HSDPA";
                    technologySimpleName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    technologyAdvancedName = "HSUPA";
                    technologySimpleName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    technologyAdvancedName = "EHRPD";
                    technologySimpleName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    technologyAdvancedName = "IDEN";
                    technologySimpleName = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    technologyAdvancedName = "HSPA";
                    technologySimpleName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    technologyAdvancedName = "HSPA+";
                    technologySimpleName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    technologyAdvancedName = "LTE";
                    technologySimpleName = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default :
                    technologyAdvancedName = "Unknown";
                    technologySimpleName = "Unknown";
                    break;
            }

            // Listeners are notified on every callback, even when the network type has not
            // changed.
            notifyListeners();
        }

    }
}
