/*
 * Stores test tasks received from the server in the task table and chooses which one runs next.
 * synchronize merges a server execution list into the table inside one transaction. getQueuedTasks
 * returns one-time tasks ordered by start date and priority, and puts continuous tasks in front
 * when no one-time task is due. markAsExecuted then deletes a one-time task or restamps a
 * continuous one. Dates arrive in seconds and are stored in milliseconds, and script arguments are
 * stored as a single JSON object string that buildTasksFromCursor parses back into a map.
 * markAsExecuted, getTask and deleteByLocalId are not synchronized; the other data methods are
 * static synchronized on the class.
 */
package net.gallebex.progprobe.service.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Joiner;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.gallebex.progprobe.service.TestTask;
import net.gallebex.protobuff.ProgProbe;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Proxy class representing the task table on local SQLite DB
 */
public abstract class DbTask {

    private static final String TABLE_TASK = "task";
    private static final String ID = "id";
    private static final String STARTDATE = "start_date";
    private static final String VALIDUNTIL = "valid_until";
    private static final String PRIORITY = "priority";
    private static final String EXECUTION_ID = "execution_id";
    private static final String EXECUTION_TIMEOUT = "execution_timeout";
    private static final String SCRIPT_ID = "script_id";
    private static final String SCRIPTNAME = "script_name";
    private static final String SCRIPT_CODE = "program";
    private static final String SCRIPT_PARAMS = "script_params";
    private static final String TASKNAME = "task_name";
    private static final String IS_CONTINUOUS = "is_continuous";

    public static String getTableName() {
        return TABLE_TASK;
    }

    /**
     * The UNIQUE constraint on execution_id is what lets synchronize's insert with CONFLICT_IGNORE
     * skip a duplicate server task. Readers do not depend on this column order, because every
     * query names its columns explicitly.
     */
    public static String createTableQuery() {
        return "CREATE TABLE " + TABLE_TASK + "(" +
                "`" + ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`" + STARTDATE + "` TIMESTAMP DEFAULT NULL, " +
                "`" + VALIDUNTIL + "` TIMESTAMP DEFAULT NULL, " +
                "`" + PRIORITY + "` INTEGER DEFAULT NULL, " +
                "`" + EXECUTION_ID + "` INTEGER UNIQUE, " +
                "`" + EXECUTION_TIMEOUT + "` INTEGER, " +
                "`" + TASKNAME + "` STRING, " +
                "`" + SCRIPT_ID + "` INTEGER, " +
                "`" + SCRIPTNAME + "` STRING, " +
                "`" + SCRIPT_CODE + "` STRING, " +
                "`" + SCRIPT_PARAMS + "` STRING, " +
                "`" + IS_CONTINUOUS + "` INTEGER" +
                ");";
    }

