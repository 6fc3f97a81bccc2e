package net.gallebex.progprobe;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import net.gallebex.progprobe.service.db.LocalDBHelper;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the task engine's tests share: a fresh local database, a phone whose IMEI can be read and
 * the signal its radio reports.
 */
public class ProbeTestSupport {

    /** LocalDBHelper is a singleton: each test starts on its own application's database. */
    public static void freshDatabase() throws Exception {
        LocalDBHelper instance = ReflectionHelpers.getStaticField(LocalDBHelper.class, "instance");
        if (instance != null) {
            instance.close();
        }
        ReflectionHelpers.setStaticField(LocalDBHelper.class, "instance", null);
    }

    public static void giveImei(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    /** What the radio reports for a GSM signal of this many dBm, with no LTE value. */
    public static SignalStrength gsmSignal(int dbm) {
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    /** Waits (20 s at most) for a telephony listener, as a drive-test worker registers, then reports the signal. */
    public static void reportGsmSignalOnceListened(Application app, int dbm) throws InterruptedException {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(tm).getListener() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(tm).setSignalStrength(gsmSignal(dbm));
    }
}
