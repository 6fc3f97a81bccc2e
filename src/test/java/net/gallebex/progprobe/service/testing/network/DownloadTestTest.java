/*
 * Exercises DownloadTest against an HTTP server that runs in the test itself on the loopback
 * address. It covers a whole download, a download cut short by a size limit, and downloads checked
 * against a minimum speed. The /file context serves 4 MiB of zero bytes in 64 KiB chunks; the slow
 * test adds its own context to the same server.
 */
package net.gallebex.progprobe.service.testing.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class DownloadTestTest {

    private static final int SIZE = 4 * 1024 * 1024;
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, read back from getAddress() to build the URL; a backlog of 0
        // leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> {
            // The exact length is declared up front; the loop writes 64 chunks of 65536 bytes,
            // since 4194304 is a whole multiple of 65536.
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] chunk = new byte[64 * 1024];
                for (int sent = 0; sent < SIZE; sent += chunk.length) {
                    out.write(chunk);
                }
            } catch (IOException stoppedByClient) {
                // The client may close early when its condition ends the download.
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, ending any exchange still open.
        server.stop(0);
    }

    @Test
    public void downloadsTheWholeFileAndMeasuresItsSpeed() throws IOException {
        DownloadResult result = new DownloadTest(url).download();

        assertEquals(SIZE, result.getTotalBytes());
        assertTrue(result.getAverage() > 0);
        assertTrue(result.getMin() <= result.getAverage() && result.getAverage() <= result.getMax());
    }

    @Test
    public void sizeLimitEndsTheDownloadEarly() throws IOException {
        TerminationCondition condition = new TerminationCondition();
        // The assertions let the total reach or pass 262144 bytes but require it to stop short of
        // the whole 4194304.
        condition.setSizeLimit(256 * 1024);

        DownloadResult result = new DownloadTest(url, condition).download();

        assertTrue(result.getTotalBytes() >= 256 * 1024);
        assertTrue(result.getTotalBytes() < SIZE);
    }

    @Test
    public void aSlowDownloadAboveTheMinimumInBytesPerSecondSucceeds() throws IOException {
        // Ten chunks of 100 bytes, 150 ms apart: about 670 bytes per second, each chunk and overall.
        server.createContext("/slow", exchange -> {
            // Declares 1000 bytes and sends them as ten writes of 100 bytes, each flushed so that
            // it leaves on its own after its pause.
            exchange.sendResponseHeaders(200, 1000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int chunk = 0; chunk < 10; chunk++) {
                    Thread.sleep(150);
                    out.write(new byte[100]);
                    out.flush();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        TerminationCondition condition = new TerminationCondition();
        // 100 bytes per second is well under the roughly 670 the slow context gives, so the
        // download must run to its full 1000 bytes.
        condition.setMinSpeed(100);

        DownloadResult result = new DownloadTest(url.replace("/file", "/slow"), condition).download();

        assertEquals(1000, result.getTotalBytes());
    }

    @Test(expected = IOException.class)
    public void speedBelowTheMinimumFailsTheDownload() throws IOException {
        TerminationCondition condition = new TerminationCondition();
        // No measured speed can reach Double.MAX_VALUE, so the condition must fail the download,
        // and the failure must surface as an IOException.
        condition.setMinSpeed(Double.MAX_VALUE);

        new DownloadTest(url, condition).download();
    }
}
