package net.gallebex.progprobe;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import net.gallebex.progprobe.service.db.LocalDBHelper;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the task engine's tests share: a fresh local database and a phone whose IMEI can be read.
 */
public class ProbeTestSupport {

    /** LocalDBHelper is a singleton: each test starts on its own application's database. */
    public static void freshDatabase() throws Exception {
        Field instance = LocalDBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((LocalDBHelper) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    public static void giveImei(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }
}
