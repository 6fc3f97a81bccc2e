/*
 * Validates email and phone input with Android's Patterns matchers, adding length, zero-count and
 * leading-zero checks for phone numbers.
 */
package net.gallebex.mobip.thecoverageproject.utility;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Input Validation Util
 * <p/>
 */
public class InputValidateUtil {

    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static final boolean isValidPhone(String phone){
        int zeroCount = 0;
        for (int i = 0; phone != null && i < phone.length(); i++) {
            if (phone.charAt(i) == '0')
                zeroCount++;
        }

        boolean check = false;
        // Rejects null, fewer than 10 characters before trimming, more than 8 zeros, or a leading
        // 0 (so 0123456789 fails); anything else is trimmed and matched against Patterns.PHONE.
        if(phone == null || phone.length() < 10 || zeroCount > 8 || phone.indexOf("0") == 0) {
            check = false;
        } else {
            phone = phone.trim();
            check = Patterns.PHONE.matcher(phone).matches();
        }
        return check;
    }
}
