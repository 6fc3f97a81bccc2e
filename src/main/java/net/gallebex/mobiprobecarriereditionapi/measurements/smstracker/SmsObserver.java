/*
 * Reacts to SMS provider changes by reading the inbox and counting which configured regex the
 * message body matches. onChange queries the provider, but only if READ_SMS is granted. If any row
 * exists, processSms queries the inbox newest first, SmsCursorParser turns it into SmsData, and
 * checkSmsContent tries the regexes from Prefs in order. A match increments a per-pattern counter
 * in the default SharedPreferences. It also places that count in the map stored through
 * ListenablePreferences. Cursors are closed in finally blocks.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.smstracker;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.backend.Prefs;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class SmsObserver extends ContentObserver {

    /**
     * The broad URI only serves to detect a change, while the inbox URI supplies the message that
     * is parsed.
     */
    private static final Uri SMS_URI = Uri.parse("content://sms/");
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    private static final String PROTOCOL_COLUMN_NAME = "protocol";
    private static  final String SMS_ORDER = "date DESC";
    private static final String PREFS_SMS_COUNT_KEY="prefs_sms_count_key";

    private Context context;
    /**
     * The name and pattern of the regex being tried are overwritten at each recursion step, so
     * after a search they hold the last regex tried.
     */
    private String patternString="";
    private String patterName="";

    /**
     * Holds the matched pattern's count only briefly, while it is being incremented. The lasting
     * value is kept in sharedPreferences.
     */
    private int smsCount = 0;
    private SharedPreferences sharedPreferences;
    private SmsCursorParser smsCursorParser;
    private ContentResolver contentResolver;

    public SmsObserver(Context context, ContentResolver contentResolver, Handler handler, SmsCursorParser smsCursorParser) {
        super(handler);
        Logger.e("====SmsObserver===");
        this.context = context;
        this.contentResolver = contentResolver;
        this.smsCursorParser = smsCursorParser;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);

    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);


        Logger.e("====SmsObserver++++onChange===");
        Cursor cursor = null;
        try {
            cursor = getSmsContentObserverCursor();
            // A null cursor (no permission) or an empty provider skips processing.
            if(cursor != null && cursor.moveToFirst()) {
                processSms(cursor);
            }
        } finally {
            close(cursor);
        }
    }

    private Cursor getSmsContentObserverCursor(){
        Cursor cursor = null;

        if(ActivityCompat.checkSelfPermission(this.context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED){
            cursor = this.contentResolver.query(SMS_URI, null, null, null, null);
        }

        return cursor;
    }

    private void processSms(Cursor cursor) {
        Cursor smsCursor = null;
        try {
            // getColumnIndex returns -1 for a missing column, and getString then throws into the
            // catch below. The protocol value does not change which URI is queried.
            String protocol = cursor.getString(cursor.getColumnIndex(SmsObserver.PROTOCOL_COLUMN_NAME));
            smsCursor = getSmsCursor(protocol);

            SmsData smsData = parseSms(smsCursor);
            checkSmsContent(smsData,0);

        } catch (Exception e) {
            // Any failure, including a bad regex or a parser error, is logged and that SMS is not
            // counted.
            Logger.e(e);
        } finally {
            close(smsCursor);
        }
    }

    // Tries the stored regexes in order and counts the first one matching the SMS body.
    private void checkSmsContent(SmsData smsData, int regexIndex) {

        Logger.e("checkSmsContent");

        // The regex list and count map are reloaded at every recursion step.
        ArrayList<SmsRegex> regexArrayList= Prefs.loadRegexList(context);
        HashMap<String, Integer> smsCountMap=ListenablePreferences.loadSmsCountList(context);

        // Recursion ends when regexIndex passes the list. Example: with regexes [A, B] and a body
        // matching only B, index 0 fails, index 1 matches, and only B is counted. If nothing
        // matches, nothing is stored.
        if(smsData!=null && regexArrayList.size()>regexIndex) {

            // Newlines become spaces, so patterns written for one line can span a multi-line body.
            String smsBody=smsData.getMessage().replace("\n"," ");
            Logger.e("checkSmsContent_replaced=====",smsBody);

            this.patterName=regexArrayList.get(regexIndex).getRegexName();
            this.patternString=regexArrayList.get(regexIndex).getRegexPattern();

            // A null pattern ends the search at this index, and later regexes are not tried.
            if(this.patternString!=null && smsBody!=null) {

                // An invalid pattern throws PatternSyntaxException, which processSms catches.
                Pattern pattern = Pattern.compile(this.patternString);
                Matcher matcher = pattern.matcher(smsBody);

                // find() accepts a match anywhere in the body, not only a match of the whole body.
                if (matcher.find()) {
                    Logger.e("Match Found");

                    // Example: a stored count of 4 is read, incremented, and saved as 5.
                    smsCount = getSmsCount(patterName);
                    saveSmsCount(patterName, ++smsCount);

                    // The map also holds other patterns' counts, so only the matched pattern's
                    // entry is replaced.
                    if ((smsCountMap == null)) {
                        smsCountMap = new HashMap<>();
                    } else if (smsCountMap != null && smsCountMap.size() > 0) {

                        if (smsCountMap.containsKey(this.patterName))
                            smsCountMap.remove(this.patterName);
                    }

                    // commit() has already written synchronously, so this read returns the new
                    // value, for example 5.
                    smsCountMap.put(this.patterName, getSmsCount(patterName));
                    smsData.setSmsCountMap(smsCountMap);
                    notifySmsListener(smsData);

                } else {
                    Logger.e("No Match Found");
                    checkSmsContent(smsData, regexIndex+1);
                }
            }
        }

    }

    private void saveSmsCount(String patterName, int smsCount) {
        // The name is uppercased, so "promo" and "PROMO" share one counter.
        String key="PREFS_SMS_COUNT_"+patterName.toUpperCase();
        sharedPreferences.edit().putInt(key, smsCount).commit();
    }

    private int getSmsCount(String patterName) {

        String key="PREFS_SMS_COUNT_"+patterName.toUpperCase();
        return sharedPreferences.getInt(key, 0);
    }

    private void notifySmsListener(SmsData smsData) {

        // Stores the whole map, so each pattern's latest count stays together in one saved entry.
        ListenablePreferences.storeSmsCountList(context,smsData.getSmsCountMap());

        Logger.e("SMS Count:- "+ smsData.getSmsCountMap().toString());
    }

    private Cursor getSmsCursor(String protocol) {
        return getSmsDetailsCursor(protocol);
    }

    private Cursor getSmsDetailsCursor(String protocol) {

        // The protocol argument is not used, and the inbox is always queried.
        return getSmsDetailsCursor(SMS_INBOX_URI);
    }

    private Cursor getSmsDetailsCursor(Uri uri) {
        Cursor cursor = null;
        if (uri != null) {
            // A null projection returns all columns for the parser.
            cursor = contentResolver.query(uri, null, null, null, SMS_ORDER);
        }
        return cursor;
    }

    private SmsData parseSms(Cursor smsCursor) {
        return smsCursorParser.parse(smsCursor);
    }

    private void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

}
