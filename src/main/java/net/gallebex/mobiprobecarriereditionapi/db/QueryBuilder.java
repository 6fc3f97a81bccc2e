package net.gallebex.mobiprobecarriereditionapi.db;

/**
 * Query Builder for Database
 */


public class QueryBuilder {
    /**
     * Query which creates table table_mobile_data_usage for storing mobile uid
     */
    @Deprecated
    public static String getCreateMobileDataTableQuery() {
        // These deprecated schemas lack total_rx and total_tx, unlike DBHelper.onCreate. The
        // insert, update and fetch queries below write or read those two columns.
        return "CREATE TABLE " + TableDataUsageHistory.TABLE_MOBILE_DATA_USAGE + " ("
                + (TableDataUsageHistory.UID_COLUMN + " VARCHAR, ")
                + (TableDataUsageHistory.PACKAGE_NAME_COLUMN + " VARCHAR, ")
                + (TableDataUsageHistory.APP_NAME_COLUMN + " VARCHAR, ")
                + (TableDataUsageHistory.PREVIOUS_RX_COLUMN + " VARCHAR, ")
                + (TableDataUsageHistory.PREVIOUS_TX_COLUMN + " VARCHAR  , ")
                + (TableDataUsageHistory.DELTA_RX_COLUMN + " VARCHAR  , ")
                + (TableDataUsageHistory.DELTA_TX_COLUMN + " VARCHAR  , ")
                + (TableDataUsageHistory.BOOT_TIME_COLUMN + " VARCHAR) ");
    }

    /**
     * Query which creates table table_wifi_data_usage for storing WiFi uid
     */
    @Deprecated
    public static String getCreateWifiDataTableQuery() {
        return "CREATE TABLE " + TableDataUsageHistory.TABLE_WIFI_DATA_USAGE + " ("
                + (TableDataUsageHistory.UID_COLUMN + " VARCHAR, ")
                + (TableDataUsageHistory.PACKAGE_NAME_COLUMN + " VARCHAR, ")
                + (TableDataUsageHistory.APP_NAME_COLUMN + " VARCHAR, ")
                + (TableDataUsageHistory.PREVIOUS_RX_COLUMN + " VARCHAR, ")
                + (TableDataUsageHistory.PREVIOUS_TX_COLUMN + " VARCHAR  , ")
                + (TableDataUsageHistory.DELTA_RX_COLUMN + " VARCHAR  , ")
                + (TableDataUsageHistory.DELTA_TX_COLUMN + " VARCHAR  , ")
                + (TableDataUsageHistory.BOOT_TIME_COLUMN + " VARCHAR) ");
    }


    /**
     * Query for inserting or replacing data usage values in the given table.
     * Ten values are bound: uid, package_name, app_name, previous_rx, previous_tx,
     * delta_rx, delta_tx, boot_time, total_rx, total_tx.
     */

    public static String getInsertTableQuery(String datauseTableName) {
        // The table name is concatenated as given, so it must be one of the two usage tables. The
        // ten placeholders match bind indexes 1 to 10 in DBSyncManager, in that order.
        return "INSERT OR REPLACE INTO " + datauseTableName + " ("
                + (TableDataUsageHistory.UID_COLUMN + ", ")
                + (TableDataUsageHistory.PACKAGE_NAME_COLUMN + ", ")
                + (TableDataUsageHistory.APP_NAME_COLUMN + ", ")
                + (TableDataUsageHistory.PREVIOUS_RX_COLUMN + ", ")
                + (TableDataUsageHistory.PREVIOUS_TX_COLUMN + ", ")
                + (TableDataUsageHistory.DELTA_RX_COLUMN + ", ")
                + (TableDataUsageHistory.DELTA_TX_COLUMN + ", ")
                + (TableDataUsageHistory.BOOT_TIME_COLUMN + ", ")
                + (TableDataUsageHistory.TOTAL_RX_COLUMN + ", ")
                + (TableDataUsageHistory.TOTAL_TX_COLUMN + ")")
                + " VALUES (?,?,?,?,?,?,?,?,?,?);";
    }

    /**
     * Query for Fetching WiFi data usage from table_wifi_data_usage
     */
    public static String fetchWifiDataUsageQuery() {
        // Selects seven columns. previous_rx, previous_tx and boot_time are left out, so the fetch
        // readers cannot read them.
        return "Select uid , package_name , app_name , delta_rx , delta_tx , total_rx , total_tx from " + TableDataUsageHistory.TABLE_WIFI_DATA_USAGE;
    }

    /**
     * Query for Fetching Mobile Data usage from table_mobile_data_usage
     */
    public static String fetchMobileDataUsageQuery() {
        return "Select uid , package_name , app_name , delta_rx , delta_tx , total_rx , total_tx from " + TableDataUsageHistory.TABLE_MOBILE_DATA_USAGE;
    }

    /**
     * Query for Fetching a single record using UID from the given data usage table
     */
    public static String getSelectARowQuery(String dataUsageTable, int uid) {
        // uid is wrapped in quotes so it is compared as text, the way the insert stores it.
        return "Select * from " + dataUsageTable + " where uid = '" + uid + "'";
    }

    /**
     * Query for Fetching previous and total rx/tx values using UID from the given data usage table
     */
    public static String getPrevRxTxQuery(String dataUsageTable, int uid) {
        return "Select previous_rx , previous_tx , total_rx , total_tx from " + dataUsageTable + " where uid = '" + uid + "'";
    }

    /**
     * Query for Update previous_rx, previous_tx, delta_rx, delta_tx, total_rx, total_tx from database
     */

    public static String updateARowQuery(String networkType, int packageUID, long rx, long tx, long rx_bytes, long tx_bytes, long total_rx, long total_tx) {

        // Every value is written into the SQL as a quoted literal. For example, uid 10057 with rx
        // 2048 yields "... previous_rx = '2048' ... where uid = '10057'".
        return "UPDATE " + networkType + " SET previous_rx = '" + rx + "' , previous_tx = '" + tx + "' , delta_rx = '" + rx_bytes + "' , delta_tx = '" + tx_bytes + "' , total_rx = '" + total_rx + "' , total_tx = '" + total_tx + "' where uid = '" + packageUID + "'";
    }
}
