/*
 * Gathers key/value pairs from the radio log once a tracing service has been started. pull first
 * checks that the tracemode package is installed; if it is not, pull returns an already-completed
 * future holding an empty Data. Otherwise, only the first call in the process starts that
 * package's service. Every call then submits a task to a shared thread pool. The task reads the
 * last 60 lines of the radio log buffer and parses lines carrying the "+WVTRACE: 10," marker into
 * a Data map.
 */
package net.gallebex.mobip.mobiplib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class XTX626ServiceMode {
    /**
     * A cached pool shared by all pull calls: it creates threads on demand and reuses idle ones.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * This flag is only ever switched from false to true, so the service start is attempted at
     * most once per process. That holds even when the start fails.
     */
    private static final AtomicBoolean called = new AtomicBoolean(false);

    /**
     * Maps each trace field name to its text value, both as raw strings from the log.
     */
    static class Data extends HashMap<String, String> {

    }

    public static class ServiceModeServiceNotFoundException extends Exception {

    }

    /**
     * Detection is a package lookup: NameNotFoundException means the package is absent, so the
     * method returns false.
     */
    public static boolean hasTracemode(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean ret = false;
        try {
            pm.getPackageInfo("com.motorola.android.tracemode", PackageManager.GET_META_DATA);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * Throws only on the call that performs the service start, when startService returns null or
     * throws IllegalArgumentException. Later calls skip the start and just read the log.
     */
    public static Future<Data> pull(Context context) throws ServiceModeServiceNotFoundException {
        if (!hasTracemode(context)) {
            // submit(Runnable, result) gives a future that completes with the empty Data, so
            // callers handle both cases through the same Future type.
            return executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }, new Data());
        }

        // compareAndSet lets exactly one caller start the service even if several call pull
        // concurrently. The flag stays set after a failed start.
        if (called.compareAndSet(false, true)) {
            Intent intent = new Intent();
            intent.setClassName("com.motorola.android.tracemode", "com.motorola.android.tracemode.TraceModeAppService");

            intent.setAction("motorola.intent.action.TRACEMODESERVICE");
            intent.addCategory("android.intent.category.DEFAULT");

            // The element id 10 requested here is the same number that appears in the "+WVTRACE:
            // 10," prefix the reader task looks for.
            intent.putExtra("elementid_selected", 10);
            intent.putExtra("channelcode_selected", 1);
            try {
                // startService returns null when no matching service exists, and that case is
                // reported as not found.
                if (context.startService(intent) == null) {
                    throw new ServiceModeServiceNotFoundException();
                }
            } catch (IllegalArgumentException e) {
                throw new ServiceModeServiceNotFoundException();
            }
        }

        return executor.submit(new Callable<Data>() {
            @Override
            public Data call() {
                Data data = new Data();
                Process p = null;
                try {
                    // "-t 60" makes logcat print the most recent 60 lines of the radio buffer and
                    // exit, so the read loop terminates. Merging stderr means error text arrives
                    // as ordinary lines, which are skipped unless they contain the marker.
                    p = new ProcessBuilder().command("logcat", "-t", "60", "-b", "radio").redirectErrorStream(true).start();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        // Checking the interrupt flag lets Future.cancel(true) stop parsing
                        // between lines; Thread.interrupted() also clears the flag.
                        if (Thread.interrupted()) break;
                        if (line.contains("+WVTRACE: 10,")) {
                            // Example: "x +WVTRACE: 10,a:1 b:2 c" yields the tail "a:1 b:2 c",
                            // which gives a→1 and b→2. "c" is dropped because it has no colon. A
                            // token like "k:v:w" keeps only "v", and later lines overwrite earlier
                            // values for the same key.
                            String[] dataPairs = line.split("\\+WVTRACE: 10,");
                            if (dataPairs.length > 1) {
                                dataPairs = dataPairs[1].split(" ");
                                for (String pair : dataPairs) {
                                    String[] keyVal = pair.split(":");
                                    if (keyVal.length > 1) data.put(keyVal[0], keyVal[1]);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // On a read error the task still returns whatever pairs were parsed before the
                    // failure.
                    e.printStackTrace();
                } finally {
                    // Destroying the process in finally ends logcat even when the loop exits early
                    // through an interrupt or an error.
                    if (p != null) p.destroy();
                }
                return data;
            }
        });
    }

}
