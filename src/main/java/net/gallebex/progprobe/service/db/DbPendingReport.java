/*
 * Queues protobuf Reports in the reports table as Java-serialized byte blobs. insertReport
 * serializes a Report through getContentValues. getPendingReports reads the rows back into a map
 * keyed by row id, and deleteReport removes a row by that same id. Each method that touches the
 * database is static synchronized on the class, so calls on this table from different threads run
 * one at a time.
 */
package net.gallebex.progprobe.service.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import net.gallebex.protobuff.ProgProbe;

/*
 * Proxy class representing the reports table on local SQLite DB
 */
public abstract class DbPendingReport {

    public static final String TABLE_REPORTS = "reports";
    private static final String ID = "_id";
    private static final String BLOB = "BLOB";

    public static String getTableName() {
        return TABLE_REPORTS;
    }

    public static String createTableQuery() {
        return "CREATE TABLE " + TABLE_REPORTS + " (" +
                "`" + ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`" + BLOB + "` BLOB" +
                ");";
    }

    /**
     * True only means serialization succeeded. The row id returned by insert is not examined.
     */
    public static synchronized boolean insertReport(SQLiteDatabase database, ProgProbe.Report report) {
        ContentValues cv;
        try {
            cv = getContentValues(report);
        } catch (IOException e) {
            Crashlytics.logException(e);
            return false;
        }
        database.insert(TABLE_REPORTS, null, cv);
        return true;
    }


    public static synchronized HashMap<Integer, ProgProbe.Report> getPendingReports(SQLiteDatabase database, Long limit) {
        HashMap<Integer, ProgProbe.Report> map;
        String[] cols = {ID, BLOB};
        // A null limit adds no LIMIT clause, so every row is read. With no ORDER BY, the row order
        // is left to SQLite.
        Cursor cr = database.query(false, TABLE_REPORTS, cols, null, null, null, null, null, limit == null ? null : limit.toString());
        try {
            map = new HashMap<>();
            if (cr.moveToFirst()) {
                do {
                    int id = cr.getInt(0);
                    byte[] reportBlob = cr.getBlob(1);
                    ByteArrayInputStream bais = new ByteArrayInputStream(reportBlob);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // The cast assumes the blob was written by getContentValues, which serializes
                    // a ProgProbe.Report with ObjectOutputStream.
                    ProgProbe.Report report = (ProgProbe.Report) ois.readObject();
                    map.put(id, report);
                    ois.close();
                    bais.close();
                } while (cr.moveToNext());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // A single unreadable row makes the whole call return null instead of a partial map,
            // so callers must handle null. The cursor is still closed in finally.
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        } finally {
            cr.close();
        }
        return map;
    }

    public static synchronized long getReportCount(SQLiteDatabase database) {
        return DatabaseUtils.queryNumEntries(database, TABLE_REPORTS);
    }

    public static synchronized void deleteReport(SQLiteDatabase database, int id) {
        database.delete(TABLE_REPORTS, ID + "=?", new String[]{String.valueOf(id)});
    }

    private static ContentValues getContentValues(ProgProbe.Report report) throws IOException {
        ContentValues values = new ContentValues();

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(byteStream);
        oos.writeObject(report);
        // Closing the object stream flushes its buffered bytes into byteStream, so toByteArray
        // must run after this close or the blob could be incomplete.
        oos.close();
        byteStream.close();
        byte[] serialization = byteStream.toByteArray();

        values.put(BLOB, serialization);

        return values;
    }
}
