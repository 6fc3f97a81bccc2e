package net.gallebex.mobiprobecarriereditionapi;

import android.content.Context;

import net.gallebex.mobiprobecarriereditionapi.db.DBHelper;

/**
 * Holds the API's database helper. init creates its tables (through the helper's own
 * getWritableDatabase, which runs onCreate/onUpgrade) and opens the handle that getDB returns;
 * getDbHelper reopens that handle when something has closed it.
 */
public class MobiprobeApi {

    private static MobiprobeApi instance;
    private static long bootTime;

    private final Context context;
    private final DBHelper dbHelper;

    private MobiprobeApi(Context context) {
        this.context = context;
        this.dbHelper = new DBHelper(context);
        this.dbHelper.getWritableDatabase();
        this.dbHelper.openDataBase();
    }

    /**
     * Called by the API's services before they use the database. A new application context (a
     * new process) gets a new helper.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new MobiprobeApi(appContext);
        }
    }

    public static synchronized MobiprobeApi getInstance() {
        return instance;
    }

    public static synchronized DBHelper getDbHelper() {
        if (instance.dbHelper.getDB() == null || !instance.dbHelper.getDB().isOpen()) {
            instance.dbHelper.openDataBase();
        }
        return instance.dbHelper;
    }

    public static void setBootTime(long time) {
        bootTime = time;
    }

    public static long getBootTime() {
        return bootTime;
    }
}
