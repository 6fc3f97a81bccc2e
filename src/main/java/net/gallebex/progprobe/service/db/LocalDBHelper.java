/*
 * Opens the app's local SQLite database through SQLiteOpenHelper. On first open it creates the
 * events, reports and task tables, and on upgrade it drops and recreates all three. The events
 * table is handled by this class directly, while callers pass an SQLiteDatabase to DbPendingReport
 * and DbTask for the other two tables. Event methods fetch the database on every call and are
 * synchronized on the shared instance returned by getInstance. Event timestamps are compared as
 * epoch seconds.
 */
package net.gallebex.progprobe.service.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.gallebex.protobuff.ProgProbe;

public class LocalDBHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 9;
    // If you change this, you need to do something to make sure that
    // the existing DB is upgraded as well.
    private static final String DATABASE_NAME = "IqProgProbeDb";
    public static final String TABLE_EVENTS = "events";
    /**
     * Holds the one helper handed out by getInstance.
     */
    private static LocalDBHelper instance;

    private LocalDBHelper(Context baseContext) {
        super(baseContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static LocalDBHelper getInstance(Context baseContext) {
        if (instance == null) {
            instance = new LocalDBHelper(baseContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String[] EVENTS_COLUMNS = {DbEventLog.KEY_TIMESTAMP, DbEventLog.KEY_TYPE,
                DbEventLog.KEY_ARG1, DbEventLog.KEY_ARG2};
        String[] EVENTS_COLUMNS_TYPE = {DbEventLog.KEY_TIMESTAMP_TYPE, DbEventLog.KEY_TYPE_TYPE,
                DbEventLog.KEY_ARG1_TYPE, DbEventLog.KEY_ARG2_TYPE};

        StringBuilder str = new StringBuilder();
        // Builds CREATE TABLE events ( _id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT, type
        // INTEGER, arg1 TEXT, arg2 TEXT); so the two arrays above must stay the same length and in
        // matching order.
        str.append("CREATE TABLE " + TABLE_EVENTS + " ( "
                + DbEventLog.KEY_ID + " " + DbEventLog.KEY_ID_TYPE + " PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < EVENTS_COLUMNS.length; i++) {
            str.append(", " + EVENTS_COLUMNS[i] + " " + EVENTS_COLUMNS_TYPE[i]);
        }
        str.append(");");
        db.execSQL(str.toString());
        str.setLength(0);

        // SQLiteOpenHelper runs onCreate inside a transaction, so the three tables are created
        // together.
        db.execSQL(DbPendingReport.createTableQuery());

        db.execSQL(DbTask.createTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This database is only a cache for online data, so its upgrade policy is
        // to simply to discard the data without raising an error.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + DbPendingReport.getTableName());
        db.execSQL("DROP TABLE IF EXISTS " + DbTask.getTableName());
        // Recreating through onCreate gives an upgraded database the same schema as a fresh
        // install.
        onCreate(db);
    }

    public synchronized void insertEvent(DbEventLog event) {
        // The first call to getWritableDatabase can open, create or upgrade the database, which
        // triggers onCreate or onUpgrade.
        final SQLiteDatabase db = this.getWritableDatabase();

        db.insert(TABLE_EVENTS, null, event.getContentValues());
    }

    public synchronized void deleteEvent(int id) {
        final SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_EVENTS, DbEventLog.KEY_ID + "=?", new String[]{String.valueOf(id)});
    }

    public synchronized ArrayList<DbEventLog> getEventOfType(ProgProbe.Report.ReportType type, int since) {
        ArrayList<DbEventLog> events;
        final SQLiteDatabase db = getReadableDatabase();
        String[] cols = {DbEventLog.KEY_ID, DbEventLog.KEY_TIMESTAMP, DbEventLog.KEY_TYPE,
                DbEventLog.KEY_ARG1, DbEventLog.KEY_ARG2};

        // Selects events whose type equals the enum number and whose timestamp is after now minus
        // since, in seconds. For example, now at 1000 s with since 300 selects timestamps after
        // 700, oldest first.
        Cursor cr = db.query(false, TABLE_EVENTS, cols,
                DbEventLog.KEY_TYPE + "=? AND " + DbEventLog.KEY_TIMESTAMP + ">?",
                new String[]{String.valueOf(type.getNumber()), String.valueOf(System.currentTimeMillis() / 1000L - since)},
                null, null, DbEventLog.KEY_TIMESTAMP + " ASC", null);
        try {
            events = new ArrayList<DbEventLog>();
            if (cr.moveToFirst()) {
                do {
                    final DbEventLog event = new DbEventLog();

                    event.setId(cr.getInt(0));
                    event.setTimestamp(cr.getString(1));
                    event.setType(cr.getInt(2));
                    event.setArg1(cr.getString(3));
                    event.setArg2(cr.getString(4));

                    events.add(event);

                } while (cr.moveToNext());
            }
        } finally {
            cr.close();
        }
        return events;
    }

    public synchronized void deleteOldEvents(long time, TimeUnit unit) {
        final SQLiteDatabase db = this.getWritableDatabase();
        // Converts the window to seconds; for example 2 HOURS gives 7200, so events at or before
        // now minus 7200 seconds are deleted.
        long since = System.currentTimeMillis() / 1000 - unit.toSeconds(time);

        db.delete(TABLE_EVENTS, DbEventLog.KEY_TIMESTAMP + "<=?", new String[]{String.valueOf(since)});
    }

    public synchronized long getEventCount() {
        final SQLiteDatabase db = this.getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, TABLE_EVENTS);
    }
}
