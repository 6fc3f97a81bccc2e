/*
 * Runs queued test scripts one task per call, and never more than one runner at a time across all
 * instances, because they share a static one-permit semaphore. run takes the permit without
 * waiting, and runTasks then handles the task. runTasks reports and deletes expired tasks, picks
 * the head of the queued list if it is due, and tells every attached listener about pending and
 * current tasks. It then executes the script through Interpreter while a shared timer sends
 * context data every ten seconds. Begin, end, timeout and error reports all go through a Reporter
 * built for that task.
 */
package net.gallebex.progprobe.service.testing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Throwables;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.gallebex.mobip.mobiplib.SendInfoTask;
import net.gallebex.progprobe.compiler.javascript.Interpreter;
import net.gallebex.progprobe.compiler.javascript.Reporter;
import net.gallebex.progprobe.service.TestTask;
import net.gallebex.progprobe.service.db.DbTask;
import net.gallebex.progprobe.service.db.LocalDBHelper;
import net.gallebex.progprobe.utilities.GUI;
import net.gallebex.progprobe.utilities.PhoneInfo;
import net.gallebex.protobuff.ProgProbe;

public class TestRunnerThread implements Runnable {

    /**
     * Shared by all runners; its thread runs the context-data task scheduled during each
     * execution.
     */
    private static Timer timer = new Timer();
    /**
     * While a runner holds the single permit, running() returns true and other runners skip their
     * work.
     */
    private static Semaphore semaphore = new Semaphore(1);
    private static List<TaskExecutorListener> executionListeners = new ArrayList<>();
    /**
     * Guards executionListeners for attach, detach and every notification loop, so listener
     * callbacks run while this lock is held.
     */
    private static final Object executionListenerLock = new Object();

    private String host;
    private int port, timeout;
    private PhoneInfo phoneInfo;
    private Context appContext, activityContext;

    public TestRunnerThread(Context appContext, Context activityContext, String host, int port, int timeout, PhoneInfo phoneInfo) {
        this.appContext = appContext;
        this.activityContext = activityContext;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.phoneInfo = phoneInfo;
    }

    public static void attachListener(TaskExecutorListener listener) {
        synchronized (executionListenerLock) {
            executionListeners.add(listener);
        }
    }

    public static void detachListener(TaskExecutorListener listener) {
        synchronized (executionListenerLock) {
            executionListeners.remove(listener);
        }
    }

    private static final String CRASHLYTICS_TASK_KEY = "Current Test";

    private void notifyCurrentTask(TestTask task) {
        synchronized (executionListenerLock) {
            for (TaskExecutorListener executionListener : executionListeners) {
                executionListener.notifyCurrentTask(task);
            }
        }
    }

    private void notifyPendingTasks(List<TestTask> tasks) {
        synchronized (executionListenerLock) {
            for (TaskExecutorListener executionListener : executionListeners) {
                executionListener.notifyPendingTasks(tasks);
            }
        }
    }

    private void notifyRunninTests(boolean running) {
        synchronized (executionListenerLock) {
            for (TaskExecutorListener executionListener : executionListeners) {
                executionListener.runningTest(running);
            }
        }
    }

    /**
     * True exactly while some runner is between tryAcquire and release in run.
     */
    public static boolean running() {
        return semaphore.availablePermits() == 0;
    }

    @Override
    public void run() {

        // tryAcquire does not wait: if another runner holds the permit, this call only logs and
        // returns.
        if (semaphore.tryAcquire()) {
            try {
                runTasks();
                // Prunes events older than three days after each run, even when no task was due;
                // the finally still releases the permit if either step throws.
                LocalDBHelper.getInstance(appContext).deleteOldEvents(3L, TimeUnit.DAYS);
            } finally {
                semaphore.release();
            }
        } else {
            GUI.log("Program Execution is Working...");
        }

    }

