/*
 * Keeps two kinds of rows in one SQLite database behind a single shared instance. Network-state
 * samples ("registers") and event reports are stored as length-delimited protobuf blobs with
 * alreadySent and mustStore flags, and traffic test results are stored as plain columns. Each
 * method that touches the database locks DbHelper.class, opens the database, runs its query or
 * update, and closes it in finally, so all database work is serialized. Registers are added with
 * their flags, then read as pending or all, then flagged as sent or protected. deleteOldRegisters
 * later prunes them using the Settings sample quantity and MAX_SAMPLES_TO_STORE. Any schema
 * version change drops and recreates every table.
 */
package net.gallebex.mobip.mobiplib.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.gallebex.mobip.mobiplib.Settings;
import net.gallebex.mobip.probe.protobuf.Probe;
import net.gallebex.mobip.probe.protobuf.Report;

/**
 * Probe database helper.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Renaming this file makes the app start with an empty database.
     */
    private static final String DATABASE_NAME = "iqDataProbe.db";

    /**
     * Raising this number triggers onUpgrade, which deletes all stored rows.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * Despite its name, this table also holds sent rows; the alreadySent column tells the two
     * kinds apart.
     */
    private static final String TABLE_NOTSENTREGISTERS = "not_sent_registers";

    private static final String TABLE_NOTSENTREPORTS = "not_sent_reports";

    private static final String TABLE_TRAFFICTESTS = "traffic_tests";


    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static DbHelper instance = null;

    /**
     * Holds the context from the first getInstance call, so the pruning methods can build a
     * Settings object without being given a context.
     */
    private static Context con;

    public static DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        con = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // dataValues holds a length-delimited protobuf. alreadySent and mustStore are 0/1 flags
        // that default to 0, meaning pending and not protected.
        db.execSQL("CREATE TABLE " + TABLE_NOTSENTREGISTERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, dataValues BLOB, alreadySent INTEGER DEFAULT 0, mustStore INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE " + TABLE_NOTSENTREPORTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, dataValues BLOB, alreadySent INTEGER DEFAULT 0, mustStore INTEGER DEFAULT 0)");

        // Traffic test columns: downloaded and uploaded amounts, times and speeds, network type,
        // address text, coordinates and a timestamp.
        db.execSQL("CREATE TABLE " + TABLE_TRAFFICTESTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, cantDatosBajados INTEGER DEFAULT 0, tiempoBajada INTEGER DEFAULT 0, velocidadBajada INTEGER DEFAULT 0, cantDatosSubidos INTEGER DEFAULT 0, tiempoSubida INTEGER DEFAULT 0, velocidadSubida INTEGER DEFAULT 0, tipoRed TEXT, direccion TEXT, latitud REAL DEFAULT 0, longitud REAL DEFAULT 0, timestamp INTEGER DEFAULT 0)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: an upgrade from any old version discards all registers, reports
        // and traffic tests before recreating the tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTSENTREGISTERS + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTSENTREPORTS + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAFFICTESTS + ";");
        onCreate(db);
    }

    /**
     * Upper bound on unprotected registers kept by deleteExpiredRegisters, counting sent and
     * unsent rows alike.
     */
    private static final int MAX_SAMPLES_TO_STORE = 100000;

    /**
     * Adds a register to the database with the given flags.
     *
     * @param data
     * @param alreadySent
     * @param mustStore
     * @return The row ID, or -1 on error
     */
    public Long addRegister(Probe.NetworkStateData data, int alreadySent, int mustStore) {
        // The lock is class-wide and shared by every method here. Java monitors are reentrant, so
        // the one-argument addRegister can call this method while holding it.
        synchronized (DbHelper.class) {
            Long inserted_id = (long) -1;

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                // writeDelimitedTo prefixes the message with its varint length, so the blob must
                // be read back with a delimited parser.
                data.writeDelimitedTo(baos);
                values.put("dataValues", baos.toByteArray());
                values.put("alreadySent", alreadySent);
                values.put("mustStore", mustStore);

                inserted_id = db.insert(TABLE_NOTSENTREGISTERS, null, values);

                //Return code -1 means ERROR
                if (inserted_id == -1) {
                    // Turning the -1 into an IOException sends both a serialization failure and an
                    // insert failure to the same catch, and the method returns -1 in both cases.
                    throw new IOException("INSERT RETURNED -1");
                }

            } catch (IOException e) {
                Log.d("DBINSRT", e.getMessage());
                return inserted_id;
            } finally {
                // Runs even on the early return from the catch, so the connection is closed on
                // every path.
                db.close(); // Closing database connection
            }

            return inserted_id;
        }
    }

    /**
     * Adds a not sent register to the database.
     */
    public void addRegister(Probe.NetworkStateData data) {
        synchronized (DbHelper.class) {
            // Flags 0 and 0 store the row as pending and unprotected.
            addRegister(data, 0, 0);
        }
    }

    /**
     * Removes a register from the database.
     *
     * @param reg
     */
    public void deleteRegister(NetStateDataDBObject reg) {
        synchronized (DbHelper.class) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // The id is bound as a parameter; if no row has that id, nothing is deleted.
                db.delete(TABLE_NOTSENTREGISTERS, "id = ?",
                        new String[]{String.valueOf(reg.getId())});
            } finally {
                db.close(); // Closing database connection
            }
        }
    }

    /**
     * Setting mustStore to 1 excludes the row from both pruning queries, so it is kept until
     * deleted explicitly. An id that matches no row changes nothing.
     */
    public void markRegisterForStorage(Long id) {
        synchronized (DbHelper.class) {
            ContentValues values = new ContentValues();
            values.put("mustStore", 1);
            // The id is concatenated into the clause; a null Long produces "id = null", which
            // matches no rows.
            String where = "id = " + id;
            String[] whereArg = null;

            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.update(TABLE_NOTSENTREGISTERS, values, where, whereArg);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Setting alreadySent to 1 removes the row from getPendingRegisters and makes it eligible for
     * deleteSentRegisters.
     */
    public void markRegisterAsSent(Long id) {
        synchronized (DbHelper.class) {
            ContentValues values = new ContentValues();
            values.put("alreadySent", 1);
            String where = "id = " + id;
            String[] whereArg = null;

            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.update(TABLE_NOTSENTREGISTERS, values, where, whereArg);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Removes old registers from the database. Keeps only {@link #MAX_SAMPLES_TO_STORE} records.
     */
    public void deleteOldRegisters() {
        // Sent rows are pruned first, then the overall cap is applied to whatever unprotected rows
        // remain.
        deleteSentRegisters();
        deleteExpiredRegisters();
    }

    /**
     * Removes old sent registers from the database.
     * Keeps only the last records for the URM (see {@link Settings#getQttyToStore}).
     */
    public void deleteSentRegisters() {
        synchronized (DbHelper.class) {
            // A fresh Settings object is built so that the current stored quantity is read, not a
            // cached one.
            Settings sett = new Settings(con);
            int qtty = sett.getQttyToStore();

            String query = "";
            query += "DELETE FROM " + TABLE_NOTSENTREGISTERS;
            query += "  WHERE `id`";
            query += "  IN (";
            query += "    SELECT `id` ";
            query += "      FROM " + TABLE_NOTSENTREGISTERS;
            query += "      WHERE `mustStore`=0";
            query += "        AND `alreadySent`=1";
            query += "      ORDER BY `id` DESC ";
            // LIMIT offset,count skips the newest qtty rows and deletes at most the next 99.
            // Example: qtty 20 with 150 sent, unprotected rows keeps the newest 20 and deletes the
            // 99 after them. The other 31 wait for a later call.
            query += "      LIMIT " + qtty + ",99";
            query += "  )";

            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.execSQL(query);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Removes old unsent registers from the database.
     * Keeps only the last {@link #MAX_SAMPLES_TO_STORE}.
     */
    public void deleteExpiredRegisters() {
        synchronized (DbHelper.class) {
            Settings sett = new Settings(con);

            String query = "";
            query += "DELETE FROM " + TABLE_NOTSENTREGISTERS;
            query += "  WHERE `id`";
            query += "  IN (";
            query += "    SELECT `id` ";
            query += "      FROM " + TABLE_NOTSENTREGISTERS;
            // Unlike deleteSentRegisters, this query counts sent and unsent rows; only mustStore
            // rows are exempt.
            query += "      WHERE `mustStore`=0";
            query += "      ORDER BY `id` DESC ";
            // Example: 100,150 unprotected rows keeps the newest 100,000 and deletes 99 of the 150
            // older ones on this call.
            query += "      LIMIT " + MAX_SAMPLES_TO_STORE + ",99";
            query += "  )";

            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.execSQL(query);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Fetches all registers from the client (sent and not sent) in descending order of DB insertion.
     */
    public ArrayList<NetStateDataDBObject> getAllRegisters() {
        return getRegisters(false);
    }

    /**
     * Fetches all not yet sent registers to the server
     */
    public ArrayList<NetStateDataDBObject> getPendingRegisters() {
        return getRegisters(true);
    }

    /**
     * @param pendingOnly whether if only yet to sent registers should be fetched (true) or all regardless of sent flag.
     * @return List of registers however recent first.
     */
    public ArrayList<NetStateDataDBObject> getRegisters(boolean pendingOnly) {
        synchronized (DbHelper.class) {
            String where = null;
            // A null selection selects every row; otherwise only rows whose alreadySent is 0 are
            // selected.
            if (pendingOnly) {
                where = "alreadySent=0";
            }
            // Select All Query
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                // Rows are ordered newest first by autoincrement id, and all matching rows are
                // loaded into memory.
                Cursor cursor = db.query(TABLE_NOTSENTREGISTERS,
                        new String[]{"id", "dataValues", "alreadySent", "mustStore"},
                        where, null, null, null, "id DESC", null);

                ArrayList<NetStateDataDBObject> regs = new ArrayList<NetStateDataDBObject>();

                while (cursor.moveToNext()) {
                    // The constructor arguments follow the projection order: id, blob,
                    // alreadySent, mustStore.
                    NetStateDataDBObject reg = new NetStateDataDBObject(cursor.getInt(0),
                            cursor.getBlob(1), cursor.getInt(2), cursor.getInt(3));

                    regs.add(reg);
                }

                return regs;

            } finally {
                db.close();
            }
        }
    }

    /**
     * Get the register with id
     */
    public NetStateDataDBObject getRegisterById(int id) {
        synchronized (DbHelper.class) {
            SQLiteDatabase db = this.getReadableDatabase();
            try {

                // The int id is concatenated into the clause directly.
                String where = "id=" + id;

                Cursor cursor = db.query(TABLE_NOTSENTREGISTERS,
                        new String[]{"id", "dataValues", "alreadySent", "mustStore"},
                        where, null, null, null, "id DESC", null);

                NetStateDataDBObject reg = null;
                // Since id is the primary key, this loop runs at most once, and reg stays null
                // when the id is absent.
                while (cursor.moveToNext()) {
                    reg = new NetStateDataDBObject(cursor.getInt(0),
                            cursor.getBlob(1), cursor.getInt(2), cursor.getInt(3));
                }
                return reg;

            } finally {
                db.close();
            }
        }
    }

    /**
     * Returns the decoded data of the newest register whatever its flags are, or null when the
     * table is empty.
     */
    public Probe.NetworkStateData getLastSample() {
        synchronized (DbHelper.class) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                // The "1" limit with descending id fetches only the highest-id row.
                cursor = db.query(TABLE_NOTSENTREGISTERS,
                        new String[]{"id", "dataValues", "alreadySent", "mustStore"},
                        null, null, null, null, "id DESC", "1");

                NetStateDataDBObject reg = null;
                while (cursor.moveToNext()) {
                    reg = new NetStateDataDBObject(cursor.getInt(0),
                            cursor.getBlob(1), cursor.getInt(2), cursor.getInt(3));
                }
                return reg == null ? null : reg.getData();
            } finally {
                // This method also closes its cursor before the database.
                if (cursor != null) cursor.close();
                db.close();
            }
        }
    }

    /**
     * Adds an event report to the database.
     *
     * @param data   (EventReport proto)
     * @param sent   (whether report has been sent or not)
     * @param saved  (not deleted after sent)
     * @return The row ID for success
     */
    public Long addReport(Report.EventReport data, int sent, int saved) {
        // Same insert pattern as addRegister, but for the reports table: failures are logged and
        // the method returns -1.
        synchronized (DbHelper.class) {
            Long inserted_id = (long) -1;

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                data.writeDelimitedTo(baos);
                values.put("dataValues", baos.toByteArray());
                values.put("alreadySent", sent);
                values.put("mustStore", saved);

                inserted_id = db.insert(TABLE_NOTSENTREPORTS, null, values);

                //Return code -1 means ERROR
                if (inserted_id == -1) {
                    throw new IOException("INSERT RETURNED -1");
                }

            } catch (IOException e) {
                Log.d("DBINSRT", e.getMessage());
                return inserted_id;
            } finally {
                db.close(); // Closing database connection
            }
            return inserted_id;
        }
    }

    public void markReportAsSent(Long id) {
        // Setting alreadySent to 1 removes the report from getPendingReports and makes it eligible
        // for deleteOldReports.
        synchronized (DbHelper.class) {
            ContentValues values = new ContentValues();
            values.put("alreadySent", 1);
            String where = "id = " + id;
            String[] whereArg = null;

            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.update(TABLE_NOTSENTREPORTS, values, where, whereArg);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Removes old sent reports from the database
     */
    public void deleteOldReports() {
        synchronized (DbHelper.class) {
            String query = "";
            query += "DELETE FROM " + TABLE_NOTSENTREPORTS;
            query += "  WHERE `id`";
            query += "  IN (";
            query += "    SELECT `id` ";
            query += "      FROM " + TABLE_NOTSENTREPORTS;
            query += "      WHERE `mustStore`=0";
            query += "        AND `alreadySent`=1";
            query += "      ORDER BY `id` DESC ";
            // With offset 0, no sent report is kept: each call deletes up to 99 of the newest
            // sent, unprotected reports. Example: with 250 such rows, one call deletes 99 and
            // leaves 151.
            query += "      LIMIT 0,99";
            query += "  )";

            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.execSQL(query);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Fetches all reports from DB (sent and not sent)
     */
    public ArrayList<EventReportDBObject> getAllReports() {
        return getReports(false);
    }

    /**
     * Fetches all not yet sent reports to the server
     */
    public ArrayList<EventReportDBObject> getPendingReports() {
        return getReports(true);
    }

    /**
     * @param pendingOnly whether if only yet to sent reports should be fetched (true) or all regardless of sent flag.
     * @return List of reports however recent first.
     */
    public ArrayList<EventReportDBObject> getReports(boolean pendingOnly) {
        synchronized (DbHelper.class) {
            String where = null;
            // A null selection returns every report; otherwise only unsent ones are returned.
            if (pendingOnly) {
                where = "alreadySent=0";
            }

            SQLiteDatabase db = this.getReadableDatabase();
            try {
                Cursor cursor = db.query(TABLE_NOTSENTREPORTS,
                        new String[]{"id", "dataValues", "alreadySent", "mustStore"},
                        where, null, null, null, "id DESC", null);

                ArrayList<EventReportDBObject> regs = new ArrayList<EventReportDBObject>();

                while (cursor.moveToNext()) {
                    EventReportDBObject reg = new EventReportDBObject(cursor.getInt(0),
                            cursor.getBlob(1), cursor.getInt(2), cursor.getInt(3));

                    regs.add(reg);
                }

                return regs;

            } finally {
                db.close();
            }
        }
    }

    /**
     * Adds a traffic test object to the database.
     * @param trafficTest contains all necessary info about the traffic test
     * @return The row ID, or -1 on error
     */
    public Long addTrafficTest(TrafficTestDBObject trafficTest) {
        synchronized (DbHelper.class) {
            Long inserted_id = (long) -1;

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            try {
                // The id is inserted explicitly from the object. If it collides with an existing
                // row, insert returns -1 and the method returns -1.
                values.put("id", trafficTest.getId());
                values.put("cantDatosSubidos", trafficTest.getCantDatosSubidos());
                values.put("tiempoSubida", trafficTest.getTiempoSubida());
                values.put("velocidadSubida", trafficTest.getVelocidadSubida());
                values.put("cantDatosBajados", trafficTest.getCantDatosBajados());
                values.put("tiempoBajada", trafficTest.getTiempoBajada());
                values.put("velocidadBajada", trafficTest.getVelocidadBajada());
                values.put("tipoRed", trafficTest.getTipoRed());
                values.put("direccion", trafficTest.getDireccion());
                values.put("latitud", trafficTest.getLatitud());
                values.put("longitud", trafficTest.getLongitud());
                values.put("timestamp", trafficTest.getTimestamp());

                inserted_id = db.insert(TABLE_TRAFFICTESTS, null, values);

                // The -1 becomes an IOException, which is logged, and the method returns -1.
                if (inserted_id == -1) {
                    throw new IOException("INSERT RETURNED -1");
                }

            } catch (IOException e) {
                Log.d("DBINSRT", e.getMessage());
                return inserted_id;
            } finally {
                db.close(); // Closing database connection
            }

            return inserted_id;
        }
    }

    public TrafficTestDBObject getLastTrafficTest() {
        synchronized (DbHelper.class) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            TrafficTestDBObject ret = null;
            try {
                // The projection order differs from the CREATE order (uploaded columns first), and
                // the constructor arguments below follow this projection.
                cursor = db.query(TABLE_TRAFFICTESTS,
                        new String[]{"id", "cantDatosSubidos", "tiempoSubida", "velocidadSubida", "cantDatosBajados",
                                "tiempoBajada", "velocidadBajada", "tipoRed", "direccion", "latitud", "longitud", "timestamp"},
                        null, null, null, null, "id DESC", "1");

                TrafficTestDBObject trafficTest = null;

                while (cursor.moveToNext()) {
                    trafficTest = new TrafficTestDBObject(cursor.getInt(0),
                            cursor.getLong(1), cursor.getInt(2), cursor.getInt(3),
                            cursor.getLong(4), cursor.getInt(5), cursor.getInt(6),
                            cursor.getString(7), cursor.getString(8), cursor.getDouble(9),
                            cursor.getDouble(10), cursor.getLong(11));
                }

                ret = trafficTest;

            } catch (Exception e) {
                Log.d("DBREAD", "Could not read the last traffic test", e);
            } finally {
                db.close();
            }
            return ret;
        }
    }

}
