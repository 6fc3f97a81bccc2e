package net.gallebex.stubs.tiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the signal tile server that net.gallebex.mobip.thecoverageproject.messurements.SignalMapTiles
 * reads (not available here): an HTTP server whose GET /tiles/{carrier}/{z}/{x}/{y}.png answers a
 * plain PNG tile of one solid colour, worked out from the carrier's name, so that each carrier's
 * layer looks different. It keeps the paths it served, in order.
 */
public class TileRenderer implements Closeable {

    private static final Logger LOG = Logger.getLogger("tiles");
    private static final int SIZE = 512;

    private final HttpServer server;
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());

    /** Listens on 127.0.0.1:port (0 takes a free port). */
    public TileRenderer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/tiles/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        LOG.info("tile renderer listening on 127.0.0.1:" + getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The paths of the tiles served so far, oldest first. */
    public List<String> servedPaths() {
        synchronized (served) {
            return new ArrayList<>(served);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        LOG.info(exchange.getRequestMethod() + " " + path);
        // /tiles/{carrier}/{z}/{x}/{y}.png
        String[] parts = path.split("/");
        byte[] body;
        int code;
        if (parts.length == 6 && parts[5].endsWith(".png") && isNumber(parts[3]) && isNumber(parts[4])
                && isNumber(parts[5].substring(0, parts[5].length() - 4))) {
            code = 200;
            body = solidPng(colourOf(parts[2]));
            served.add(path);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            code = 404;
            body = "no such tile".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean isNumber(String s) {
        return s.matches("\\d+");
    }

    /** A half-transparent colour whose hue comes from the carrier's name: r, g, b, a. */
    static int[] colourOf(String carrier) {
        float hue = ((carrier.hashCode() & 0x7fffffff) % 360) / 360f;
        int h = (int) (hue * 6);
        float f = hue * 6 - h;
        int q = Math.round(255 * (1 - f));
        int t = Math.round(255 * f);
        switch (h % 6) {
            case 0: return new int[]{255, t, 0, 128};
            case 1: return new int[]{q, 255, 0, 128};
            case 2: return new int[]{0, 255, t, 128};
            case 3: return new int[]{0, q, 255, 128};
            case 4: return new int[]{t, 0, 255, 128};
            default: return new int[]{255, 0, q, 128};
        }
    }

    /** A SIZE x SIZE RGBA PNG of one colour. */
    static byte[] solidPng(int[] rgba) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + SIZE * 4];
        for (int i = 0; i < SIZE; i++) {
            for (int c = 0; c < 4; c++) {
                row[1 + i * 4 + c] = (byte) rgba[c];
            }
        }
        for (int y = 0; y < SIZE; y++) {
            deflater.write(row);
        }
        deflater.close();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(SIZE);
        h.writeInt(SIZE);
        h.write(new byte[]{8, 6, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
