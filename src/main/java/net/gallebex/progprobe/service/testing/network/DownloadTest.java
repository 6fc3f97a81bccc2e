/*
 * Measures the download speed of one URL by reading it over HTTP in 16 KiB chunks and timing them.
 * download samples the speed about once per second, tracking the minimum, the maximum and a
 * running average. It hands each chunk size to an optional TerminationCondition, which can stop
 * the loop early or abort it by throwing an IOException. If no one-second sample was taken, the
 * average over the whole download serves as minimum, maximum and average.
 */
package net.gallebex.progprobe.service.testing.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTest {

    private String url;
    private TerminationCondition condition;

    public DownloadTest(String url) {
        this.url = url;
        this.condition = null;
    }

    public DownloadTest(String url, TerminationCondition condition) {
        this.url = url;
        this.condition = condition;
    }

    public DownloadResult download() throws IOException {

        HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(false);
        urlConnection.connect();
        InputStream ins = urlConnection.getInputStream();
        // Times are kept as doubles so the speed divisions below are floating point.
        double startTime = System.currentTimeMillis();
        double currentTime = System.currentTimeMillis();
        double prevTime = startTime;
        // min starts at Double.MAX_VALUE so the first sample replaces it. It stays there only if
        // no sample was taken and the fallback below is skipped.
        double min = Double.MAX_VALUE, max = 0.0f, average = 0.0f;
        long currentBytes;
        long totalBytes = 0, accumBytes = 0;
        int i = 0;
        byte[] buffer = new byte[16 * 1024];
        if (condition != null) {
            condition.startDownload();
        }
        try {
            // shouldEnd is checked after a read, so the chunk read when the condition trips is not
            // counted.
            while ((currentBytes = ins.read(buffer)) >= 0) {
                if (condition != null) {
                    if (condition.shouldEnd()) {
                        break;
                    }
                }
                totalBytes = totalBytes + currentBytes;
                accumBytes = accumBytes + currentBytes;
                currentTime = System.currentTimeMillis();

                // Accum speed every second.
                if (currentTime - prevTime > 1000) {
                    // Example: 250000 bytes over 1250 ms gives 200 bytes per ms, which is 200000
                    // bytes per second.
                    double speed = accumBytes / (currentTime - prevTime);
                    speed = speed * 1000.0f;
                    prevTime = currentTime;

                    accumBytes = 0;

                    if (speed < min) {
                        min = speed;
                    }
                    if (speed > max) {
                        max = speed;
                    }

                    // Make the new measure the average measure
                    average = (i * average + speed) / (i + 1.0f);
                    i = i + 1;
                }
                if (condition != null) {
                    // The condition may throw an IOException here, which leaves download immediately,
                    // closing the stream and the connection.
                    condition.addMeasure(currentBytes);
                }
            }
        } finally {
            ins.close();
            urlConnection.disconnect();
        }

        if ((average == 0.0f) && (currentTime != startTime)) {

            // Example: 50000 bytes over 500 ms gives 100000 bytes per second, used below as min,
            // max and average.
            average = totalBytes / (currentTime - startTime);
            average = average * 1000.0f;

            min = average;
            max = average;
            if (condition != null) {
                condition.addMeasure(currentBytes);
            }
        }
        if (condition != null) {
            // The whole-download check may throw after the connection is already closed, and then
            // no result is returned.
            condition.closeDownload();
        }
        return new DownloadResult(min, max, average, totalBytes);
    }

}
