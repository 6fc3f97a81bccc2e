/*
 * Holds one stored network state sample as an id, a length-delimited protobuf
 * Probe.NetworkStateData blob and two int flags, and adds display helpers on top. The title
 * decodes the blob through getData to read the probe time, while the description uses only the id
 * and the flags.
 */
package net.gallebex.mobip.mobiplib.storage;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.gallebex.mobip.probe.protobuf.Probe;

public class NetStateDataDBObject {

    public static final String KEY_ID = "id";
    public static final String KEY_VALUES = "dataValues";
    public static final String KEY_ALREADY_SENT = "alreadySent";
    public static final String KEY_MUST_STORE = "mustStore";
    Integer id;
    byte[] values;
    int alreadySent;
    int mustStore;

    public NetStateDataDBObject(int id, byte[] values, int alreadySent,
                                int mustStore) {
        this.id = id;
        this.values = values;
        this.alreadySent = alreadySent;
        this.mustStore = mustStore;
    }

    /**
     * Leaves alreadySent and mustStore at 0, which getDescription reports as "Not sent." with no
     * store note.
     */
    public NetStateDataDBObject(int id, byte[] values) {
        this.id = id;
        this.values = values;
    }

    @Override
    public String toString() {
        return "ID:" + id + ",sent:" + alreadySent + ",store:" + mustStore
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
     * Treats getProbeTime as milliseconds since the epoch, as java.util.Date does, and formats it
     * in the default time zone as hours:minutes:seconds day/month/year. The blob is parsed again
     * on every call.
     */
    public String getTitle() {

        DateFormat df = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");

        return df.format(new Date(getData().getProbeTime()));
    }

    /**
     * Any non-zero flag counts as set; for example id 7, alreadySent 1 and mustStore 0 give "ID:
     * 7. Sent. " with its trailing space.
     */
    public String getDescription() {

        String sent = "";
        if (alreadySent != 0) {
            sent = "Sent. ";
        } else {
            sent = "Not sent. ";
        }

        String s = "";
        if (mustStore != 0) {
            s = "Will store. ";
        }

        return "ID: " + id + ". " + sent + s;
    }

    /**
     * Returns null when parsing or reading fails or the blob is empty; values must be non-null.
     */
    public Probe.NetworkStateData getData() {
        ByteArrayInputStream bais = new ByteArrayInputStream(getValue());
        Probe.NetworkStateData data = null;
        try {
            data = Probe.NetworkStateData.parseDelimitedFrom(bais);
            bais.close();
        } catch (InvalidProtocolBufferException e) {
            Log.d("INVFORMAT", e.getMessage());
        } catch (IOException e) {
            Log.d("SENDINGRETRY", e.getMessage());
        }
        return data;
    }


}
