/*
 * Checks how TaskRetriever stores the tasks in heartbeat responses and carries out a DELETE_TASK
 * command. Each heartbeat starts a TaskServer on a free port that answers with a prepared
 * response, runs the retriever once, and checks that exactly one heartbeat arrived. The first
 * response serves two tasks. The second lists only task 2 and orders task 1 deleted, which leaves
 * one task and a pending SCRIPT_CANCELATION report.
 */
package net.gallebex.progprobe.service.update.task;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import net.gallebex.progprobe.ProbeTestSupport;
import net.gallebex.progprobe.service.db.DbPendingReport;
import net.gallebex.progprobe.service.db.DbTask;
import net.gallebex.progprobe.service.db.LocalDBHelper;
import net.gallebex.protobuff.ProgProbe;
import net.gallebex.stubs.taskserver.TaskServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TaskRetrieverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ProbeTestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        ProbeTestSupport.giveImei(app);
    }

    private static ProgProbe.Execution execution(long id, long startDate) {
        // Dates are Unix seconds cast to int; each task stays valid for one hour from now.
        long now = System.currentTimeMillis() / 1000;
        return ProgProbe.Execution.newBuilder().setExecutionId(id).setName("task " + id).setPriority(1)
                .setStartDate((int) startDate).setValidUntil((int) (now + 3600))
                .setTestScript(ProgProbe.TestScript.newBuilder().setId(7).setName("wifi").setCode("WifiStatusInstruction();"))
                .build();
    }

    private void heartbeat(ProgProbe.HeartbeatResponse response) throws Exception {
        // Closing the server at the end of the block frees its port before the next heartbeat
        // starts another.
        try (TaskServer server = new TaskServer(0, ProgProbe.Heartbeat.parser(), response)) {
            new TaskRetriever(app, new TaskClient("127.0.0.1", server.getPort(), 2000)).run();
            assertEquals(1, server.getHeartbeats().size());
        }
    }

    @Test
    public void heartbeatStoresTheTasksServedAndDeleteTaskRemovesOne() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        SQLiteDatabase db = LocalDBHelper.getInstance(app).getWritableDatabase();

        // Task 1 started 10 s ago and task 2 starts in an hour; both are stored.
        heartbeat(ProgProbe.HeartbeatResponse.newBuilder().setRegistered(true)
                .setExecutionList(ProgProbe.ExecutionList.newBuilder()
                        .addExecution(execution(1, now - 10)).addExecution(execution(2, now + 3600)))
                .build());
        assertEquals(2, DbTask.getTaskCount(db));

        // Task 1 is due and still valid, so only the command removes it; its cancellation is kept
        // for the report collector.
        heartbeat(ProgProbe.HeartbeatResponse.newBuilder().setRegistered(true)
                .addCommand(ProgProbe.ProbeCommand.newBuilder().setCommand(ProgProbe.ProbeCommand.Command.DELETE_TASK).addArg("1"))
                .setExecutionList(ProgProbe.ExecutionList.newBuilder().addExecution(execution(2, now + 3600)))
                .build());
        assertEquals(1, DbTask.getTaskCount(db));
        // The remaining row must be task 2, read back by its server task id.
        assertEquals(2L, (long) DbTask.getQueuedTasks(db, 10).get(0).getServerTaskId());
        assertEquals(ProgProbe.Report.ReportType.SCRIPT_CANCELATION,
                DbPendingReport.getPendingReports(db, null).values().iterator().next().getType());
    }
}
