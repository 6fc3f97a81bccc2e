/*
 * Checks that a report which cannot be delivered is stored in the local database, and is then
 * delivered with the next report once something listens. The first report goes to a free port that
 * nothing listens on, so the report is stored. A Collector then binds that same port and must
 * receive both reports, after which the pending-report table must be empty.
 */
package net.gallebex.progprobe.compiler.javascript;

import android.content.Context;

import net.gallebex.progprobe.ProbeTestSupport;
import net.gallebex.progprobe.service.db.DbPendingReport;
import net.gallebex.progprobe.service.db.LocalDBHelper;
import net.gallebex.protobuff.ProgProbe;
import net.gallebex.stubs.collector.Collector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    @Before
    public void freshDatabase() throws Exception {
        ProbeTestSupport.freshDatabase();
    }

    @Test
    public void failedReportIsKeptAndSentAfterTheNextOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port;
        // Binding port 0 and closing the socket at once yields a port that is free but unused, so
        // the first send is refused and the Collector can bind the port later.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The stored SCRIPT_BEGIN report is expected below to carry 9, the last argument here, as
        // its execution id.
        Reporter reporter = new Reporter(context, "356938035643809", "127.0.0.1", port, 2000, 5L, 9L);

        // Nobody listens yet: the report is kept.
        reporter.reportOrSave(null, ProgProbe.Report.ReportType.SCRIPT_BEGIN, null);
        assertEquals(1, DbPendingReport.getReportCount(LocalDBHelper.getInstance(context).getWritableDatabase()));

        try (Collector<ProgProbe.Report> collector = new Collector<>(port, ProgProbe.Report.parser())) {
            reporter.reportOrSave("PingInstruction", ProgProbe.Report.ReportType.UNSOLICITED, "{\"success\":true}");
            // Waits up to 5000 ms for two reports; a count of 2 holds only if sending the new
            // report also sends the stored one.
            List<ProgProbe.Report> received = collector.awaitCount(2, 5000);

            // Each report comes on its own connection, so they may arrive in either order.
            assertEquals(2, received.size());
            Map<ProgProbe.Report.ReportType, ProgProbe.Report> byType = new HashMap<>();
            for (ProgProbe.Report report : received) {
                byType.put(report.getType(), report);
            }
            assertEquals("PingInstruction", byType.get(ProgProbe.Report.ReportType.UNSOLICITED).getName());
            assertEquals(9L, byType.get(ProgProbe.Report.ReportType.SCRIPT_BEGIN).getExecutionId());
            assertEquals(0, DbPendingReport.getReportCount(LocalDBHelper.getInstance(context).getWritableDatabase()));
        }
    }
}