    /**
     * Only the two dates are scaled; for example a startDate of 120 seconds is stored as 120000.
     * The execution timeout is stored as given. A JSON failure while packing the arguments is
     * rethrown as java.sql.SQLException, so callers deal with a single exception type.
     */
    private static ContentValues buildContentValues(Long startDate, Long validUntil, Integer priority,
                                                    Long executionId, Long scriptId, String scriptName,
                                                    String scriptCode, List<ProgProbe.TestScript.Arg> scriptParams,
                                                    String taskName, Integer execuitonTimeout, Boolean isContinuous) throws SQLException {
        /* start date should be saved into local DB in milliseconds, convert from seconds to milliseconds.
         * if start date is null it should be saved into local as NULL.
         */
        ContentValues cv = new ContentValues();

        if (startDate != null) {
            cv.put(STARTDATE, startDate * 1000);
        } else {
            cv.putNull(STARTDATE);
        }

        // same as for start date - convert to milliseconds
        if (validUntil != null) {
            cv.put(VALIDUNTIL, validUntil * 1000);
        } else {
            cv.putNull(VALIDUNTIL);
        }

        if(execuitonTimeout != null) {
            cv.put(EXECUTION_TIMEOUT, execuitonTimeout);
        } else {
            cv.putNull(EXECUTION_TIMEOUT);
        }

        cv.put(PRIORITY, priority);

        cv.put(EXECUTION_ID, executionId);

        cv.put(TASKNAME, taskName);

        cv.put(SCRIPT_ID, scriptId);

        cv.put(SCRIPTNAME, scriptName);

        cv.put(SCRIPT_CODE, scriptCode);

        if (isContinuous != null) {
            cv.put(IS_CONTINUOUS, isContinuous ? 1 : 0);
        } else {
            cv.putNull(IS_CONTINUOUS);
        }

        try {
            cv.put(SCRIPT_PARAMS, packScriptParameters(scriptParams));
        } catch (JSONException e) {
            throw new SQLException("Invallid Script Parameter Value");
        }

        return cv;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails, for
     * example on a duplicate execution_id.
     */
    public static synchronized Long insert(SQLiteDatabase database,
                                           Long startDate, Long validUntil, Integer priority,
                                           Long executionId, Long scriptId, String scriptName,
                                           String scriptCode, List<ProgProbe.TestScript.Arg> scriptParams,
                                           String taskName, Integer executionTimeout, Boolean isContinuous) throws SQLException {
        return database.insert(TABLE_TASK, null,
                buildContentValues(startDate, validUntil, priority, executionId,
                        scriptId, scriptName, scriptCode, scriptParams, taskName, executionTimeout, isContinuous));
    }

    public static synchronized List<TestTask> getQueuedTasks(SQLiteDatabase database, Integer limit) {
        LinkedList<TestTask> testTasks;

        String limitStr = limit == null ? null : limit.toString();
        // One-time tasks are those whose is_continuous is NULL or 0.
        String whereClause = "is_continuous IS NULL OR is_continuous = 0";
        // Rows with no start date come first, because IS NULL DESC sorts the true value 1 ahead.
        // Then come the earliest start dates, and ties go to the lower priority number. The limit
        // applies to this query alone.
        Cursor curs = database.query(false, TABLE_TASK, new String[]{ID, STARTDATE, VALIDUNTIL, PRIORITY, EXECUTION_ID,
                        EXECUTION_TIMEOUT, SCRIPT_ID, SCRIPTNAME, SCRIPT_CODE, SCRIPT_PARAMS, TASKNAME, IS_CONTINUOUS},
                whereClause, null, null, null, STARTDATE + " IS NULL DESC, " + STARTDATE + " ASC, " + PRIORITY + " ASC", limitStr);
        try {
            testTasks = buildTasksFromCursor(curs);
        } finally {
            curs.close();
        }
        if (testTasks == null) {
            // this is an error case
            return testTasks;
        }
        // A first one-time task with a null start date counts as due now, so continuous tasks are
        // not consulted. They are only fetched when there is no one-time task or when the earliest
        // one starts in the future. Both sides of the comparison are milliseconds.
        if (testTasks.isEmpty() || (testTasks.get(0).getStartDate() != null && testTasks.get(0).getStartDate().after(new Timestamp(System.currentTimeMillis())))) {
            /*
             * Continuous tasks handling:
             * If there is no time task in queue
             * or the time task has start date in a future (the oldest time task)
             * Then look for continuous task
             */
            whereClause = IS_CONTINUOUS + " = 1";
            // For continuous tasks, start_date holds the time markAsExecuted last wrote, so with
            // this ordering the task with a null or the oldest start date comes first.
            Cursor innerCurs = database.query(false, TABLE_TASK, new String[]{ID, STARTDATE, VALIDUNTIL, PRIORITY, EXECUTION_ID,
                            EXECUTION_TIMEOUT, SCRIPT_ID, SCRIPTNAME, SCRIPT_CODE, SCRIPT_PARAMS, TASKNAME, IS_CONTINUOUS},
                    whereClause, null, null, null, STARTDATE + " IS NULL DESC, " + STARTDATE + " ASC, " + PRIORITY + " ASC", limitStr);
            try {
                LinkedList<TestTask> continuousTasks = buildTasksFromCursor(innerCurs);
                // Continuous tasks are placed before the one-time tasks. Each query is limited
                // separately, so with a limit of 5 the list can hold up to 10 tasks.
                testTasks.addAll(0, continuousTasks);
            } finally {
                innerCurs.close();
            }
        }

        return testTasks;
    }

    /**
     * Builds TestTasks from all records of the cursor.<br>
     * Records whose script parameters can't be parsed are skipped.
     *
     * @param cursor Cursor containing task records
     * @return list of tasks read from the cursor
     */
    private static LinkedList<TestTask> buildTasksFromCursor(Cursor cursor) {
        LinkedList<TestTask> list = new LinkedList<TestTask>();

        // On an empty cursor, moveToFirst leaves isAfterLast true and the loop does not run.
        // Column indexes 0 to 11 rely on every caller passing the same projection order.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Long id, executionId, scriptId;
            Timestamp startDate, validUntil;
            Integer priority, executionTimeout;
            String scriptName, taskName, scriptCode, scriptParams;
            Boolean isContinuous;

            id = cursor.getLong(0);
            // Stored values are already milliseconds, so they go straight into Timestamp without
            // scaling.
            startDate = cursor.isNull(1) ? null : new Timestamp(cursor.getLong(1));
            validUntil = cursor.isNull(2) ? null : new Timestamp(cursor.getLong(2));
            priority = cursor.isNull(3) ? null : cursor.getInt(3);
            executionId = cursor.isNull(4) ? null : cursor.getLong(4);
            executionTimeout = cursor.isNull(5) ? null : cursor.getInt(5);
            scriptId = cursor.isNull(6) ? null : cursor.getLong(6);
            scriptName = cursor.isNull(7) ? null : cursor.getString(7);
            scriptCode = cursor.isNull(8) ? null : cursor.getString(8);
            scriptParams = cursor.isNull(9) ? null : cursor.getString(9);
            taskName = cursor.isNull(10) ? null : cursor.getString(10);
            // Any non-zero stored value reads as continuous, while NULL stays null and is treated
            // as not continuous by isTaskContinous.
            isContinuous = cursor.isNull(11) ? null : cursor.getInt(11) != 0;

            try {
                // A row whose stored argument text fails to parse is logged and left out, so the
                // returned list can be shorter than the cursor.
                Map<String, String> parameterMap = unpackScriptParamaeters(scriptParams);
                list.add(new TestTask(id, executionId, taskName, startDate, validUntil, priority,
                        scriptName, scriptId, scriptCode, parameterMap, executionTimeout, isContinuous));
            } catch (JSONException e) {
                e.printStackTrace();
                /* Seems like parse to JSON failed
                 * The task is skipped
                 */
                Crashlytics.logException(e);
            }
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * Method removes tasks by their server ID from SQLite.
     *
     * @param database    SQLiteDatabase
     * @param executionId task's server ID
     */
    public static synchronized void deleteByServerId(SQLiteDatabase database, long executionId) {
        // Matches the server's execution_id, not the local primary key that deleteByLocalId uses.
        database.delete(TABLE_TASK, EXECUTION_ID + "=?", new String[]{executionId + ""});
    }

    public static void deleteByLocalId(SQLiteDatabase database, long id) {
        database.delete(TABLE_TASK, ID + "=?", new String[]{id + ""});
    }

    /**
     * The limit string becomes the LIMIT clause, and null means no limit. Rows with a NULL
     * valid_until never match, because NULL < x is not true in SQL.
     */
    public static synchronized List<TestTask> getExpiredTasks(SQLiteDatabase database, String limit) {
        Cursor curs = database.query(false, TABLE_TASK, new String[]{ID, STARTDATE, VALIDUNTIL, PRIORITY, EXECUTION_ID,
                        EXECUTION_TIMEOUT, SCRIPT_ID, SCRIPTNAME, SCRIPT_CODE, SCRIPT_PARAMS, TASKNAME, IS_CONTINUOUS},
                VALIDUNTIL + " < ?", new String[]{(System.currentTimeMillis()) + ""}, null, null, null, limit);
        try {
            return buildTasksFromCursor(curs);

        } finally {
            curs.close();
        }
    }

    public static synchronized void deleteExpiredTasks(SQLiteDatabase database) {
        // Uses the same millisecond cutoff as getExpiredTasks, so tasks with no valid_until are
        // never removed here.
        database.delete(TABLE_TASK, VALIDUNTIL + " < ?", new String[]{(System.currentTimeMillis()) + ""});
    }

    /**
     * Synchronize the local view of available tasks to the executions sent by the server.<br>
     * Received executions are updated or inserted; local tasks that are not in the list are deleted,
     * except one time tasks that are still valid and start within the next minute.
     *
     * @param database      SQLite database instance
     * @param executionList executions sent by the server
     * @throws java.sql.SQLException
     */
    public static synchronized void synchronize(SQLiteDatabase database, List<ProgProbe.Execution> executionList)
            throws SQLException {

        // Collects every server id that must survive the final NOT IN delete.
        Set<Long> executionsToKeep = new HashSet<>();

        // All updates, inserts and the final delete either commit together or are rolled back by
        // endTransaction if anything throws before setTransactionSuccessful.
        database.beginTransaction();

        try {
            for (ProgProbe.Execution execution : executionList) {
                Long longServerId;
                String taskName;
                Integer priority, execuitonTimeout;
                Boolean isContinuous;
                ProgProbe.TestScript testScript;
                List<ProgProbe.TestScript.Arg> scriptParams;
                Long validUntil;
                Long startDate;

                longServerId = execution.getExecutionId();
                taskName = execution.getName();
                priority = execution.getPriority();
                testScript = execution.getTestScript();

                execuitonTimeout = execution.hasExecutionTimeout() ? execution.getExecutionTimeout() : null;
                isContinuous = execution.hasContinuous() ? execution.getContinuous() : null;
                scriptParams = testScript.getArgsList();
                // Values are widened to long here; buildContentValues does the conversion from
                // seconds to milliseconds.
                validUntil = execution.hasValidUntil() ? (long) execution.getValidUntil() : null;
                startDate = execution.hasStartDate() ? (long) execution.getStartDate() : null;

                ContentValues cv = buildContentValues(startDate, validUntil, priority, longServerId,
                        (long) testScript.getId(), testScript.getName(), testScript.getCode(), scriptParams, taskName, execuitonTimeout, isContinuous);

                // Removing the start date from the update keeps the last-execution time that
                // markAsExecuted wrote on an existing continuous row.
                if (execution.hasContinuous() && execution.getContinuous()) {
                    // In case of continuous task, the start date should be ignored.
                    cv.remove(STARTDATE);
                }
                // Rows are matched by server execution id, and zero affected rows means the task
                // is new locally.
                int affected = database.update(TABLE_TASK, cv, EXECUTION_ID + "=?", new String[]{longServerId + ""});
                if (affected == 0) {
                    // Task doesn't exist in local DB and should be inserted to DB
                    if (execution.hasStartDate()) {
                        // server sent date in seconds
                        cv.put(STARTDATE, execution.getStartDate() * 1000L);
                    } else {
                        cv.putNull(STARTDATE);
                    }
                    // If a row with the same execution_id exists anyway, CONFLICT_IGNORE skips the
                    // insert instead of throwing.
                    database.insertWithOnConflict(TABLE_TASK, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                }

                executionsToKeep.add(longServerId);
            }

            // Delete all tasks that don't exist at server, except one time tasks that are still valid and start within the next minute
            String whereClause = "(" + IS_CONTINUOUS + " = 0  OR " + IS_CONTINUOUS + " IS NULL) AND " +
                    VALIDUNTIL + " > ? AND " + STARTDATE + " < (? + 60000)";
            // Example: with now at 1000000 ms, a one-time task is kept if its valid_until is above
            // 1000000 and its start_date is below 1060000. Rows with a NULL valid_until or a NULL
            // start_date do not match, so they are only kept if the server sent them.
            Cursor curs = database.query(false, TABLE_TASK, new String[]{EXECUTION_ID}, whereClause,
                    new String[]{System.currentTimeMillis() + "", System.currentTimeMillis() + ""}, null, null, null, null);
            try {
                while (curs.moveToNext()) {
                    if (!curs.isNull(0)) {
                        executionsToKeep.add(curs.getLong(0));
                    }
                }
            } finally {
                curs.close();
            }
            // The ids {7, 9} become '7','9'. An empty set yields a single '' entry. A row whose
            // execution_id is NULL is never matched by NOT IN, so it stays.
            String jointExecutionIds = "'" + Joiner.on("','").skipNulls().join(executionsToKeep) + "'";
            database.delete(TABLE_TASK, EXECUTION_ID + " NOT IN (" + jointExecutionIds + ")", null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static synchronized long getTaskCount(SQLiteDatabase database) {
        return DatabaseUtils.queryNumEntries(database, TABLE_TASK);
    }

    public static synchronized int deleteAllTasks(SQLiteDatabase database) {
        return database.delete(TABLE_TASK, null, null);
    }

    /**
     * Each argument becomes one JSON member, so a=1 and b=2 pack to {"a":"1","b":"2"}. A repeated
     * key keeps only the last value put.
     */
    private static String packScriptParameters(List<ProgProbe.TestScript.Arg> params) throws JSONException {
        JSONObject jObj = new JSONObject();
        for (ProgProbe.TestScript.Arg param : params) {
            jObj.put(param.getKey(), param.getValue());
        }

        return jObj.toString();
    }

    /**
     * getString returns the string form of each value; packScriptParameters only ever writes
     * string values.
     */
    private static Map<String, String> unpackScriptParamaeters(String jStr) throws JSONException {
        JSONObject input = new JSONObject(jStr);
        Map<String, String> parameters = new HashMap<String, String>();

        Iterator<String> keyIter = input.keys();

        while (keyIter.hasNext()) {
            String key = keyIter.next();
            String value = input.getString(key);

            parameters.put(key, value);
        }

        return parameters;
    }

    /**
     * Mark the task as "already executed". Time schedule tasks are deleted from the local table,
     * in case of continuous task it will just update the start time.
     *
     * @param taskId numeric value of the local task id (primary key in task table)
     */
    public static void markAsExecuted(SQLiteDatabase database, long taskId) {
        // The row is read first to learn whether it is continuous, and an unknown id does nothing.
        TestTask task = getTask(database, taskId);
        if (task != null) {
            if (isTaskContinous(task)) {
                /* Running set the last execution time as start date */
                ContentValues cv = new ContentValues();
                // Stamping the current time in milliseconds moves this continuous task behind
                // continuous tasks with older or null start dates in getQueuedTasks.
                cv.put(STARTDATE, System.currentTimeMillis());
                database.update(TABLE_TASK, cv, ID + " = ?", new String[]{task.getId() + ""});
            } else {
                deleteByLocalId(database, taskId);
            }
        }
    }

    private static boolean isTaskContinous(TestTask task) {
        /* A null value means the task is not continuous */
        return task.isContinuous() != null ? task.isContinuous() : false;
    }

    public static TestTask getTask(SQLiteDatabase database, long taskId) {
        // The primary key already makes the match unique, and LIMIT 1 caps the read.
        Cursor curs = database.query(false, TABLE_TASK, new String[]{ID, STARTDATE, VALIDUNTIL, PRIORITY, EXECUTION_ID,
                        EXECUTION_TIMEOUT, SCRIPT_ID, SCRIPTNAME, SCRIPT_CODE, SCRIPT_PARAMS, TASKNAME, IS_CONTINUOUS},
                ID + " = ?", new String[]{taskId + ""}, null, null, null, "1");
        try {
            if (curs.getCount() > 0) {
                return buildTasksFromCursor(curs).get(0);
            }
        } finally {
            curs.close();
        }
        return null;
    }
}
