/*
 * Robolectric tests for the signal API that SignalDetailsProvider hands out, plus one check of
 * ResultDataFactory's progress bar. Each test gets the API for the Robolectric application and
 * attaches the shared listener, which appends every SignalDetails it receives to the received
 * list. The test then changes the shadowed TelephonyManager state and checks what the list holds.
 * tearDown clears the listeners and nulls the singleton, so the next test starts with no attached
 * listeners and a new instance.
 */
package net.gallebex.mobip.carrieredition.globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.ResultDataFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignalDetailsProviderTest {

    /**
     * Holds every delivery in arrival order; tests check either its size or its last element.
     */
    private final List<GetSignalDetailsApi.SignalDetails> received = new ArrayList<>();
    /**
     * A single instance stored in a field, so detachListener is given the same object that
     * attachListener received.
     */
    private final GetSignalDetailsApi.GetSignalDetailsListener listener = received::add;

    @After
    public void tearDown() {
        // Runs before the static is nulled, while getApi still returns this test's instance.
        SignalDetailsProvider.getApi(RuntimeEnvironment.getApplication()).clearListeners();
        // The API is a singleton: the next test starts on its own application.
        ReflectionHelpers.setStaticField(GetSignalDetailsApiImpl.class, "instance", null);
    }

    @Test
    public void listenerGetsSignalTechnologyAndCell() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager shadow = shadowOf(telephony);
        SignalDetailsProvider.getApi(context).attachListener(listener);

        // -83 dBm is GSM ASU 15, which the API turns back into 15 * 2 - 113 = -83 dBm.
        shadow.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-83, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1234, 56789);
        shadow.setCellLocation(cell);
        // Robolectric's telephony has no setter for the data connection, so the host's callback is made here.
        shadow.getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);

        // Each of the three telephony changes may cause its own delivery, so only the last one is
        // expected to reflect all of them.
        GetSignalDetailsApi.SignalDetails last = received.get(received.size() - 1);
        assertNotNull(last.getSignalStrength());
        // BigDecimal.equals also compares scale, so the value must come back as -83 with scale 0,
        // not as -83.0.
        assertEquals(new BigDecimal(-83), last.getSignalStrength().numericValue);
        assertEquals("LTE", last.getTechnologyAdvancedName());
        assertEquals("4G", last.getTechnologySimpleName());
        assertEquals(Integer.valueOf(1234), last.getLac());
        assertEquals(Integer.valueOf(56789), last.getCellId());
    }

    @Test
    public void detachingTheLastListenerStopsTheUpdates() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager shadow = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        GetSignalDetailsApi api = SignalDetailsProvider.getApi(context);
        api.attachListener(listener);
        api.detachListener(listener);
        // Counts any deliveries made during attach and detach, so the check measures only what the
        // cell change causes.
        int before = received.size();

        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1, 2);
        shadow.setCellLocation(cell);

        // An unchanged count shows the cell update reached no listener after the last one was
        // detached.
        assertEquals(before, received.size());
    }

    @Test
    public void aListenerDetachingInItsCallbackLeavesTheOthersNotified() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager shadow = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        final GetSignalDetailsApi api = SignalDetailsProvider.getApi(context);
        api.attachListener(new GetSignalDetailsApi.GetSignalDetailsListener() {
            @Override
            public void notifyResponse(GetSignalDetailsApi.SignalDetails details) {
                api.detachListener(this);
            }
        });
        // Attached second, so it is still waiting its turn when the first listener removes itself
        // during the same dispatch.
        api.attachListener(listener);

        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1, 2);
        shadow.setCellLocation(cell);

        // The one cell change gives exactly one delivery here: removing another listener
        // mid-dispatch neither skips this listener nor notifies it twice.
        assertEquals(1, received.size());
    }

    @Test
    public void equalBoundsWithDecimalsGiveNoFraction() {
        // Minimum, maximum and value are all 1.0, which leaves a zero-width range; the bar is
        // expected to have neither a fraction nor a string value.
        ResultData bar = ResultDataFactory.asProgressBar("Signal", new BigDecimal("1.0"), new BigDecimal("1.0"), new BigDecimal("1.0"));
        assertNull(bar.getFraction());
        assertNull(bar.stringValue);
    }
}
