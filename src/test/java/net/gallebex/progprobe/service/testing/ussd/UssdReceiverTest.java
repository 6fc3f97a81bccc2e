/*
 * Checks that a USSD_INTERACTION broadcast leads to one USSD_IN event whose first argument is the
 * incoming text. The database singleton is cleared first, so the single event found belongs to
 * this test.
 */
package net.gallebex.progprobe.service.testing.ussd;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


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
public class UssdReceiverTest {

    @Before
    public void freshDatabase() throws Exception {
        ProbeTestSupport.freshDatabase();
    }

    @Test
    public void ussdInteractionIsRecordedAsUssdIn() {
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast reaches the receiver that the manifest declares.
        context.sendBroadcast(new Intent("net.gallebex.progprobe.USSD_INTERACTION")
                .putExtra("incomming_text", "Balance: 5 EUR").putExtra("outgoing_text", "*111#"));
        // Robolectric delivers the broadcast only when the main looper is idled, so the event
        // exists only after this call.
        shadowOf(Looper.getMainLooper()).idle();

        List<DbEventLog> events = LocalDBHelper.getInstance(context).getEventOfType(ProgProbe.Report.ReportType.USSD_IN, 3600);
        assertEquals(1, events.size());
        assertEquals("Balance: 5 EUR", events.get(0).getArg1());
    }
}
