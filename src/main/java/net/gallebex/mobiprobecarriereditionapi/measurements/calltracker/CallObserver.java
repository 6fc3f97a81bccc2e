/*
 * Reacts to call-log changes by reading the newest call and updating persisted counts of short
 * calls and retries for each call direction. onChange first checks that the log can be read and
 * has rows. processCall then queries the log again, newest first, hands that cursor to the parser,
 * and runs the resulting CallData through checkShortCall and then checkCallRetry. The counters and
 * the last call's number, type and date live in ListenablePreferences, so they outlast each
 * notification; the int fields only hold a value while it is being incremented.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.calltracker;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import java.util.Date;

import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class CallObserver extends ContentObserver {

    private static final Uri CALL_URI = Uri.parse("content://call_log/calls");
    /**
     * Newest first, so the details cursor starts with the most recent call.
     */
    private static final String CALL_ORDER = CallLog.Calls.DATE + " DESC";

    public static final long CALL_RETRY_THRESHOLD = 30000; // 30 Seconds.
    public static final long SHORT_CALL_THRESHOLD = 30000; // 30 Seconds;
    /**
     * These are the CallLog type values for incoming and outgoing calls, held as strings; any
     * other type, such as a missed call, matches neither switch and is not counted.
     */
    public static final String INCOMING_TYPE = "1";
    public static final String OUTGOING_TYPE = "2";

    private ContentResolver contentResolver;
    private CallCursorParser callCursorParser;
    private Context context;
    private int callRetryCount;
    private int shortCallCount;

    public CallObserver(Context context, ContentResolver contentResolver, Handler handler, CallCursorParser callCursorParser) {
        super(handler);
        Logger.e("====CallObserver===");
        this.context = context;
        this.contentResolver = contentResolver;
        this.callCursorParser = callCursorParser;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Logger.e("====CallObserver++++onChange===");

        Cursor callCursor = null;
        try {
            callCursor = getCallContentObserverCursor();
            // This unsorted query only acts as a gate: the cursor is null without READ_CALL_LOG,
            // and moveToFirst is false on an empty log, and in either case nothing is processed.
            if (callCursor != null && callCursor.moveToFirst()) {
                processCall(callCursor);
            }
        } finally {
            close(callCursor);
        }
    }

    /**
     * Permission is checked on every change, so if it is revoked, processing stops without an
     * error.
     */
    private Cursor getCallContentObserverCursor() {
        Cursor callContentObserverCursor = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            callContentObserverCursor = contentResolver.query(CALL_URI, null, null, null, null);
        }
        return callContentObserverCursor;
    }

    /**
     * Any exception from the second query, the parser or the checks is logged and dropped, so it
     * never leaves onChange; the details cursor is closed either way.
     */
    private void processCall(Cursor callCursor) {
        Logger.e("====CallObserver++++processCall===");
        Cursor callDetailsCursor = null;
        CallData callData;
        try {
            callDetailsCursor = getCallDetailsCursor(CALL_URI);
            callData = parseCall(callDetailsCursor);
            checkCallDetails(callData);
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            close(callDetailsCursor);
        }
    }

    /**
     * A null result from the parser skips both checks and leaves the stored last call as it was.
     */
    private void checkCallDetails(CallData callData) {
        if (callData != null) {
            checkShortCall(callData);
            checkCallRetry(callData);
        }
    }

    /**
     * A retry has the same type and number as the stored last call, ignoring case, and falls
     * within the retry threshold. This call is then stored as the last call whether or not it
     * counted, so the old values must be compared before storeLastCall overwrites them.
     */
    private void checkCallRetry(CallData callData) {
        Logger.e("====CallObserver++++checkCallRetry===");
        if (callData.getCallType().equalsIgnoreCase(ListenablePreferences.getLastCallType(context)) &&
                callData.getCallNumber().equalsIgnoreCase(ListenablePreferences.getLastCallNumber(context))) {
            if (isCallRetry(callData.getCallDate(), ListenablePreferences.getLastCallDate(context))) {
                switch (callData.getCallType()) {
                    case INCOMING_TYPE:
                        // Reads the persisted count, stores it plus one and puts the new value on
                        // the CallData; for example, a stored 2 becomes 3.
                        callRetryCount = ListenablePreferences.getIncomingCallRetryCount(context);
                        ListenablePreferences.setIncomingCallRetryCount(context, ++callRetryCount);
                        callData.setIncomingCallRetryCount(callRetryCount);
                        break;
                    case OUTGOING_TYPE:
                        callRetryCount = ListenablePreferences.getOutgoingCallRetryCount(context);
                        ListenablePreferences.setOutgoingCallRetryCount(context, ++callRetryCount);
                        callData.setOutgoingCallRetryCount(callRetryCount);
                        break;
                }
            }
        }
        storeLastCall(callData);
        notifyCallListener(callData);
    }

    private void checkShortCall(CallData callData) {
        Logger.e("====CallObserver++++checkShortCall===");
        // A zero duration is not short, but a duration equal to the threshold is; the threshold is
        // read from Prefs each time.
        if (callData.getCallDuration() > 0 && callData.getCallDuration() <= Prefs.getShortCallThreshold(context)) {
            switch (callData.getCallType()) {
                case INCOMING_TYPE:
                    shortCallCount = ListenablePreferences.getIncomingShortCallCount(context);
                    ListenablePreferences.setIncomingShortCallCount(context, ++shortCallCount);
                    callData.setIncomingShortCallCount(shortCallCount);
                    break;
                case OUTGOING_TYPE:
                    shortCallCount = ListenablePreferences.getOutgoingShortCallCount(context);
                    ListenablePreferences.setOutgoingShortCallCount(context, ++shortCallCount);
                    callData.setOutgoingShortCallCount(shortCallCount);
                    break;
            }
            // Only short calls are notified here; checkCallRetry notifies again for every call.
            notifyCallListener(callData);
        }
    }

    /**
     * If the two date strings are identical, they are the same log entry seen again, so a repeated
     * notification is not a retry. Otherwise the millisecond gap is tested: stored 1000000 and new
     * 1020000 give 20000, which is a retry under a 30000 threshold. A negative gap also passes.
     */
    private boolean isCallRetry(String recentCallDate, String oldCallDate) {
        boolean isRetry = false;
        if (!recentCallDate.equalsIgnoreCase(oldCallDate)) {
            // A non-numeric date throws NumberFormatException, which processCall logs.
            Date recentCallDateObj = new Date(Long.parseLong(recentCallDate));
            Date oldCallDateObj = new Date(Long.parseLong(oldCallDate));
            long callDateDiff = recentCallDateObj.getTime() - oldCallDateObj.getTime();
            if (callDateDiff <= Prefs.getRetryCallThreshold(context)) {
                isRetry = true;
            }
        }
        return isRetry;
    }

    private Cursor getCallDetailsCursor(Uri callUri) {
        return callUri != null ? contentResolver.query(callUri, null, null, null, CALL_ORDER) : null;
    }

    private CallData parseCall(Cursor callDetailsCursor) {
        return callCursorParser.parse(callDetailsCursor);
    }

    private void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Copies all four stored counters onto the CallData, not only the one just changed, and logs
     * them.
     */
    private void notifyCallListener(CallData callData) {
        callData.setIncomingCallRetryCount(ListenablePreferences.getIncomingCallRetryCount(context));
        callData.setOutgoingCallRetryCount(ListenablePreferences.getOutgoingCallRetryCount(context));
        callData.setIncomingShortCallCount(ListenablePreferences.getIncomingShortCallCount(context));
        callData.setOutgoingShortCallCount(ListenablePreferences.getOutgoingShortCallCount(context));

        String logTxt = "Incoming Call retry count:- " + ListenablePreferences.getIncomingCallRetryCount(context) +
                        "\nOutgoing Call retry count:- " + ListenablePreferences.getOutgoingCallRetryCount(context) +
                        "\nIncoming Short Call count:- " + ListenablePreferences.getIncomingShortCallCount(context) +
                        "\nOutgoing Short Call count:- " + ListenablePreferences.getOutgoingShortCallCount(context);
        Logger.e(logTxt);
    }

    private void storeLastCall(CallData callData) {
        ListenablePreferences.setLastCallNumber(context, callData.getCallNumber());
        ListenablePreferences.setLastCallType(context, callData.getCallType());
        ListenablePreferences.setLastCallDate(context, callData.getCallDate());
    }
}
