/*
 * Dials a USSD or phone code by starting an ACTION_CALL activity with a tel: URI, escaping every
 * '#' first, so "*100#" is dialed as "tel:*100%23".
 */
package net.gallebex.progprobe.service.testing.ussd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.gallebex.progprobe.utilities.GUI;

public class UssdSender {


    public static void sendUssd(Context context, String destNumber) {
        // '#' must be percent-encoded inside a tel: URI
        String hex0x23 = Uri.encode("#");
        String number = destNumber.replace("#", hex0x23);

        Intent call = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + number));
        // The new-task flag lets startActivity work when the context is not an Activity, such as a
        // service.
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        call.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        GUI.log("Calling " + destNumber);
        context.startActivity(call);
    }



}
