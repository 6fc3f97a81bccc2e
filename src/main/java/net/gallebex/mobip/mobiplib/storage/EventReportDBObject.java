/*
 * Wraps one stored event report: a numeric id, a byte array holding a length-delimited protobuf
 * Report.EventReport, and two int flags for sent and store status. The raw bytes are kept as given
 * and are only decoded when getData is called, so a corrupt blob goes unnoticed until then.
 */
package net.gallebex.mobip.mobiplib.storage;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import net.gallebex.mobip.probe.protobuf.Report;

public class EventReportDBObject {

    public static final String KEY_ID = "id";
    public static final String KEY_VALUES = "dataValues";
    public static final String KEY_ALREADY_SENT = "alreadySent";
    public static final String KEY_MUST_STORE = "mustStore";
    Integer id;
    byte[] values;
    int alreadySent;
    int mustStore;

    public EventReportDBObject(int id, byte[] values, int alreadySent, int mustStore) {
        this.id = id;
        this.values = values;
        this.alreadySent = alreadySent;
        this.mustStore = mustStore;
    }

    /**
     * Leaves alreadySent and mustStore at their default of 0.
     */
    public EventReportDBObject(int id, byte[] values) {
        this.id = id;
        this.values = values;
    }

    @Override
    public String toString() {
        return "ID:" + id
                + ",sent:" + alreadySent
                + ",store:" + mustStore
                + "\n";
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public byte[] getValue() {
        return values;
    }

    public void setValue(byte[] newValue) {
        values = newValue;
    }

    public int isAlreadySent() {
        return alreadySent;
    }

    public void setAlreadySent(int alreadySent) {
        this.alreadySent = alreadySent;
    }

    public int isMustStore() {
        return mustStore;
    }

    public void setMustStore(int mustStore) {
        this.mustStore = mustStore;
    }

    /**
     * Reads one delimited message from the start of the blob. It returns null when the bytes fail
     * to parse or reading fails, and also when the array is empty, since parseDelimitedFrom gives
     * null at end of stream. values must be non-null, or the stream constructor throws.
     */
    public Report.EventReport getData() {
        ByteArrayInputStream bais = new ByteArrayInputStream(getValue());
        Report.EventReport data = null;
        try {
            data = Report.EventReport.parseDelimitedFrom(bais);
            bais.close();
        } catch (InvalidProtocolBufferException e) {
            Log.d("INVFORMAT", e.getMessage());
        } catch (IOException e) {
            Log.d("SENDINGRETRY", e.getMessage());
        }
        return data;
    }


}
