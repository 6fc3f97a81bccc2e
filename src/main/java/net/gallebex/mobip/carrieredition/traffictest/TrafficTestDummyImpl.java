/*
 * Simulates a traffic test: each run starts a background thread that reports seven random interval
 * results and then one final result to the callback, with jitter filled in only for the UDP modes.
 */
package net.gallebex.mobip.carrieredition.traffictest;

import java.util.Random;

public class TrafficTestDummyImpl implements TrafficTest {

    // Escala de 0 a 50 Mbps
    private static final float maxSpeed = 50.0f;

    // Desplazamiento de la escala logarítmica
    private static final double ESCALA = 0.625;

    // Velocidades en bytes / segundo
    private static double speedRating(double Bps) {
        // Logarithmic mapping of bytes per second onto 0..1: zero speed gives
        // log(0.625)/log(0.625) - 1 = 0, maxSpeed*1024*1024 gives 1, and 25*1024*1024 gives about
        // 0.85.
        double speedRatingRaw = (Math.log((Bps / 1024.0 / 1024.0) + ESCALA) / Math.log(ESCALA) - 1) / (Math.log(maxSpeed + ESCALA) / Math.log(ESCALA) - 1);
        return Math.min(1.0, speedRatingRaw);
    }

    @Override
    public void runAsyncTest(final Mode measureRequest, String imei, int iperfTimeInSecs, Long msProcessTimeout, final Callback callback) {

        Thread thread = new Thread() {
            @Override
            public void run() {

                // If a sleep is interrupted, the run ends with no final or error callback.
                try {


                    // Seven intervals 500 ms apart, so the final result arrives after about 3.5
                    // seconds; all callbacks run on this thread, not the caller's.
                    for (int i = 0; i < 7; i++) {

                        Thread.sleep(500L);

                        TrafficTest.Data result = new TrafficTest.Data();

                        result.speed = new Random().nextDouble() * maxSpeed * 1024 * 1024;
                        result.speedRating = speedRating(result.speed);

                        if (measureRequest == TrafficTest.Mode.DOWNLOAD_UDP || measureRequest == TrafficTest.Mode.UPLOAD_UDP) {
                            result.jitter = new Random().nextDouble() * 200;
                        }

                        result.success = true;

                        callback.receiveInterval(result);
                    }


                    TrafficTest.Data result = new TrafficTest.Data();

                    // The final speed is drawn from a much smaller range than the interval speeds,
                    // so its rating comes out low.
                    result.speed = new Random().nextDouble() * 200.0 * 1024;
                    result.speedRating = speedRating(result.speed);

                    if (measureRequest == TrafficTest.Mode.DOWNLOAD_UDP || measureRequest == TrafficTest.Mode.UPLOAD_UDP) {
                        result.jitter = new Random().nextDouble() * 200;
                    }

                    result.success = true;

                    callback.receiveFinal(result);

                } catch (InterruptedException e) {
                    e.printStackTrace();

                }


            }
        };

        thread.start();

    }

    @Override
    public void stopAllTests() {

    }
}
