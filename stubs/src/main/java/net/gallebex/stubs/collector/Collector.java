package net.gallebex.stubs.collector;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.TextFormat;
import com.google.protobuf.MessageOrBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Stand-in for the coverage collector that net.gallebex.mobip.mobiplib.SendInfoTask sends its
 * samples to (not available here): a TCP server that reads varint-delimited messages with the
 * parser it is given (Probe.NetworkStateData's for the probe), logs and keeps each one, and
 * answers nothing.
 */
public class Collector<T extends MessageLite> implements Closeable {

    private static final Logger LOG = Logger.getLogger("collector");

    private final Parser<T> parser;
    private final ServerSocket server;
    private final List<T> received = new ArrayList<T>();

    /** Listens on 127.0.0.1:port (0 takes a free port) and starts accepting at once. */
    public Collector(int port, Parser<T> parser) throws IOException {
        this.parser = parser;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "collector-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        LOG.info("collector listening on 127.0.0.1:" + getPort());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        read(socket);
                    }
                }, "collector-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void read(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            T message;
            // parseDelimitedFrom returns null at the end of the stream.
            while ((message = parser.parseDelimitedFrom(in)) != null) {
                int count;
                synchronized (received) {
                    received.add(message);
                    count = received.size();
                    received.notifyAll();
                }
                String text = message instanceof MessageOrBuilder
                        ? TextFormat.shortDebugString((MessageOrBuilder) message) : message.toString();
                LOG.info("#" + count + " from " + socket.getRemoteSocketAddress() + ": " + text);
            }
        } catch (IOException e) {
            LOG.warning("bad message from " + socket.getRemoteSocketAddress() + ": " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** A copy of what has arrived so far, oldest first. */
    public List<T> getReceived() {
        synchronized (received) {
            return new ArrayList<T>(received);
        }
    }

    /** Waits until at least count messages have arrived or the time is up; returns what arrived. */
    public List<T> awaitCount(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            long left;
            while (received.size() < count && (left = end - System.currentTimeMillis()) > 0) {
                received.wait(left);
            }
            return new ArrayList<T>(received);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
