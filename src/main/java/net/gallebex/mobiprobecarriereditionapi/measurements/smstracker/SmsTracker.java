/*
 * Keeps one shared SmsObserver in static state. initSmsObserver builds it from the context's
 * ContentResolver, a Handler, and a parser whose storage is PrefsSms. The register and unregister
 * methods attach and detach it on the SMS URI. initSmsObserver must run before
 * registerSmsContentObserver.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.smstracker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class SmsTracker {

    private static final String CONTENT_SMS_URI = "content://sms";
    /**
     * Static, so a second initSmsObserver call replaces the observer, and unregister then detaches
     * only the newest one.
     */
    private static SmsObserver smsObserver;
    private SmsData smsData;
    private static ContentResolver contentResolver;

    public static void initSmsObserver(Context mContext){
        Logger.e("====Initialize Sms Tracker===");

        if(mContext!=null)
            contentResolver=mContext.getContentResolver();

        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one. onChange is delivered there.
        Handler handler = new Handler();
        SmsCursorParser smsCursorParser = initSmsCursorParser(mContext);
        smsObserver=new SmsObserver(mContext,contentResolver,handler,smsCursorParser);
    }


    private static SmsCursorParser initSmsCursorParser(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SmsStorage smsStorage = new PrefsSms(sharedPreferences);
        return new SmsCursorParser(smsStorage);
    }

    public static void registerSmsContentObserver(){
        Logger.e("====registerSmsContentObserver===");
        Uri uriSMSURI = Uri.parse(CONTENT_SMS_URI);
        // notifyForDescendants is true, so changes under child URIs such as the inbox also trigger
        // onChange.
        contentResolver.registerContentObserver(uriSMSURI, true, smsObserver);
    }

    public static void unregisterSmsContentObserver(){
        contentResolver.unregisterContentObserver(smsObserver);
    }

}
