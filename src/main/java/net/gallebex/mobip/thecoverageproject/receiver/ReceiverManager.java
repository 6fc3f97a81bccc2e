/*
 * Keeps one process-wide instance, created on the first init call, that records which receivers it
 * has registered with the local broadcast manager.
 */
package net.gallebex.mobip.thecoverageproject.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers receivers on the app's LocalBroadcastManager (where NotificationService sends its
 * results) and remembers them, so a receiver is registered once and only a registered one is
 * removed.
 */
public class ReceiverManager {

    private static ReceiverManager receiverManager;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private LocalBroadcastManager broadcastManager;

    private ReceiverManager(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static synchronized ReceiverManager init(Context context) {
        // Later calls return the first instance and ignore the context they pass.
        if (receiverManager == null) {
            receiverManager = new ReceiverManager(context);
        }
        return receiverManager;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Duplicates are found by equality. A second call for the same receiver is ignored, even
        // with a different filter, and null is ignored too.
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
            broadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // remove returns false for an unknown receiver, so unregistering twice, or a receiver
        // never registered, does nothing.
        if (receivers.remove(receiver)) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }
}
