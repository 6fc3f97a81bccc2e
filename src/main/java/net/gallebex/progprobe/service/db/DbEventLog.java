/*
 * Holds one row of the events table as a mutable bean and converts it in two directions.
 * getContentValues builds the values that LocalDBHelper.insertEvent writes, and
 * dbEventToProtoEvent turns a row read back by LocalDBHelper.getEventOfType into a protobuf Report
 * tagged with a device IMEI. The column-name and column-type constants are shared with
 * LocalDBHelper, which pairs them up to build the CREATE TABLE statement.
 */
package net.gallebex.progprobe.service.db;

import android.content.ContentValues;

import net.gallebex.protobuff.ProgProbe;

/*
 * Proxy class representing the events table on local SQLite DB
 */
public class DbEventLog {

    public static final String KEY_ID = "_id"; //default key for android
    public static final String KEY_ID_TYPE = "INTEGER";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TYPE_TYPE = "INTEGER";
    public static final String KEY_ARG1 = "arg1";
    public static final String KEY_ARG1_TYPE = "TEXT";
    public static final String KEY_ARG2 = "arg2";
    public static final String KEY_ARG2_TYPE = "TEXT";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_TIMESTAMP_TYPE = "TEXT";

    private int id;
    private int type;
    private String arg1, arg2;
    private String timestamp;

    public static ProgProbe.Report dbEventToProtoEvent(DbEventLog event, String imei) {
        ProgProbe.Report.Builder protoB = ProgProbe.Report.newBuilder();

        protoB.setTimestamp(event.getTimestamp());
        // The stored integer is mapped back through the enum's number, the same number that
        // LocalDBHelper.getEventOfType filters on.
        protoB.setType(ProgProbe.Report.ReportType.valueOf(event.getType()));
        // Null arguments are skipped, so the Report holds zero, one or two args. If arg1 is null
        // and arg2 is not, arg2 becomes the first entry.
        if (event.getArg1() != null)
            protoB.addArg(event.getArg1());
        if (event.getArg2() != null)
            protoB.addArg(event.getArg2());
        protoB.setUuid(ProgProbe.ProbeId.newBuilder().setImei(imei).build());

        return protoB.build();
    }

    public ContentValues getContentValues() {
        // The id is not put here, so SQLite assigns _id through AUTOINCREMENT when the row is
        // inserted.
        ContentValues values = new ContentValues();
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_TYPE, type);
        values.put(KEY_ARG1, arg1);
        values.put(KEY_ARG2, arg2);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
