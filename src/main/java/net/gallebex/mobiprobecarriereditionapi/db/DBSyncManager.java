/*
 * Static methods that write, read and update per-app received and transmitted byte counts in the
 * WiFi or mobile usage table. The networkType argument is used as the table name in the SQL. Each
 * method takes the shared DBHelper from MobiprobeApi and reopens its raw handle if it is closed.
 * The write methods wrap their work in a transaction: begin, compile, bind and execute, mark
 * successful, then end in finally. When a statement throws, the transaction rolls back and the
 * exception goes to the caller. The read methods walk a cursor row by row and turn each row into
 * ApplicationData objects or a list of longs.
 */
package net.gallebex.mobiprobecarriereditionapi.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

import net.gallebex.mobiprobecarriereditionapi.MobiprobeApi;
import net.gallebex.mobiprobecarriereditionapi.measurements.apptracker.ApplicationData;
import net.gallebex.mobiprobecarriereditionapi.measurements.apptracker.ApplicationTempData;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class DBSyncManager {

    /**
     * Built once when the class is initialised, so MobiprobeApi.getInstance runs at that point.
     */
    private static TableDataUsageHistory tableDataHistory = new TableDataUsageHistory();

    /**
     * Creates table for Mobile data Usage Information
     */
    @Deprecated
    public static void createTableMobileDataUsage() {
        // Runs an eight-column CREATE TABLE on the shared handle; errors are logged inside and not
        // passed on.
        tableDataHistory.createMobileDataUsageTable();
    }

    /**
     * Creates table for WiFi data Usage Information
     */
    @Deprecated
    public static void createTableWifiDataUsage() {
        tableDataHistory.createWifiDataUsageTable();
    }

    /**
     * Insert data usage values In Database
     */
    public static void insertDataUsage(String networkType, ArrayList<ApplicationTempData> dataUsage_list) {

        // A null or empty networkType makes the call do nothing, with no error.
        if (!TextUtils.isEmpty(networkType)) {
            DBHelper mDbHelper = MobiprobeApi.getDbHelper();
            if (!mDbHelper.getDB().isOpen()) {
                mDbHelper.openDataBase();
            }
            try {
                // Begin Transaction
                Logger.e("Database Entry:--->", "insertDataUsage");
                try {
                    // All rows of the list commit together: if any execute throws, endTransaction
                    // runs without the success mark and none of this batch is kept.
                    mDbHelper.getDB().beginTransaction();
                    Logger.e("", "insertDataUsage: beginTransaction");
                    // networkType must be TABLE_WIFI_DATA_USAGE or TABLE_MOBILE_DATA_USAGE, since
                    // it becomes the target table.
                    String sqlQuery = QueryBuilder.getInsertTableQuery(networkType);
                    SQLiteStatement stmt = mDbHelper.getDB().compileStatement(sqlQuery);
                    // With a null or empty list, the statement is compiled and closed and an empty
                    // transaction is committed.
                    if (dataUsage_list != null && dataUsage_list.size() > 0) {

                        for (ApplicationTempData appData : dataUsage_list) {
                            if (appData != null) {
                                //Database insertion
                                stmt.clearBindings();
                                // Prefixing "" turns every value into text, and a getter that
                                // returns a null object stores the text null.
                                stmt.bindString(1, "" + appData.getAppUID());
                                stmt.bindString(2, "" + appData.getPackageName());
                                stmt.bindString(3, "" + appData.getApplicationName());
                                stmt.bindString(4, "" + appData.getRecent_rx());
                                stmt.bindString(5, "" + appData.getRecent_tx());
                                stmt.bindString(6, "" + appData.getDelta_rx());
                                stmt.bindString(7, "" + appData.getDelta_tx());
                                // Every row in this call gets the boot time recorded when the
                                // DBHelper was built.
                                stmt.bindString(8, "" + MobiprobeApi.getBootTime());
                                stmt.bindString(9, "" + appData.getTotal_rx());
                                stmt.bindString(10, "" + appData.getTotal_tx());
                                // These tables have no unique or primary key, so OR REPLACE finds
                                // no conflict and each execute adds a row, even for a uid already
                                // stored.
                                stmt.execute();
                            }
                        }
                    }
                    stmt.close();
                    //Transaction successfull
                    mDbHelper.getDB().setTransactionSuccessful();
                } catch (SQLException e) {
                    //Exception while inserting in the database
                    throw e;
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran; otherwise it
                    // rolls back.
                    mDbHelper.getDB().endTransaction();
                    // End Transaction
                }
            } catch (SQLException e) {
                throw e;
            }
        }
    }

    /**
     * Insert data usage values of a single application In Database
     */
    public static void insertDataUsage(String networkType, ApplicationTempData data) {

        // Same steps as the list version for one row; an empty networkType does nothing.
        if (!TextUtils.isEmpty(networkType)) {
            DBHelper mDbHelper = MobiprobeApi.getDbHelper();
            if (!mDbHelper.getDB().isOpen()) {
                mDbHelper.openDataBase();
            }
            try {
                Logger.d("Database Entry:--->", "insertDataUsage");
                try {
                    // Begin Transaction
                    mDbHelper.getDB().beginTransaction();
                    Logger.e("", "insertDataUsage: beginTransaction");
                    String sqlQuery = QueryBuilder.getInsertTableQuery(networkType);
                    SQLiteStatement stmt = mDbHelper.getDB().compileStatement(sqlQuery);
                    // With null data, no row is written, but the empty transaction still commits.
                    if (data != null) {
                        stmt.clearBindings();
                        stmt.bindString(1, "" + data.getAppUID());
                        stmt.bindString(2, "" + data.getPackageName());
                        stmt.bindString(3, "" + data.getApplicationName());
                        stmt.bindString(4, "" + data.getRecent_rx());
                        stmt.bindString(5, "" + data.getRecent_tx());
                        stmt.bindString(6, "" + data.getDelta_rx());
                        stmt.bindString(7, "" + data.getDelta_tx());
                        stmt.bindString(8, "" + MobiprobeApi.getBootTime());
                        stmt.bindString(9, "" + data.getTotal_rx());
                        stmt.bindString(10, "" + data.getTotal_tx());
                        stmt.execute();
                    }
                    stmt.close();
                    //Transaction successfull
                    mDbHelper.getDB().setTransactionSuccessful();
                } catch (SQLException e) {
                    //Exception while inserting in the database
                    throw e;
                } finally {
                    mDbHelper.getDB().endTransaction();
                    // End Transaction
                }
            } catch (SQLException e) {
                throw e;
            }
        }
    }

    /**
     * Fetch Wifi data usage values from Database
     *
     * @return Wifi Data usage information of type <tt>ArrayList<ApplicationData></tt>
     */
    public static ArrayList<ApplicationData> getWifiDataUsage() {
        DBHelper mDbHelper = MobiprobeApi.getDbHelper();
        // getDB returns the raw handle from openDataBase, and it is reopened here if a close shut
        // it.
        if (!mDbHelper.getDB().isOpen()) {
            mDbHelper.openDataBase();
        }
        Cursor fetchWifiCursor = mDbHelper.getDB().rawQuery(QueryBuilder.fetchWifiDataUsageQuery(), null);
        // Positions the cursor on the first row; on an empty result the count check below skips
        // the loop and an empty list is returned, not null.
        fetchWifiCursor.moveToFirst();
        ArrayList<ApplicationData> wifiUsageList = new ArrayList<>();
        if (fetchWifiCursor.getCount() > 0) {
            // Reads exactly getCount rows and moves forward once per row, so every row yields one
            // ApplicationData.
            for (int usageCount = 0; usageCount < fetchWifiCursor.getCount(); usageCount++) {
                ApplicationData data = new ApplicationData();
                // getColumnIndex finds each name in the select list of fetchWifiDataUsageQuery.
                // previous_rx, previous_tx and boot_time are not selected, so those fields are not
                // set.
                data.setAppUID(fetchWifiCursor.getString(fetchWifiCursor.getColumnIndex(TableDataUsageHistory.UID_COLUMN)));// uid
                data.setApplicationName(fetchWifiCursor.getString(fetchWifiCursor.getColumnIndex(TableDataUsageHistory.APP_NAME_COLUMN)));// app_name
                data.setPackageName(fetchWifiCursor.getString(fetchWifiCursor.getColumnIndex(TableDataUsageHistory.PACKAGE_NAME_COLUMN)));// package_name
                data.setDelta_rx(fetchWifiCursor.getString(fetchWifiCursor.getColumnIndex(TableDataUsageHistory.DELTA_RX_COLUMN)));// delta_rx
                data.setDelta_tx(fetchWifiCursor.getString(fetchWifiCursor.getColumnIndex(TableDataUsageHistory.DELTA_TX_COLUMN)));// delta_tx
                data.setTotal_rx(fetchWifiCursor.getString(fetchWifiCursor.getColumnIndex(TableDataUsageHistory.TOTAL_RX_COLUMN)));// total_rx
                data.setTotal_tx(fetchWifiCursor.getString(fetchWifiCursor.getColumnIndex(TableDataUsageHistory.TOTAL_TX_COLUMN)));// total_tx
                wifiUsageList.add(data);
                fetchWifiCursor.moveToNext();
            }
        }
        fetchWifiCursor.close();
        return wifiUsageList;
    }

    /**
     * Fetch Mobile data usage values from Database
     *
     * @return Mobile Data usage information of type <tt>ArrayList<ApplicationData></tt>
     */
    public static ArrayList<ApplicationData> getMobileDataUsage() {
        // Same flow as getWifiDataUsage, run on the mobile table.
        DBHelper mDbHelper = MobiprobeApi.getDbHelper();
        if (!mDbHelper.getDB().isOpen()) {
            mDbHelper.openDataBase();
        }

        Cursor fetchMobileCursor = mDbHelper.getDB().rawQuery(QueryBuilder.fetchMobileDataUsageQuery(), null);
        fetchMobileCursor.moveToFirst();

        ArrayList<ApplicationData> MobileDataUsageList = new ArrayList<>();
        if (fetchMobileCursor.getCount() > 0) {
            for (int count = 0; count < fetchMobileCursor.getCount(); count++) {

                ApplicationData data = new ApplicationData();
                data.setAppUID(fetchMobileCursor.getString(fetchMobileCursor.getColumnIndex(TableDataUsageHistory.UID_COLUMN)));// uid
                data.setApplicationName(fetchMobileCursor.getString(fetchMobileCursor.getColumnIndex(TableDataUsageHistory.APP_NAME_COLUMN)));// app_name
                data.setPackageName(fetchMobileCursor.getString(fetchMobileCursor.getColumnIndex(TableDataUsageHistory.PACKAGE_NAME_COLUMN)));// package_name
                data.setDelta_rx(fetchMobileCursor.getString(fetchMobileCursor.getColumnIndex(TableDataUsageHistory.DELTA_RX_COLUMN)));// delta_rx
                data.setDelta_tx(fetchMobileCursor.getString(fetchMobileCursor.getColumnIndex(TableDataUsageHistory.DELTA_TX_COLUMN)));// delta_tx
                data.setTotal_rx(fetchMobileCursor.getString(fetchMobileCursor.getColumnIndex(TableDataUsageHistory.TOTAL_RX_COLUMN)));// total_rx
                data.setTotal_tx(fetchMobileCursor.getString(fetchMobileCursor.getColumnIndex(TableDataUsageHistory.TOTAL_TX_COLUMN)));// total_tx
                MobileDataUsageList.add(data);
                fetchMobileCursor.moveToNext();
            }
        }
        fetchMobileCursor.close();
        return MobileDataUsageList;
    }


    /**
     * Update data usage values In Database
     */
    public static void updateAppData(String networkType, int packageUID, long rx, long tx, long rx_bytes, long tx_bytes, long totla_rx, long total_tx) {

        // An empty networkType makes the call do nothing.
        if (!TextUtils.isEmpty(networkType)) {
            DBHelper mDbHelper = MobiprobeApi.getDbHelper();
            try {
                if (!mDbHelper.getDB().isOpen()) {
                    mDbHelper.openDataBase();
                }
                Logger.e("Database Update:--->", "updateAppData");
                try {
                    // Begin Transaction
                    mDbHelper.getDB().beginTransaction();
                    Logger.e("updateAppData====", "beginTransaction");
                    // The numbers are written into the SQL text rather than bound. rx and tx go to
                    // previous_rx and previous_tx, rx_bytes and tx_bytes to delta_rx and delta_tx,
                    // and totla_rx and total_tx to the total columns. Every row with that uid is
                    // updated; with no such row nothing changes and no error is raised.
                    String sqlQuery = QueryBuilder.updateARowQuery(networkType, packageUID, rx, tx, rx_bytes, tx_bytes, totla_rx, total_tx);
                    SQLiteStatement stmt = mDbHelper.getDB().compileStatement(sqlQuery);
                    stmt.execute();
                    stmt.close();
                    //Transaction successfull
                    mDbHelper.getDB().setTransactionSuccessful();
                    Logger.e("Database Update", "Successfull");
                } catch (Exception e) {
                    //Exception while updating in the database
                    throw e;
                } finally {
                    // Rolls back the update unless setTransactionSuccessful ran.
                    mDbHelper.getDB().endTransaction();
                    // End Transaction
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Fetches the stored previous rx/tx and total rx/tx values of an application.
     *
     * @return list of previous_rx, previous_tx, total_rx, total_tx, or <tt>null</tt>
     */
    public static ArrayList<Long> getPreviousRxTx(String networkType, int packageUid) {

        // Returns null for an empty networkType, for a uid with no rows, or when no row passes the
        // check below.
        if (!TextUtils.isEmpty(networkType)) {
            ArrayList<Long> rx_txList = new ArrayList<Long>();
            DBHelper mDbHelper = MobiprobeApi.getDbHelper();
            if (!mDbHelper.getDB().isOpen()) {
                mDbHelper.openDataBase();
            }

            String Query = QueryBuilder.getPrevRxTxQuery(networkType, packageUid);
            Cursor cursor = mDbHelper.getDB().rawQuery(Query, null);
            // Rows are walked in the order the query returns them, stopping at the first that
            // qualifies.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                for (int count = 0; count < cursor.getCount(); count++) {
                    // The columns hold text, and SQLite converts it to an integer when read with
                    // getLong, so a stored 1500 comes back as 1500.
                    long prev_rx = cursor.getLong(cursor.getColumnIndex(TableDataUsageHistory.PREVIOUS_RX_COLUMN));
                    long prev_tx = cursor.getLong(cursor.getColumnIndex(TableDataUsageHistory.PREVIOUS_TX_COLUMN));
                    long total_rx = cursor.getLong(cursor.getColumnIndex(TableDataUsageHistory.TOTAL_RX_COLUMN));
                    long total_tx = cursor.getLong(cursor.getColumnIndex(TableDataUsageHistory.TOTAL_TX_COLUMN));


                    // The first row whose four values are all non-negative is returned. With none,
                    // the result is null.
                    if (prev_rx >= 0 && prev_tx >= 0 && total_rx >= 0 && total_tx >= 0) {
                        // Example: rows (-1, 5, 5, 5) and then (10, 20, 30, 40) give the list [10,
                        // 20, 30, 40].
                        rx_txList.add(prev_rx);
                        rx_txList.add(prev_tx);
                        rx_txList.add(total_rx);
                        rx_txList.add(total_tx);
                        // Closed here because the early return skips the close after the loop.
                        cursor.close();
                        return rx_txList;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return null;
    }
    /**
     * Check provided app data exists in database or not
     */
    public static boolean isAppExistsInDB(String networkType, int uid) {

        // An empty networkType gives false at once.
        if (!TextUtils.isEmpty(networkType)) {
            Cursor cursor = null;
            Boolean doesExists = false;
            DBHelper mDbHelper = MobiprobeApi.getDbHelper();
            if (!mDbHelper.getDB().isOpen()) {
                mDbHelper.openDataBase();
            }
            try {
                String selectQuery = QueryBuilder.getSelectARowQuery(networkType, uid);
                // A failing query is printed and swallowed, leaving cursor null, which the check
                // below treats as not found.
                cursor = mDbHelper.getDB().rawQuery(selectQuery, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any row with that uid counts as existing, whatever its values.
            if (cursor != null && cursor.getCount() > 0) {
                doesExists = true;
                cursor.close();
                return doesExists;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached only when no row matched or the query failed. Closing here shuts the shared
            // handle, so the next method of this class reopens it through its isOpen check.
            mDbHelper.close();
        }
        return false;
    }
}
