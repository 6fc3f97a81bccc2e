/*
 * Presses the power key through a root shell, but only when RootChecker reports a rooted device.
 * It drains the command's output on two threads and waits for it to finish. Any failure is logged
 * instead of being thrown.
 */
package net.gallebex.progprobe.utilities;

import com.crashlytics.android.Crashlytics;

import java.io.InputStream;

public class ScreenLocker {

    public static void lockScreen(){
        if(RootChecker.isDeviceRooted()) {
            Process p = null;
            try {
                p = new ProcessBuilder().command("su", "-c", "input keyevent KEYCODE_POWER").start();
                InputStream stdout = p.getInputStream();
                InputStream stderr = p.getErrorStream();
                // The sinks have no handler, so output is only drained and never used.
                Thread stdoutSink = new Thread(new ProcessHelper.BufferedSink(stdout, null));
                Thread stderrSink = new Thread(new ProcessHelper.BufferedSink(stderr, null));
                stdoutSink.start();
                stderrSink.start();
                p.waitFor();
                // Joining after waitFor lets both sinks read to the end of the stream and close
                // their readers.
                stdoutSink.join();
                stderrSink.join();
            } catch (Exception e) {
                GUI.log("CALL_T: Error locking screen");
                Crashlytics.logException(e);
            } finally {
                if(p != null) {
                    // Runs after success or failure, and after an exit it has no effect.
                    p.destroy();
                }
            }
        }
    }
}
