/*
 * Static holder that builds one CallObserver and attaches it to the call log or detaches it.
 * initCallObserver must run before registering or unregistering, since both use the resolver and
 * observer it sets.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.calltracker;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class CallTracker {

    private static final String CONTENT_CALL_URI = "content://call_log/calls";
    private static CallObserver callObserver;
    private static ContentResolver contentResolver;

    public static void initCallObserver(Context mContext) {
        // With a null context, the resolver keeps whatever an earlier call set, which may be null.
        if (mContext != null) {
            contentResolver = mContext.getContentResolver();
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; onChange is delivered there.
        Handler callHandler = new Handler();
        CallCursorParser callCursorParser = initCallCursorParser(mContext);
        callObserver = new CallObserver(mContext, contentResolver, callHandler, callCursorParser);
    }

    private static CallCursorParser initCallCursorParser(Context mContext) {
        return new CallCursorParser(mContext);
    }

    public static void registerCallContentObserver() {
        Logger.e("====registerCallContentObserver===");
        Uri callUri = Uri.parse(CONTENT_CALL_URI);
        // notifyForDescendants is true, so changes to single call rows under this URI also notify.
        contentResolver.registerContentObserver(callUri, true, callObserver);
    }

    public static void unregisterCallContentObserver() {
        contentResolver.unregisterContentObserver(callObserver);
    }
}
