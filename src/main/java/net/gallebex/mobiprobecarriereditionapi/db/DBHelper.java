/*
 * Opens one SQLite file holding per-app WiFi and mobile usage tables and a reports table. The
 * constructor makes sure the file exists and records the boot time. openDataBase then opens a raw
 * read-write handle kept in dB, which getDB hands out and close shuts along with the helper's own
 * handle. onCreate and onUpgrade run only when SQLiteOpenHelper's getReadableDatabase or
 * getWritableDatabase opens the file, not through openDataBase.
 */
package net.gallebex.mobiprobecarriereditionapi.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import net.gallebex.mobiprobecarriereditionapi.MobiprobeApi;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";

    // DB Name
    private static final String DB_NAME = "db_mobip_api";
    // DB Version of Old Version of App
    private static final int DB_Version_OLD = 4;

    // Path of Database
    private String DB_PATH = "";
    private Context mContext;
    /**
     * Null until openDataBase runs; getDB returns it as it is.
     */
    private SQLiteDatabase dB;

    /**
     * Boot time is wall-clock now minus the time elapsed since boot: with 1,700,000 ms now and
     * 200,000 ms elapsed, it is 1,500,000 ms.
     */
    public DBHelper(Context context) {
        // A file stored at a lower version than 4 goes through onUpgrade when the helper opens it.
        super(context, DB_NAME, null, DB_Version_OLD);
        this.mContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getPath();
        // Creates the file if absent, so openDataBase can open the path with OPEN_READWRITE alone.
        // The handle returned here is not kept, so it is closed at once.
        mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null).close();
        //Calculating the Boot time in milliseconds
        MobiprobeApi.setBootTime(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    public SQLiteDatabase getDB() {
        return dB;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Logger.e(TAG, "DBHelper_onCreate");
        // Column order matches the ten placeholders of QueryBuilder.getInsertTableQuery. No column
        // is a key, so the same uid can appear in several rows.
        db.execSQL("CREATE TABLE table_wifi_data_usage (uid VARCHAR, package_name VARCHAR, app_name VARCHAR, previous_rx VARCHAR, previous_tx VARCHAR  , delta_rx VARCHAR  , delta_tx VARCHAR  , boot_time VARCHAR , total_rx VARCHAR , total_tx VARCHAR) ");
        db.execSQL("CREATE TABLE table_mobile_data_usage (uid VARCHAR, package_name VARCHAR, app_name VARCHAR, previous_rx VARCHAR, previous_tx VARCHAR  , delta_rx VARCHAR  , delta_tx VARCHAR  , boot_time VARCHAR , total_rx VARCHAR , total_tx VARCHAR) ");
        db.execSQL(DbReports.createTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An upgrade discards every stored usage row and report before the tables are recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TableDataUsageHistory.TABLE_WIFI_DATA_USAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TableDataUsageHistory.TABLE_MOBILE_DATA_USAGE);
        db.execSQL("DROP TABLE IF EXISTS " + DbReports.getTableName());
        onCreate(db);
    }

    /**
     * Opens DB_PATH without the create flag, so it depends on the constructor having already
     * created the file.
     */
    public void openDataBase() throws SQLException {
        Logger.e(TAG, "OpenDatabase");
        //open the database
        dB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // Closes the raw handle from openDataBase first; super.close then closes any handle the
        // helper opened itself.
        if (getDB() != null && getDB().isOpen()) {
            getDB().close();
        }
        Logger.e(TAG, "CloseDatabase");
        super.close();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
