/*
 * Builds a protobuf Report from a task's name, type, value and optional location and session. Each
 * report carries this probe's IMEI, the current time and the script and execution ids fixed at
 * construction. It then tries to send the report through ReportSender and blocks until that send
 * ends. After a successful send it drains up to 100 kept reports from the local database. After a
 * failed send it stores the built report there, so kept reports leave only when some later report
 * gets through.
 */
package net.gallebex.progprobe.compiler.javascript;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import net.gallebex.progprobe.service.db.DbPendingReport;
import net.gallebex.progprobe.service.db.LocalDBHelper;
import net.gallebex.progprobe.service.update.report.ReportSender;
import net.gallebex.progprobe.utilities.GUI;
import net.gallebex.protobuff.ProgProbe;

/**
 * Sends a task's reports to the report collector. A report that can't be sent is kept in the
 * pending reports table; kept reports go out after the next report that is sent.
 */
public class Reporter {

    /**
     * Cap on how many kept reports one successful send reads back; any beyond it wait for later
     * successes.
     */
    private static final long PENDING_BATCH = 100L;

    private final Context context;
    private final String imei;
    private final String host;
    private final int port;
    private final int timeout;
    /**
     * Boxed so that null means absent; a null id leaves the matching report field unset.
     */
    private final Long scriptId;
    private final Long executionId;

    public Reporter(Context context, String imei, String host, int port, int timeout, Long scriptId, Long executionId) {
        this.context = context;
        this.imei = imei;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.scriptId = scriptId;
        this.executionId = executionId;
    }

    /**
     * Same as the full form with no location and no session id.
     */
    public void reportOrSave(String name, ProgProbe.Report.ReportType type, String value) {
        reportOrSave(name, type, value, null, null);
    }

    public void reportOrSave(String name, ProgProbe.Report.ReportType type, String value, Location location, String sessionId) {
        ProgProbe.Report.Builder report = ProgProbe.Report.newBuilder();
        report.setUuid(ProgProbe.ProbeId.newBuilder().setImei(imei));
        // Epoch milliseconds as a decimal string, taken when the report is built, not when it is
        // delivered.
        report.setTimestamp("" + System.currentTimeMillis());
        report.setType(type);
        if (executionId != null) {
            report.setExecutionId(executionId);
        }
        if (scriptId != null) {
            report.setScriptId(scriptId);
        }
        if (name != null) {
            report.setName(name);
        }
        if (value != null) {
            report.addArg(value);
        }
        if (location != null) {
            ProgProbe.Location.Builder loc = ProgProbe.Location.newBuilder();
            loc.setLatitude(location.getLatitude());
            loc.setLongitude(location.getLongitude());
            // Milliseconds to whole seconds by integer division, e.g. 5,999 ms becomes 5.
            loc.setFixationTime((int) (location.getTime() / 1000));
            // Accuracy is copied only when the fix has one; otherwise the field stays unset.
            if (location.hasAccuracy()) {
                loc.setAccuracy(location.getAccuracy());
            }
            report.setLocation(loc);
        }
        if (sessionId != null) {
            report.setSessionId(sessionId);
        }

        // Opened before sending because both branches write to the database.
        SQLiteDatabase db = LocalDBHelper.getInstance(context).getWritableDatabase();
        if (send(report.build())) {
            sendPending(db);
        } else {
            GUI.log("Report " + type + " kept to be sent later");
            // Nothing changed on the builder since the send attempt, so the kept report keeps the
            // original timestamp.
            DbPendingReport.insertReport(db, report.build());
        }
    }

    /**
     * Sends the kept reports, deleting each one that went out; stops at the first failure.
     */
    private void sendPending(SQLiteDatabase db) {
        // Keys are the row ids that deleteReport needs; on a null result nothing is sent.
        HashMap<Integer, ProgProbe.Report> pending = DbPendingReport.getPendingReports(db, PENDING_BATCH);
        if (pending == null) {
            return;
        }
        for (Map.Entry<Integer, ProgProbe.Report> entry : pending.entrySet()) {
            // Stopping at the first failure leaves that row and all rows not yet reached for the
            // next successful send.
            if (!send(entry.getValue())) {
                return;
            }
            // A row is removed only after its send returned true.
            DbPendingReport.deleteReport(db, entry.getKey());
        }
    }

    private boolean send(ProgProbe.Report report) {
        try {
            // Waits on submit's result; any exception thrown while submitting or waiting counts as
            // a failed send.
            ReportSender.submit(host, port, timeout, report).get();
            return true;
        } catch (Exception e) {
            GUI.log("Failed to Send Report: " + e.getMessage());
            return false;
        }
    }
}
