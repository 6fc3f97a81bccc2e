package net.gallebex.progprobe.service.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import net.gallebex.protobuff.ProgProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbPendingReportTest {

    /**
     * A report that could not be sent is kept Java-serialized in the reports table and read back
     * equal, so that it can be resent and then deleted by its row id.
     */
    @Test
    public void keepsAReportAndGivesItBack() {
        // LocalDBHelper, which creates this table in the app, still needs DbTask's TestTask.
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL(DbPendingReport.createTableQuery());

        ProgProbe.Report report = ProgProbe.Report.newBuilder()
                .setExecutionId(4000000000L)
                .setUuid(ProgProbe.ProbeId.newBuilder().setImei("356938035643809"))
                .setTimestamp("1700000000")
                .setType(ProgProbe.Report.ReportType.SCRIPT_CANCELATION)
                .addArg("cancelled by server")
                .build();
        assertEquals(true, DbPendingReport.insertReport(database, report));

        HashMap<Integer, ProgProbe.Report> pending = DbPendingReport.getPendingReports(database, null);
        assertEquals(1, pending.size());
        Integer id = pending.keySet().iterator().next();
        assertEquals(report, pending.get(id));

        DbPendingReport.deleteReport(database, id);
        assertEquals(0, DbPendingReport.getReportCount(database));
        database.close();
    }
}
