/*
 * Answers the wifi calling question with a random boolean, delivered from a new thread after a
 * three second delay.
 */
package net.gallebex.mobip.carrieredition.wifiTest;

import java.util.Random;

import net.gallebex.mobip.carrieredition.globals.Callback;

public class WifiTestImp implements WifiTest{

    @Override
    public void wifiCallingSupported(final Callback<Boolean> callback) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // If this sleep is interrupted, the callback is never called.
                    this.sleep(3000L);
                    Random random = new Random();
                    callback.receive(random.nextBoolean());

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }
}
