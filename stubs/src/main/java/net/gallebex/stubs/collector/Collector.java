package net.gallebex.stubs.collector;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import net.gallebex.stubs.DelimitedServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the coverage collector that net.gallebex.mobip.mobiplib.SendInfoTask sends its
 * samples to (not available here): a TCP server that reads varint-delimited messages with the
 * parser it is given (Probe.NetworkStateData's for the probe), logs and keeps each one, and
 * answers nothing.
 */
public class Collector<T extends MessageLite> extends DelimitedServer {

    private final Parser<T> parser;
    private final List<T> received = new ArrayList<T>();

    /** Listens on 127.0.0.1:port (0 takes a free port) and starts accepting at once. */
    public Collector(int port, Parser<T> parser) throws IOException {
        super(port, "collector");
        this.parser = parser;
        startAcceptor();
    }

    @Override
    protected MessageLite received(byte[] message, UnknownFieldSet fields) throws InvalidProtocolBufferException {
        T parsed = parser.parseFrom(message);
        synchronized (received) {
            received.add(parsed);
            received.notifyAll();
        }
        return null;
    }

    @Override
    protected MessageLite undecodable() {
        return null;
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
}
