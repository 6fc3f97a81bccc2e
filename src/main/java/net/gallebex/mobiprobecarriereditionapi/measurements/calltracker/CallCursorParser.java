package net.gallebex.mobiprobecarriereditionapi.measurements.calltracker;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;

/**
 * Reads the newest call-log row (the cursor is sorted by date, newest first). The row is kept in
 * the temp call values, so a row already seen gives null.
 */
public class CallCursorParser {

    private final Context context;

    public CallCursorParser(Context context) {
        this.context = context;
    }

    public CallData parse(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
        String date = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
        String type = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE));
        // The call log holds the duration in seconds; the thresholds are in milliseconds.
        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)) * 1000L;
        if (number == null) {
            number = "";
        }

        if (number.equals(ListenablePreferences.getTempCallNumber(context))
                && date.equals(ListenablePreferences.getTempCallDate(context))
                && type.equals(ListenablePreferences.getTempCallType(context))) {
            return null;
        }
        ListenablePreferences.setTempCallNumber(context, number);
        ListenablePreferences.setTempCallDate(context, date);
        ListenablePreferences.setTempCallType(context, type);
        return new CallData(number, date, type, duration);
    }
}
