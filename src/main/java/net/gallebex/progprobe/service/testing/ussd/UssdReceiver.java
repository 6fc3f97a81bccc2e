/*
 * Stores the incoming text of a broadcast with action net.gallebex.progprobe.USSD_INTERACTION as a
 * USSD_IN event in the local database, then logs both the incoming and outgoing texts; broadcasts
 * with any other action are ignored.
 */
package net.gallebex.progprobe.service.testing.ussd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.gallebex.progprobe.service.db.DbEventLog;
import net.gallebex.progprobe.service.db.LocalDBHelper;
import net.gallebex.protobuff.ProgProbe;

public class UssdReceiver extends BroadcastReceiver {
    private static String TAG = "UssdReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("net.gallebex.progprobe.USSD_INTERACTION")) {
            LocalDBHelper localDBHelper = LocalDBHelper.getInstance(context);
            DbEventLog eventLog = new DbEventLog();
            eventLog.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000L));
            eventLog.setType(ProgProbe.Report.ReportType.USSD_IN.getNumber());
            // The extra key is "incomming_text" as written; a sender using any other key leaves
            // arg1 set to null.
            eventLog.setArg1(intent.getStringExtra("incomming_text"));
            localDBHelper.insertEvent(eventLog);

            Log.e(TAG, "USSD Entrante: " + intent.getStringExtra("incomming_text"));
            Log.e(TAG, "USSD Saliente: " + intent.getStringExtra("outgoing_text"));
        }

    }
}
