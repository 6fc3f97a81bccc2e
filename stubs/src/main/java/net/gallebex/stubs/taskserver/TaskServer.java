package net.gallebex.stubs.taskserver;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import net.gallebex.stubs.DelimitedServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the progprobe task server that net.gallebex.progprobe.service.update.task.TaskClient
 * sends its heartbeats to (not available here): a TCP server that reads each varint-delimited
 * Heartbeat, logs and keeps it, and answers it with the delimited HeartbeatResponse it was given
 * at start (registered, with its tasks, scripts and commands).
 */
public class TaskServer extends DelimitedServer {

    private final Parser<? extends MessageLite> heartbeatParser;
    private final MessageLite response;
    private final List<MessageLite> heartbeats = new ArrayList<MessageLite>();

    /** Listens on 127.0.0.1:port (0 takes a free port) and starts accepting at once. */
    public TaskServer(int port, Parser<? extends MessageLite> heartbeatParser, MessageLite response) throws IOException {
        super(port, "taskserver");
        this.heartbeatParser = heartbeatParser;
        this.response = response;
        startAcceptor();
    }

    @Override
    protected MessageLite received(byte[] message, UnknownFieldSet fields) throws InvalidProtocolBufferException {
        MessageLite heartbeat = heartbeatParser.parseFrom(message);
        synchronized (heartbeats) {
            heartbeats.add(heartbeat);
        }
        return response;
    }

    @Override
    protected MessageLite undecodable() {
        return null;
    }

    /** A copy of the heartbeats received so far, oldest first. */
    public List<MessageLite> getHeartbeats() {
        synchronized (heartbeats) {
            return new ArrayList<MessageLite>(heartbeats);
        }
    }
}