    private void runTasks() {
        Long execution_id = 0L;
        TestTask task = null;


        String id = PhoneInfo.getImei(appContext);
        SQLiteDatabase db = LocalDBHelper.getInstance(appContext).getWritableDatabase();

        // Without the IMEI used as the device id, nothing is reported or run, not even the
        // expired-task cleanup.
        if (id == null) {
            GUI.log("Self Id could not be retrieved. Tests will not run");
        } else {
            // Each expired task is reported as SCRIPT_EXPIRED and then deleted by its server id
            // before a new task is chosen.
            for (TestTask expiredTask : DbTask.getExpiredTasks(db, "100")) {
                GUI.log("Deleting task " + expiredTask.getServerTaskId());
                Reporter reporter = new Reporter(appContext, id, host, port, timeout, expiredTask.getScriptId(), expiredTask.getServerTaskId());
                reporter.reportOrSave(null, ProgProbe.Report.ReportType.SCRIPT_EXPIRED, null);
                DbTask.deleteByServerId(db, expiredTask.getServerTaskId());
            }

            List<TestTask> allTasks = DbTask.getQueuedTasks(db, 100);

            // Only the head of the list is considered. If its start date is null or already past,
            // it is taken and removed from the pending list. Otherwise nothing runs this time,
            // even if later tasks are due; for example, a head starting at 10:05 when it is 10:00
            // leaves task null.
            if (allTasks != null && !allTasks.isEmpty()) {
                TestTask nextTask = allTasks.get(0);
                if (nextTask.getStartDate() == null || (nextTask.getStartDate().before(new Timestamp(System.currentTimeMillis())))) {
                    task = nextTask;
                    allTasks.remove(0);
                }
            }

            // Listeners get the remaining list, which may be null, and the chosen task, or null
            // when none is due.
            notifyPendingTasks(allTasks);
            notifyCurrentTask(task);

            if (task != null) {
                execution_id = task.getServerTaskId();
                Thread.currentThread().setName("Task(" + execution_id + ")ExecutionThread");
                // The task is marked in the database before its script starts, whatever way the
                // execution later ends.
                DbTask.markAsExecuted(db, task.getId());


                String script = task.getScriptCode();

                try {
                    notifyRunninTests(true);

                    Long scriptId = task.getScriptId();
                    Long executionId = task.getServerTaskId();
                    Map<String, String> params = task.getParams();

                    Reporter reporter = new Reporter(appContext, id, this.host, this.port, this.timeout, scriptId, executionId);

                    // Wraps SendInfoTask so the shared timer can repeat it while the script runs.
                    TimerTask contextDataTask = new TimerTask() {

                        @Override
                        public void run() {
                            (new SendInfoTask(appContext, 1)).run();
                        }
                    };

                    try {
                        // Any exception from this SCRIPT_BEGIN report skips execution and falls
                        // through to the generic catch below.
                        reporter.reportOrSave(null, ProgProbe.Report.ReportType.SCRIPT_BEGIN, null);
                        try {
                            // First run is immediate, then every 10 * 1000 ms, which is ten
                            // seconds.
                            timer.schedule(contextDataTask, 0, 10 * 1000);
                            // Crash reports made during execution carry the task and script names
                            // and ids; the finally resets the key to "none".
                            Crashlytics.setString(CRASHLYTICS_TASK_KEY, "Task: " + task.getServerTaskName() + "(" + task.getServerTaskId() + ")" + " - Script:" + task.getScriptName() + "(" + task.getScriptId() + ")");
                            Interpreter.execute(appContext, activityContext, params, script, reporter, phoneInfo, task.getExecutionTimeout(), task);
                        } finally {
                            Crashlytics.setString(CRASHLYTICS_TASK_KEY, "none");
                            contextDataTask.cancel();
                        }
                        // SCRIPT_END is sent only when execute returns normally; otherwise exactly
                        // one catch below reports instead.
                        reporter.reportOrSave(null, ProgProbe.Report.ReportType.SCRIPT_END, null);
                    } catch (Interpreter.ScriptTimeoutException e) {
                        GUI.log("Script finished due to timeout");
                        reporter.reportOrSave(null, ProgProbe.Report.ReportType.SCRIPT_TIMEOUT, e.getMessage());
                    } catch (Interpreter.ScriptException | Interpreter.EngineException e) {
                        e.printStackTrace();
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        reporter.reportOrSave(null, ProgProbe.Report.ReportType.SCRIPT_ERROR, Throwables.getStackTraceAsString(e));
                    } catch (Exception e) {
                        GUI.log("Fatal error while executing script: " + e.getMessage());
                        reporter.reportOrSave(null, ProgProbe.Report.ReportType.SCRIPT_ERROR, e.getMessage());
                    }

                } finally {
                    // Listeners are always told that execution stopped and no task is current,
                    // even if a report inside a catch throws.
                    notifyRunninTests(false);
                    notifyCurrentTask(null);
                }
            }
        }
    }
}
