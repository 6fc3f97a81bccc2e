package net.gallebex.stubs.iperflookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.logging.Logger;

/**
 * Stand-in for the iperf server lookup that net.gallebex.mobip.carrieredition.driveTest.test.IperfTest
 * asks (not available here): an HTTP server whose GET /availableServer (query imei, timeout,
 * protocol, direction) answers {"url":"host:port"} of the iperf3 server it was given (Debian's
 * `iperf3 -s` on this machine).
 */
public class IperfLookup implements Closeable {

    private static final Logger LOG = Logger.getLogger("iperflookup");

    private final HttpServer server;
    private final String iperfHost;
    private final int iperfPort;

    /** Listens on 127.0.0.1:port (0 takes a free port) and answers with iperfHost:iperfPort. */
    public IperfLookup(int port, String iperfHost, int iperfPort) throws IOException {
        this.iperfHost = iperfHost;
        this.iperfPort = iperfPort;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/availableServer", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        LOG.info("iperf lookup listening on 127.0.0.1:" + getPort() + ", iperf3 server " + iperfHost + ":" + iperfPort);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        LOG.info(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        int code;
        String body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            code = 405;
            body = "{\"error\":\"GET only\"}";
        } else {
            code = 200;
            body = "{\"url\":\"" + iperfHost + ":" + iperfPort + "\"}";
        }
        byte[] bytes = body.getBytes(Charset.forName("UTF-8"));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
