/*
 * Runs stored tasks through TestRunnerThread against a local Collector and checks the reports it
 * sends. Each test stores one due task whose script reads host as 127.0.0.1. It runs the thread
 * once on the calling thread and waits for a given number of reports. It then checks that each
 * report carries execution id 11 and that the task table is empty afterwards.
 */
package net.gallebex.progprobe.service.testing;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import net.gallebex.progprobe.ProbeTestSupport;
import net.gallebex.progprobe.service.db.DbTask;
import net.gallebex.progprobe.service.db.LocalDBHelper;
import net.gallebex.progprobe.utilities.PhoneInfo;
import net.gallebex.protobuff.ProgProbe;
import net.gallebex.stubs.collector.Collector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestRunnerThreadTest {

    private Application app;
    private SQLiteDatabase db;
    private Collector<ProgProbe.Report> collector;

    @Before
    public void setUp() throws Exception {
        // Clearing the database singleton before anything opens it starts the task table empty, so
        // the count check in runTask sees only this test's task.
        ProbeTestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        ProbeTestSupport.giveImei(app);
        db = LocalDBHelper.getInstance(app).getWritableDatabase();
        // Port 0 lets the Collector take a free port, which getPort() reads back when the runner
        // is built.
        collector = new Collector<>(0, ProgProbe.Report.parser());
    }

    @After
    public void tearDown() throws Exception {
        collector.close();
    }

    /** Stores a due task (no start date) and runs the test runner once; returns what was reported, by type. */
    private Map<ProgProbe.Report.ReportType, ProgProbe.Report> runTask(String script, int timeoutSeconds, int reports) throws Exception {
        // 11 is the execution id that each report is checked against below; the single arg with
        // key host is what the script reads as host.
        DbTask.insert(db, null, null, 1, 11L, 3L, "script", script,
                Collections.singletonList(ProgProbe.TestScript.Arg.newBuilder().setKey("host").setValue("127.0.0.1").build()),
                "task", timeoutSeconds, false);
        // run() is called directly rather than start(), so the task has finished before the
        // reports are awaited.
        new TestRunnerThread(app, app, "127.0.0.1", collector.getPort(), 2000, new PhoneInfo()).run();

        // Waits up to 10000 ms for the expected count; reports of the same type overwrite one
        // another in byType.
        List<ProgProbe.Report> received = collector.awaitCount(reports, 10000);
        Map<ProgProbe.Report.ReportType, ProgProbe.Report> byType = new HashMap<>();
        for (ProgProbe.Report report : received) {
            assertEquals(11L, report.getExecutionId());
            byType.put(report.getType(), report);
        }
        assertEquals(0, DbTask.getTaskCount(db));
        return byType;
    }

    @Test
    public void dueTaskRunsItsScriptAndTheResultsReachTheCollector() throws Exception {
        // Three reports are awaited: the begin report, the ping result as UNSOLICITED, and the end
        // report.
        Map<ProgProbe.Report.ReportType, ProgProbe.Report> reports = runTask(
                "var ping = JSON.parse(PingInstruction(host, 1, 5));\n"
                        + "if (!ping.success) throw 'no answer from ' + host;", 30, 3);

        assertTrue(reports.containsKey(ProgProbe.Report.ReportType.SCRIPT_BEGIN));
        assertTrue(reports.containsKey(ProgProbe.Report.ReportType.SCRIPT_END));
        ProgProbe.Report result = reports.get(ProgProbe.Report.ReportType.UNSOLICITED);
        assertEquals("PingInstruction", result.getName());
        assertEquals(1, new JSONObject(result.getArg(0)).getInt("rcv_packets"));
    }

    @Test
    public void scriptPastItsTimeoutEndsInScriptTimeout() throws Exception {
        // With a timeout of one second the endless loop must be cut off; two reports are awaited,
        // and SCRIPT_END must not be one of them.
        Map<ProgProbe.Report.ReportType, ProgProbe.Report> reports = runTask("while (true) {}", 1, 2);

        assertTrue(reports.containsKey(ProgProbe.Report.ReportType.SCRIPT_TIMEOUT));
        assertFalse(reports.containsKey(ProgProbe.Report.ReportType.SCRIPT_END));
    }
}
