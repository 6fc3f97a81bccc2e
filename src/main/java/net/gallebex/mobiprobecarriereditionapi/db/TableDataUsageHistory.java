/*
 * Holds the table and column names that DBSyncManager uses, along with two deprecated methods that
 * run CREATE TABLE on the shared raw database handle. Those methods get their SQL from
 * QueryBuilder, which defines eight columns without total_rx and total_tx. DBHelper.onCreate
 * defines all ten.
 */
package net.gallebex.mobiprobecarriereditionapi.db;

import net.gallebex.mobiprobecarriereditionapi.MobiprobeApi;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class TableDataUsageHistory {

    public static final String TABLE_WIFI_DATA_USAGE = "table_wifi_data_usage";
    public static final String TABLE_MOBILE_DATA_USAGE = "table_mobile_data_usage";

    public static final String UID_COLUMN = "uid";
    public static final String PACKAGE_NAME_COLUMN = "package_name";
    public static final String APP_NAME_COLUMN = "app_name";
    public static final String PREVIOUS_RX_COLUMN = "previous_rx";
    public static final String PREVIOUS_TX_COLUMN = "previous_tx";
    public static final String TOTAL_RX_COLUMN = "total_rx";
    public static final String TOTAL_TX_COLUMN = "total_tx";
    public static final String DELTA_RX_COLUMN = "delta_rx";
    public static final String DELTA_TX_COLUMN = "delta_tx";
    public static final String BOOT_TIME_COLUMN = "boot_time";

    /**
     * Taken from MobiprobeApi when the object is built and used only to reach the DBHelper.
     */
    private MobiprobeApi mobiprobeApi;

    public TableDataUsageHistory() {
        // The field is always null at this point, so every instance fetches
        // MobiprobeApi.getInstance.
        if (mobiprobeApi == null) {
            mobiprobeApi = MobiprobeApi.getInstance();
        }
    }

    /**
     * Method which creates Mobile data Usage table
     */
    @Deprecated
    public void createMobileDataUsageTable() {
        String createTableQuery = QueryBuilder.getCreateMobileDataTableQuery();
        try {
            // Fails if the table already exists or the handle is not open; either error is logged
            // and printed, and the caller is not told.
            mobiprobeApi.getDbHelper().getDB().execSQL(createTableQuery);
            Logger.e("=====TableDataUsageHistory=====", "Table Creation Successful");
        } catch (Exception e) {
            Logger.e("=====TableDataUsageHistory=====", "Table Creation Failed");
            e.printStackTrace();
        }
    }

    /**
     * Method which creates Wifi Data Usage Table
     */
    @Deprecated
    public void createWifiDataUsageTable() {
        String createTableQuery = QueryBuilder.getCreateWifiDataTableQuery();
        try {
            // Same as the mobile variant, but for the WiFi table name; a failure is only logged.
            mobiprobeApi.getDbHelper().getDB().execSQL(createTableQuery);
            Logger.e("=====TableWifiDataHistory=====", "Table Creation Successful");
        } catch (Exception e) {
            Logger.e("=====TableWifiDataHistory=====", "Table Creation Failed");
            e.printStackTrace();
        }
    }

}
