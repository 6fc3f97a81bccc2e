/*
 * Passes log messages to registered listeners and shows short toasts on an activity's UI thread.
 * The listener list is static and shared, and one lock guards every add, remove and log, so
 * listeners are called in registration order while that lock is held.
 */
package net.gallebex.progprobe.utilities;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class GUI {
    private static final Object lock = new Object();
    private static final List<ProgProbeLogListener> listeners = new ArrayList<>();

    public static void addLogListener(ProgProbeLogListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ProgProbeLogListener listener) {
        synchronized (lock) {
            // Removes only the first matching entry, because adding does not check for duplicates.
            listeners.remove(listener);
        }
    }

    public static void log(String message) {
        synchronized (lock) {
            for (ProgProbeLogListener listener : listeners) {
                listener.receiveLog(message);
            }
        }
    }

    public static void toast(Activity activity, String txt){
        // Toast must run on the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new ToastHelper(activity, txt));
    }

    private static class ToastHelper implements Runnable{
        private Activity act;
        private String txt;

        ToastHelper(Activity activity, String txt){
            this.act = activity;
            this.txt = txt;
        }

        public void run(){
            Toast.makeText(act, txt, Toast.LENGTH_SHORT).show();
        }
    }
}
