/*
 * Turns each broadcast it receives into a start or stop call on the listener given at
 * construction. The choice depends on the active network at that moment.
 */
package net.gallebex.mobip.thecoverageproject.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.gallebex.mobip.thecoverageproject.listener.OnNetworkChange;

/**
 * NetworkChangeReceiver tells its listener when the internet connection comes and goes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private OnNetworkChange onNetworkChange;

    public NetworkChangeReceiver(OnNetworkChange onNetworkChange) {
        this.onNetworkChange = onNetworkChange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not read, so the call depends only on the connectivity state at
        // the time of the broadcast.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, the result is null and counts as stopped.
        if (networkInfo != null && networkInfo.isConnected()) {
            onNetworkChange.onNetworkStart();
        } else {
            onNetworkChange.onNetworkStop();
        }
    }
}
