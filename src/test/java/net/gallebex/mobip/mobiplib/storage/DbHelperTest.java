package net.gallebex.mobip.mobiplib.storage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import net.gallebex.mobip.probe.protobuf.Probe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * An unsent sample is kept as a delimited Probe.NetworkStateData and comes back whole, with
     * its optional fields, its location and the app type that SendInfoTask adds.
     */
    @Test
    public void keepsAnUnsentSampleAndGivesItBack() throws Exception {
        Probe.NetworkStateData sample = Probe.NetworkStateData.newBuilder()
                .setProbeTime(1700000000123L)
                .setIsGsm(true)
                .setCellId(268435455)
                .setLteRsrp(-97)
                .setT3GBand("B1")
                .setGpsLocation(Probe.Location.newBuilder().setLatitude(-34.6).setLongitude(-58.4)
                        .setAccuracy(12.5f).setProvider("gps"))
                .setTotalRxBytes(5000000000L)
                .setTenantId("tenant-7")
                .setAppType(3)
                .build();

        // The helper is a singleton: a test run before this one may have left it on its own database.
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.addRegister(sample);

        ArrayList<NetStateDataDBObject> pending = db.getRegisters(true);
        assertEquals(1, pending.size());
        Probe.NetworkStateData back = pending.get(0).getData();
        assertEquals(sample, back);
        assertEquals(-97, back.getLteRsrp());
        assertEquals("tenant-7", back.getTenantId());
    }

    /** A traffic test is stored with its own timestamp and address and read back the same. */
    @Test
    public void keepsATrafficTestWithItsTimestamp() throws Exception {
        TrafficTestDBObject test = new TrafficTestDBObject(1, 2000000L, 4, 500, 8000000L, 5, 1600,
                "LTE", "Av. de Mayo 575", -34.6, -58.4, 1700000000123L);

        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.addTrafficTest(test);

        TrafficTestDBObject back = db.getLastTrafficTest();
        assertEquals(Long.valueOf(1700000000123L), back.getTimestamp());
        assertEquals("Av. de Mayo 575", back.getDireccion());
    }
}
