/*
 * Stand-in for the measurement API's report server (the server that
 * net.gallebex.mobiprobecarriereditionapi.backend.Communicator sends to). It accepts TCP
 * connections, reads each varint-delimited MobiprobeCE.NetworkStateData, decodes it at the wire
 * level (field numbers as in src/main/proto/mobiprobece.proto), logs and keeps it, and answers a
 * delimited NetworkStateData.Response: status SUCCESS (0) when the report decodes, FAILURE (1)
 * when it does not.
 *
 * Run: java -cp stubs/target/stubs-1.0.jar:<protobuf-java-3.5.1.jar>
 *          net.gallebex.stubs.reportserver.ReportServer [port]   (default port 7076)
 */
package net.gallebex.stubs.reportserver;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ReportServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 7076;
    private static final int RESPONSE_STATUS_FIELD = 1;
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAILURE = 1;

    private final ServerSocket serverSocket;
    private final List<byte[]> reports = new ArrayList<>();
    private final BlockingQueue<byte[]> arrivals = new LinkedBlockingQueue<>();

    /**
     * Listens on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    public ReportServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public ReportServer start() {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "report-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /** Every report kept so far, in arrival order (the raw NetworkStateData bytes). */
    public synchronized List<byte[]> getReports() {
        return new ArrayList<>(reports);
    }

    /** The next report to arrive, or null after timeoutMillis. */
    public byte[] takeReport(long timeoutMillis) throws InterruptedException {
        return arrivals.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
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
            byte[] report = new byte[length];
            new DataInputStream(in).readFully(report);
            int status;
            try {
                UnknownFieldSet fields = UnknownFieldSet.parseFrom(report);
                log("report from " + socket.getRemoteSocketAddress() + ":\n" + TextFormat.printToString(fields));
                synchronized (this) {
                    reports.add(report);
                }
                arrivals.add(report);
                status = STATUS_SUCCESS;
            } catch (InvalidProtocolBufferException e) {
                log("undecodable report: " + e.getMessage());
                status = STATUS_FAILURE;
            }
            UnknownFieldSet.newBuilder()
                    .addField(RESPONSE_STATUS_FIELD, UnknownFieldSet.Field.newBuilder().addVarint(status).build())
                    .build()
                    .writeDelimitedTo(out);
            out.flush();
        }
    }

    private static void log(String message) {
        System.out.println("[report-server] " + message);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ReportServer server = new ReportServer(port);
        log("listening on 127.0.0.1:" + server.getPort());
        server.acceptLoop();
    }
}
