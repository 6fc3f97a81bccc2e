package net.gallebex.mobiprobecarriereditionapi.measurements.smstracker;

import android.database.Cursor;

/**
 * Reads the newest SMS of the cursor (sorted by date, newest first). Its _id is kept in the
 * SmsStorage, so a message already seen gives null.
 */
public class SmsCursorParser {

    private static final String ID_COLUMN = "_id";
    private static final String BODY_COLUMN = "body";

    private final SmsStorage smsStorage;

    public SmsCursorParser(SmsStorage smsStorage) {
        this.smsStorage = smsStorage;
    }

    public SmsData parse(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(ID_COLUMN));
        if (!smsStorage.isFirstSmsIntercepted() && id == smsStorage.getLastSmsIntercepted()) {
            return null;
        }
        smsStorage.updateLastSmsIntercepted(id);
        String body = cursor.getString(cursor.getColumnIndexOrThrow(BODY_COLUMN));
        return new SmsData(body == null ? "" : body);
    }
}
