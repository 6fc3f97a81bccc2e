package net.gallebex.progprobe.service.update.task;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.gallebex.protobuff.ProgProbe;

/**
 * Talks to the task server: one delimited Heartbeat out, one delimited HeartbeatResponse back,
 * over a fresh TCP connection.
 */
public class TaskClient {

    private final String host;
    private final int port;
    private final int timeout;

    /**
     * @param timeout connect and read timeout in milliseconds
     */
    public TaskClient(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Returns null when the server closes the connection without answering.
     */
    public ProgProbe.HeartbeatResponse sendHeartbeat(ProgProbe.Heartbeat heartbeat) throws IOException {
        Socket sock = new Socket();
        try {
            sock.connect(new InetSocketAddress(host, port), timeout);
            sock.setSoTimeout(timeout);
            OutputStream os = sock.getOutputStream();
            heartbeat.writeDelimitedTo(os);
            os.flush();
            return ProgProbe.HeartbeatResponse.parseDelimitedFrom(sock.getInputStream());
        } finally {
            sock.close();
        }
    }
}
