/*
 * Sends a text message through the default SmsManager and records the outcome in the local event
 * log. sendSMS attaches a broadcast PendingIntent for RESULT_INTENT as the sent-status callback.
 * ResultBroadcast, when registered for that action, turns the result code into an SMS_OUT event
 * whose first argument is "1" for success or "0" for any other result.
 */
package net.gallebex.progprobe.service.testing.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import net.gallebex.progprobe.service.db.DbEventLog;
import net.gallebex.progprobe.service.db.LocalDBHelper;
import net.gallebex.protobuff.ProgProbe;

/**
 *
 * Sends out SMSs
 *
 */
@Deprecated
public class SMSSender {
    /**
     * Action of the sent-status broadcast; ResultBroadcast only receives it if it is registered
     * for exactly this action string.
     */
    public static final String RESULT_INTENT = "net.gallebex.progprobe.SMS_OUT_INTENT";

    /**
     * Sends a SMS to @destNumber with the content @text
     *
     * @param context
     * @param destNumber
     * @param text
     */
    public static void sendSMS(Context context, String destNumber, String text) {
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(RESULT_INTENT), 0);
        SmsManager sms = SmsManager.getDefault();

        // No delivery intent is passed, so only the sent stage is reported, never whether the
        // recipient received the message.
        sms.sendTextMessage(destNumber, null, text, pi, null);
    }

    /**
     * When messages are processed out (succeed or not) notification goes to this broadcast
     * receiver
     */
    public static class ResultBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent _intent) {
            // Any code other than RESULT_OK, such as a radio-off or no-service error, is logged as
            // a failure with arg1 "0".
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // Message Sent OK
                    DbEventLog dbEvent = new DbEventLog();
                    dbEvent.setType(ProgProbe.Report.ReportType.SMS_OUT.getNumber());
                    // Timestamp is whole seconds since the epoch as a string, truncated: 1234567
                    // ms becomes "1234".
                    dbEvent.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
                    dbEvent.setArg1("1");
                    LocalDBHelper localDBHelper = LocalDBHelper.getInstance(context);
                    localDBHelper.insertEvent(dbEvent);
                    break;
                default:
                    DbEventLog dbEventLog = new DbEventLog();
                    dbEventLog.setType(ProgProbe.Report.ReportType.SMS_OUT.getNumber());
                    dbEventLog.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
                    dbEventLog.setArg1("0");
                    LocalDBHelper db = LocalDBHelper.getInstance(context);
                    db.insertEvent(dbEventLog);
                    break;
            }
        }
    }

}
