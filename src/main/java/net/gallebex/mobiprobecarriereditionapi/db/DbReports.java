/*
 * Keeps report objects as Java-serialised bytes in a table whose rows get auto-increment ids.
 * insertReport serialises one report into a row. getPendingReports reads rows back, up to an
 * optional limit, into a map keyed by row id. deleteReport removes one row by that id. The
 * database handle comes from the caller, and the methods are synchronised on the class, so these
 * calls never overlap one another.
 */
package net.gallebex.mobiprobecarriereditionapi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import net.gallebex.mobiprobecarriereditionapi.protobuff.MobiprobeCE;

public class DbReports {

    public static final String TABLE_REPORTS = "reports";
    private static final String BLOB = "BLOB";
    private static final String ID = "_id";

    public static String createTableQuery() {
        // The column is both named and typed BLOB; the backquotes make SQLite read the first as a
        // name.
        return "CREATE TABLE " + getTableName() + " ("
                + "`" + ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "`" + BLOB + "` " + "BLOB);";
    }

    public static String getTableName() {
        return TABLE_REPORTS;
    }

    /**
     * Returns false only when serialisation throws; otherwise the row is handed to insert and true
     * is returned.
     */
    public static synchronized boolean insertReport(final SQLiteDatabase dB, MobiprobeCE.NetworkStateData report) {
        ContentValues values ;
        try {
            values = getContentValues(report);
        } catch (IOException e) {
            return false;
        }

        dB.insert(DbReports.getTableName(), null, values);
        return true;
    }


    public static synchronized HashMap<Integer, MobiprobeCE.NetworkStateData> getPendingReports(final SQLiteDatabase dB, final Long rowsLimit) {
        final String[] columns = new String[] {
                ID,
                BLOB
        };

        // A null limit leaves out LIMIT and reads every row, while 50 reads at most 50. With no
        // ORDER BY, SQLite does not fix which rows come back.
        Cursor mCursor = dB.query(false, DbReports.getTableName(), columns, null, null, null, null, null, rowsLimit == null ? null : rowsLimit.toString());

        try {
            final HashMap<Integer, MobiprobeCE.NetworkStateData> reports = new HashMap<>();
            if (mCursor.moveToFirst()) {
                do {
                    // Columns are read by position, in the order of the columns array: 0 is _id
                    // and 1 is the blob.
                    int colIndex = 0;
                    final int id = mCursor.getInt(colIndex++);

                    final byte[] reportBlob = mCursor.getBlob(colIndex);
                    final ByteArrayInputStream bais = new ByteArrayInputStream(reportBlob);
                    final ObjectInputStream ois = new ObjectInputStream(bais);

                    // One row that fails to deserialise makes the whole call return null, dropping
                    // the rows already read; an empty table gives an empty map.
                    MobiprobeCE.NetworkStateData report = (MobiprobeCE.NetworkStateData) ois.readObject();
                    reports.put(id, report);

                    ois.close();
                    bais.close();
                } while (mCursor.moveToNext());
            }
            return reports;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            mCursor.close();
        }
    }

    public static synchronized void deleteReport(final SQLiteDatabase dB, final int id) {
        // Deleting an id that is not stored changes nothing.
        dB.delete(DbReports.getTableName(), ID + "=?", new String[] {String.valueOf(id)});
    }

    private static ContentValues getContentValues(MobiprobeCE.NetworkStateData report) throws IOException {
        ContentValues values = new ContentValues();

        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        final ObjectOutputStream oos = new ObjectOutputStream(byteStream);
        // If the report cannot be serialised, the exception is an IOException, so insertReport
        // returns false.
        oos.writeObject(report);

        // Closing the object stream flushes its buffered bytes, so toByteArray below gets the
        // complete serialisation.
        oos.close();
        byteStream.close();

        final byte[] serialization = byteStream.toByteArray();

        values.put(BLOB, serialization);
        return values;
    }
}
