/*
 * Robolectric test that takes four library APIs from their providers and calls each one: a report
 * claim, a Wi-Fi calling check, an asynchronous UDP download traffic test and an indoor report
 * export. Three callbacks count down a shared latch: claim, Wi-Fi and the traffic test's final
 * result. The test then checks each answer's content. The export callback is not counted; its
 * bundle is read only after the other three have arrived.
 */
package net.gallebex.mobip.carrieredition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import net.gallebex.mobip.carrieredition.reports.IndoorReportExportProvider;
import net.gallebex.mobip.carrieredition.reports.ReportClaim;
import net.gallebex.mobip.carrieredition.reports.ReportClaimProvider;
import net.gallebex.mobip.carrieredition.reports.ReportExport;
import net.gallebex.mobip.carrieredition.traffictest.TrafficTest;
import net.gallebex.mobip.carrieredition.traffictest.TrafficTestProvider;
import net.gallebex.mobip.carrieredition.wifiTest.WifiTestProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The four library APIs that the first commit gives as dummies answer through their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class DummyApisTest {

    @Test
    public void dummyApisAnswerThroughTheirCallbacks() throws Exception {
        // 3 counts the claim, Wi-Fi and final traffic callbacks; the export callback does not
        // count down.
        CountDownLatch done = new CountDownLatch(3);
        AtomicReference<String> claim = new AtomicReference<>();
        AtomicReference<Boolean> wifiCalling = new AtomicReference<>();
        // Synchronized so that intervals can be appended from whichever thread runs the callback.
        List<TrafficTest.Data> intervals = Collections.synchronizedList(new ArrayList<TrafficTest.Data>());
        AtomicReference<TrafficTest.Data> trafficFinal = new AtomicReference<>();

        ReportClaim reportClaim = ReportClaimProvider.get();
        // Sample claim with contact details and coordinates 40.4, -3.7; the answer is recorded as
        // "code message".
        reportClaim.sendReportClaim(reportClaim.dataReport("Ana", "Ruiz", "600000000", "ana@example.com", "No signal", 40.4, -3.7),
                (code, message) -> { claim.set(code + " " + message); done.countDown(); });
        WifiTestProvider.get().wifiCallingSupported(result -> { wifiCalling.set(result); done.countDown(); });
        // receiveError does nothing, so an error leaves the latch short and the await below fails
        // after 10 s.
        TrafficTestProvider.get(null).runAsyncTest(TrafficTest.Mode.DOWNLOAD_UDP, "imei", 5, 10000L, new TrafficTest.Callback() {
            public void receiveInterval(TrafficTest.Data result) { intervals.add(result); }
            public void receiveFinal(TrafficTest.Data result) { trafficFinal.set(result); done.countDown(); }
            public void receiveError(int errorCode, String errorMessage, boolean fatal) { }
        });
        AtomicReference<Bundle> exported = new AtomicReference<>();
        List<ResultData> results = Collections.singletonList(ResultDataFactory.asString("Signal", "-80 dBm"));
        // exported::set stores the result Bundle that is checked at the end.
        IndoorReportExportProvider.get().export("session-1", Collections.singletonList(new ReportExport.Measurement(10, 20, results)), exported::set);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The claim must answer code 200 with that exact message.
        assertEquals("200 Thanks for your report", claim.get());
        assertNotNull(wifiCalling.get());
        // Exactly seven interval callbacks are expected before the final one.
        assertEquals(7, intervals.size());
        assertNotNull(trafficFinal.get().jitter);
        // speedRating must lie in 0..1.
        assertTrue(trafficFinal.get().speedRating >= 0 && trafficFinal.get().speedRating <= 1);
        assertTrue(exported.get().containsKey("success"));
        // success is true exactly when errorMessage is empty.
        assertEquals(exported.get().getBoolean("success"), exported.get().getString("errorMessage").isEmpty());
    }
}
