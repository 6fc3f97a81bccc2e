/*
 * Keeps a live copy of the preferences read through ListenableAbsPrefs and pushes later changes to
 * remote clients. onCreate first fills the ListenableMap from a dump of the preferences, then
 * registers changeListener, which copies each later non-null change into the same map as text.
 * Bound clients receive the binder, and each listenValue call adds a map listener for one key that
 * forwards values to the client's ICallback. The map is the state shared by the preference side
 * and the binder side; onDestroy unregisters the preference listener.
 */
package net.gallebex.mobiprobecarriereditionapi;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import net.gallebex.mobiprobecarriereditionapi.backend.ListenableAbsPrefs;
import net.gallebex.mobiprobecarriereditionapi.backend.ListenableMap;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

/**
 * Bound by MobiprobeCE.init when useApp is true. Each change of a measurement value is put into a
 * ListenableMap, whose per-key listeners call back the ICallbacks given to listenValue.
 */
public class MainService extends Service {

    private static final String TAG = "MainService";

    /**
     * Written by the preference listener and read through the listeners registered from the
     * binder.
     */
    private final ListenableMap values = new ListenableMap();

    // Held here: SharedPreferences keeps listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // getAll().get(key) is null both for a null key and for a removed entry, and
                    // both are skipped, so a removed preference keeps its last value in the map.
                    Object value = key == null ? null : sharedPreferences.getAll().get(key);
                    if (value != null) {
                        // Values are stored as text, e.g. an int 5 becomes "5".
                        values.put(key, value.toString());
                    }
                }
            };

    private final IMobiprobeCEService.Stub binder = new IMobiprobeCEService.Stub() {
        @Override
        public void listenValue(String key, final ICallback callback) {
            // The listener wraps the remote callback and turns each value into text with
            // String.valueOf, so a null value arrives as "null".
            values.registerListener(key, new ListenableMap.Listener() {
                @Override
                public void notify(String key, Object value) {
                    try {
                        callback.notify(key, String.valueOf(value));
                    } catch (RemoteException e) {
                        Logger.e(TAG, "Callback gone: " + e);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The dump is loaded first, so values set before the service started are in the map before
        // any change is delivered.
        values.putAll(ListenableAbsPrefs.dump(this));
        ListenableAbsPrefs.listen(this, changeListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no change reaches the service while it is being
        // torn down.
        ListenableAbsPrefs.stopListening(this, changeListener);
        super.onDestroy();
    }
}
