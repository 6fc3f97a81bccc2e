/*
 * Checks that sending an SMS through SMSSender and then reporting it as sent leads to exactly one
 * SMS_OUT event in the local database. Robolectric's SmsManager shadow records the message, and
 * the test fires the sent PendingIntent itself.
 */
package net.gallebex.progprobe.service.testing.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;


import net.gallebex.progprobe.ProbeTestSupport;
import net.gallebex.progprobe.service.db.DbEventLog;
import net.gallebex.progprobe.service.db.LocalDBHelper;
import net.gallebex.protobuff.ProgProbe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSSenderTest {

    @Before
    public void freshDatabase() throws Exception {
        ProbeTestSupport.freshDatabase();
    }

    @Test
    public void sentSmsIsRecordedAsSmsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SMSSender.sendSMS(context, "+34600000000", "hello");

        // The radio reports the message as sent through the PendingIntent the sender gave it.
        PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
        // Sending with RESULT_OK plays the radio's success result; idling the main looper delivers
        // it before the event log is read.
        sent.send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        List<DbEventLog> events = LocalDBHelper.getInstance(context).getEventOfType(ProgProbe.Report.ReportType.SMS_OUT, 3600);
        // Exactly one event is expected, so the send must be logged once; its arg1 must be "1",
        // not the number or the text.
        assertEquals(1, events.size());
        assertEquals("1", events.get(0).getArg1());
    }
}
