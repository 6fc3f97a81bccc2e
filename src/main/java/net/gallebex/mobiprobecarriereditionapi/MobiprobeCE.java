/*
 * Static entry point that a host app uses to start and stop background measurement work and to
 * store its settings. init schedules the service alarm, optionally binds MainService, and starts
 * LongRunningService when Utils.isServiceRunning returns false. Binding completes asynchronously:
 * the shared static messenger is set only in onServiceConnected, so listenValue works only after
 * that callback has run. shutdown stops both services, unbinds and clears messenger so a later
 * init binds again. The setters write through Prefs and ignore calls with a null context where
 * they check for one.
 */
package net.gallebex.mobiprobecarriereditionapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;

import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;
import net.gallebex.mobiprobecarriereditionapi.measurements.smstracker.SmsRegex;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;
import net.gallebex.mobiprobecarriereditionapi.utility.Utils;

public class MobiprobeCE {

    private final static String TAG = "MobiprobeCE";
    /**
     * One connection instance is kept for the process so the unbindService call in shutdown passes
     * the same object that init passed to bindService.
     */
    private static final CEServiceConnection serviceConnection = new CEServiceConnection();
    /**
     * Non-null only while bound; init checks it to avoid binding twice, and listenValue needs it
     * to reach the service.
     */
    private static Messenger messenger;

    public interface Callback<T> {
        public void notify(T result);
    }

    private static class CEServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The Messenger wraps the service's binder; listenValue later takes the binder back
            // out to build the AIDL interface.
            messenger = new Messenger(service);
            Logger.i(TAG, "Service is bound");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection is lost without an unbind, so clearing it
            // lets the next init bind again.
            messenger = null;
        }
    }

    /**
     * @param context will be used to run CE app, Bind service
     * @param useApp  if true then service will be bind with the CE app
     */
    public static void init(Context context, boolean useApp) {
        if (context != null) {
            BackgroundService.Alarm.scheduleServiceAlarm(context);

            // With useApp false, or when already bound, only the alarm and the long-running
            // service are handled.
            if (useApp && messenger == null) {
                Intent intent = new Intent(context, MainService.class);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            if(!Utils.isServiceRunning(context))
                context.startService(new Intent(context, LongRunningService.class));

        }
    }

    /**
     * Stops the main service and the long running service and unbinds the service.
     * Call {@link MobiprobeCE#init(Context, boolean)} to re-bind service.
     *
     * @param context
     */
    public static void shutdown(Context context) {

        Intent intent = new Intent(context, MainService.class);
        context.stopService(intent);
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example after init with useApp false; it is caught so the long-running service below
            // is still stopped.
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Unbinding does not call onServiceDisconnected, so the next init binds again.
        messenger = null;
         context.stopService(new Intent(context, LongRunningService.class));
    }

    public  static void stopLongService(Context mContext) {
        mContext.stopService(new Intent(mContext, LongRunningService.class));
    }

    public  static void startLongService(Context mContext) {
        if(!Utils.isServiceRunning(mContext))
            mContext.startService(new Intent(mContext, LongRunningService.class));

    }

    public static void goToForeground(Context context){

    }

    public static void goToBackground(Context context){

    }

    /**
     * Only schedules the alarm; unlike init it neither binds nor starts LongRunningService.
     */
    public static void startEngine(Context context) {
        BackgroundService.Alarm.scheduleServiceAlarm(context);
    }

    public static void stopEngine(Context context) {
        BackgroundService.Alarm.cancelServiceAlarm(context);
    }

    public static void setShortCallLength(Context context, long seconds) {
        if (context != null) {
            Prefs.setShortCallThreshold(context, seconds);
        }
    }

    public static void setRetryCallLength(Context context, long seconds) {
        if (context != null) {
            Prefs.setRetryCallThreshold(context, seconds);
        }
    }

    /**
     * Add new regex in the SMS regex list to parse received SMS
     * @param context
     * @param regexName
     * @param regex regex is finalized used for parsing the SMS
     */
    public static void setSmsRegex(Context context, String regexName, String regex) {
        if (context != null) {
            // Throws Error rather than Exception, so callers that catch Exception will not
            // intercept it.
            if(TextUtils.isEmpty(regexName) || TextUtils.isEmpty(regex)) {
                throw new Error("RegexName & RegexPatter should not be blank");
            }
            ArrayList<SmsRegex> smsRegexList;
            // Appends to the stored list without checking names, so adding the same name twice
            // stores two entries; a null or empty list falls to the branch that stores a new
            // one-entry list.
            if ((smsRegexList = Prefs.loadRegexList(context)) != null && smsRegexList.size() > 0) {
                smsRegexList.add(new SmsRegex(regexName, regex));
                Prefs.storeRegexList(context, smsRegexList);
            } else {
                ArrayList<SmsRegex> _smsRegexList = new ArrayList<>();
                _smsRegexList.add(new SmsRegex(regexName, regex));
                Prefs.storeRegexList(context, _smsRegexList);
            }
        }
    }

    /**
     * No null check here, unlike the setters above, so a null context is passed on to Prefs.
     */
    public static void setReportInterval(Context mContext, long interval){
        Prefs.setReportsInterval(mContext, interval);
    }

    public static void setBatteryLevelThreshold(Context mContext, int levelThreshold){
        Prefs.setBatteryLevel(mContext, levelThreshold);
    }

    public static void isWifiOnly(Context mContext, boolean send){
        Prefs.setWifiOnly(mContext, send);
    }

    @Deprecated
    public static void listenValue(Context context, String dataKey, final Callback<String> callback) {

        // When not bound, the callback is never registered and is never called; only an error is
        // logged.
        if (messenger != null) {
            IMobiprobeCEService ce = IMobiprobeCEService.Stub.asInterface(messenger.getBinder());
            try {
                ce.listenValue(dataKey, new ICallback.Stub() {
                    @Override
                    public void notify(String id, String value) throws RemoteException {
                        // The id supplied by the service is dropped; only the value reaches the
                        // caller.
                        callback.notify(value);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.e(TAG, "Service is not bound");
        }
    }

}
