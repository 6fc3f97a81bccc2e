/*
 * Immutable result of DownloadTest.download: minimum, maximum and average speed in bytes per
 * second, plus the bytes counted. The package-private constructor keeps creation inside the
 * network package.
 */
package net.gallebex.progprobe.service.testing.network;

public class DownloadResult {
    private double min, max, average;
    private long totalBytes;

    DownloadResult(double min, double max, double average, long totalBytes) {
        this.min = min;
        this.max = max;
        this.average = average;
        this.totalBytes = totalBytes;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getAverage() {
        return average;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
