/*
 * The part that the stand-in servers speaking delimited protobuf over TCP share (report server,
 * feedback server, collector, task server): it listens on 127.0.0.1, reads each varint-delimited
 * message of a connection, decodes it at the wire level, logs it and writes back, delimited, the
 * answer that the subclass gives, if any.
 */
package net.gallebex.stubs;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class DelimitedServer implements AutoCloseable {

    private final ServerSocket serverSocket;
    private final String name;

    /**
     * Listens on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    protected DelimitedServer(int port, String name) throws IOException {
        this.serverSocket = new ServerSocket();
        // A test may stop a server and start another on the same port at once.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        this.name = name;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Serves the connections on a daemon thread. */
    protected void startAcceptor() {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, name);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    /** Serves the connections on this thread, one after the other, until close. */
    public void acceptLoop() {
        log("listening on 127.0.0.1:" + getPort());
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log("connection failed: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        int firstByte;
        while ((firstByte = in.read()) != -1) {
            int length = CodedInputStream.readRawVarint32(firstByte, in);
            byte[] message = new byte[length];
            new DataInputStream(in).readFully(message);
            MessageLite answer;
            try {
                UnknownFieldSet fields = UnknownFieldSet.parseFrom(message);
                log("message from " + socket.getRemoteSocketAddress() + ":\n" + TextFormat.printToString(fields));
                answer = received(message, fields);
            } catch (InvalidProtocolBufferException e) {
                log("undecodable message: " + e.getMessage());
                answer = undecodable();
            }
            if (answer != null) {
                answer.writeDelimitedTo(out);
                out.flush();
            }
        }
    }

    /**
     * Keeps a message that decoded, and gives the answer to send back (null: none). Throwing
     * InvalidProtocolBufferException treats the message as undecodable.
     */
    protected abstract MessageLite received(byte[] message, UnknownFieldSet fields) throws InvalidProtocolBufferException;

    /** The answer to a message that does not decode (null: none). */
    protected abstract MessageLite undecodable();

    protected void log(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
