/*
 * Stores the _id of the last intercepted SMS under one preference key, so SmsCursorParser can skip
 * a message it has already seen.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.smstracker;

import android.content.SharedPreferences;

/**
 * SmsStorage over the given SharedPreferences (SmsTracker passes the default ones).
 */
public class PrefsSms implements SmsStorage {

    private static final String KEY_LAST_SMS_INTERCEPTED = "prefs_last_sms_intercepted";

    private final SharedPreferences sharedPreferences;

    public PrefsSms(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public boolean isFirstSmsIntercepted() {
        // The key's absence, not any sentinel value, marks the first message, so once an id is
        // stored, even -1, it counts as seen.
        return !sharedPreferences.contains(KEY_LAST_SMS_INTERCEPTED);
    }

    @Override
    public int getLastSmsIntercepted() {
        return sharedPreferences.getInt(KEY_LAST_SMS_INTERCEPTED, -1);
    }

    @Override
    public void updateLastSmsIntercepted(int newSmsIntercepted) {
        // commit writes synchronously, so the id is on disk before the parser returns.
        sharedPreferences.edit().putInt(KEY_LAST_SMS_INTERCEPTED, newSmsIntercepted).commit();
    }
}
