/*
 * Helps run external processes. waitFor polls a process for its exit code until a time limit
 * passes. BufferedSink drains a stream line by line on its own thread, hands each line to an
 * optional handler and closes the reader when done, so a child process does not stall on a full
 * output pipe.
 */
package net.gallebex.progprobe.utilities;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

public class ProcessHelper {
    /**
     * exitValue throws IllegalThreadStateException while the process runs, so the loop polls every
     * 100 ms. The deadline is checked only after a sleep, so a timeout of 250 throws after about
     * 300 ms, and a timeout of 0 still waits one 100 ms sleep.
     */
    public static int waitFor(Process process, long msTimeout) throws TimeoutException, InterruptedException {
        long startTime = System.currentTimeMillis();
        while (true) {
            try {
                return process.exitValue();
            } catch (IllegalThreadStateException e) {
                Thread.sleep(100);
                if (System.currentTimeMillis() >= startTime + msTimeout) {
                    throw new TimeoutException();
                }
            }
        }
    }

    public interface LineHandler {
        void handleLine(String line);
    }

    public static class BufferedSink implements Runnable {
        private final BufferedReader reader;
        private final LineHandler handler;

        public BufferedSink(InputStream is, LineHandler handler) {
            this.reader = new BufferedReader(new InputStreamReader(is));
            this.handler = handler;
        }

        /**
         * Reads until end of stream; a null handler just discards the lines.
         */
        public void run() {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (handler != null) {
                        handler.handleLine(line);
                    }
                }
            } catch (IOException ex) {
                // A read error ends the sink; the reader is closed below
            } finally {
                try {
                    // A close failure is logged to the GUI listeners and Crashlytics, not thrown,
                    // so the sink thread still ends normally.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    GUI.log("Exception closing reader!");
                    Crashlytics.logException(e);
				}
            }
        }
    }
}
