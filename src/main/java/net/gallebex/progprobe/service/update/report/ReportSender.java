/*
 * Sends protobuf Report messages over a fresh TCP connection, one length-delimited message after
 * another, then closes the socket. A sender can run through run, which logs network failures,
 * through call, which throws them, or through submit, which queues it on one shared background
 * thread and returns its Future.
 */
package net.gallebex.progprobe.service.update.report;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.gallebex.progprobe.utilities.GUI;
import net.gallebex.protobuff.ProgProbe;

/**
 * Executes log sending from the main task runner (write is blocking) log writing
 * will be handled asynchronously for network operations like establishing
 * connection
 * 
 * 
 */
public class ReportSender implements Callable<Void>, Runnable {

    /**
     * A single worker thread means submitted sends run one at a time, in submission order, never
     * overlapping.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private String ip;
    private int port;
    private int timeout;
    private ProgProbe.Report[] reports;

    public ReportSender(String ip, int port, int timeout, ProgProbe.Report... reports) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
        this.reports = reports;
    }

    @Override
    public void run() {
        try {
            sendEventLog(ip, port, timeout, reports);
        } catch (IOException e) {
            GUI.log("Failed to Send Reports: " + e.getMessage());
        }
    }

    @Override
    public Void call() throws Exception {
        sendEventLog(ip, port, timeout, reports);
        return null;
    }

    public static Future<Void> submit(String ip, int port, int timeout, ProgProbe.Report... events) {
        Callable<Void> rs = new ReportSender(ip, port, timeout, events);
        // An exception from sendEventLog surfaces through the returned Future's get, wrapped in an
        // ExecutionException.
        return executor.submit(rs);
    }

    private static void sendEventLog(String ip, int port, int timeout, ProgProbe.Report... events)
            throws IOException {

        Socket sock = new Socket();
        try {
            // timeout bounds only the connect, in milliseconds; zero waits indefinitely, and the
            // writes below have no timeout.
            sock.connect(new InetSocketAddress(ip, port), timeout);

            OutputStream os = sock.getOutputStream();

            for (ProgProbe.Report r : events) {
                // writeDelimitedTo prefixes each message with its varint length so the receiver
                // can split the stream back into reports.
                r.writeDelimitedTo(os);
            }
        } finally {
            // Closing in finally releases the socket even when connect or a write throws.
            sock.close();
        }
    }
}
