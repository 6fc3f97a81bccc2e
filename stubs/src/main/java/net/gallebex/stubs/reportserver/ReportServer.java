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

import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import net.gallebex.stubs.DelimitedServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ReportServer extends DelimitedServer {

    public static final int DEFAULT_PORT = 7076;
    private static final int RESPONSE_STATUS_FIELD = 1;
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAILURE = 1;

    private final List<byte[]> reports = new ArrayList<>();
    private final BlockingQueue<byte[]> arrivals = new LinkedBlockingQueue<>();

    /**
     * Listens on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    public ReportServer(int port) throws IOException {
        super(port, "report-server");
    }

    public ReportServer start() {
        startAcceptor();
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
    protected MessageLite received(byte[] report, UnknownFieldSet fields) {
        synchronized (this) {
            reports.add(report);
        }
        arrivals.add(report);
        return response(STATUS_SUCCESS);
    }

    @Override
    protected MessageLite undecodable() {
        return response(STATUS_FAILURE);
    }

    private static UnknownFieldSet response(int status) {
        return UnknownFieldSet.newBuilder()
                .addField(RESPONSE_STATUS_FIELD, UnknownFieldSet.Field.newBuilder().addVarint(status).build())
                .build();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ReportServer(port).acceptLoop();
    }
}
