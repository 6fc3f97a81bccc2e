package net.gallebex.stubs.taskserver;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.TextFormat;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Stand-in for the progprobe task server that net.gallebex.progprobe.service.update.task.TaskClient
 * sends its heartbeats to (not available here): a TCP server that reads one varint-delimited
 * Heartbeat per connection, logs and keeps it, and answers it with the delimited
 * HeartbeatResponse it was given at start (registered, with its tasks, scripts and commands).
 */
public class TaskServer implements Closeable {

    private static final Logger LOG = Logger.getLogger("taskserver");

    private final Parser<? extends MessageLite> heartbeatParser;
    private final MessageLite response;
    private final ServerSocket server;
    private final List<MessageLite> heartbeats = new ArrayList<MessageLite>();

    /** Listens on 127.0.0.1:port (0 takes a free port) and starts accepting at once. */
    public TaskServer(int port, Parser<? extends MessageLite> heartbeatParser, MessageLite response) throws IOException {
        this.heartbeatParser = heartbeatParser;
        this.response = response;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "taskserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        LOG.info("task server listening on 127.0.0.1:" + getPort());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                try {
                    answer(socket);
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                if (!server.isClosed()) {
                    LOG.warning("heartbeat failed: " + e.getMessage());
                }
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        MessageLite heartbeat = heartbeatParser.parseDelimitedFrom(socket.getInputStream());
        if (heartbeat == null) {
            return;
        }
        synchronized (heartbeats) {
            heartbeats.add(heartbeat);
        }
        LOG.info("heartbeat from " + socket.getRemoteSocketAddress() + ": " + text(heartbeat));
        response.writeDelimitedTo(socket.getOutputStream());
        socket.getOutputStream().flush();
    }

    private static String text(MessageLite message) {
        return message instanceof MessageOrBuilder
                ? TextFormat.shortDebugString((MessageOrBuilder) message) : message.toString();
    }

    /** A copy of the heartbeats received so far, oldest first. */
    public List<MessageLite> getHeartbeats() {
        synchronized (heartbeats) {
            return new ArrayList<MessageLite>(heartbeats);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
