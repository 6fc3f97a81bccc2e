package net.gallebex.stubs.countrylookup;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the reverse geocoding service that
 * net.gallebex.mobip.thecoverageproject.messurements.UpdateCountryTaskForGmaps asks (not available
 * here): an HTTP server whose GET .../{longitude},{latitude}.json answers
 * {"features":[{"place_name":"Country"}]} for the first country of a small table of boxes
 * (west, south, east, north) that holds the point, and {"features":[]} for none. The boxes cover
 * each country's main part, not all of it.
 */
public class CountryLookup implements Closeable {

    private static final Logger LOG = Logger.getLogger("countrylookup");
    private static final Pattern POINT = Pattern.compile("/(-?[0-9.]+),(-?[0-9.]+)\\.json$");

    /**
     * name, west, south, east, north; several boxes a country, kept inside its borders, so that
     * neighbours (Buenos Aires and Uruguay, Mendoza and Chile, Portugal, France, the USA) stay out.
     * Where two overlap, the first wins.
     */
    private static final Object[][] BOXES = {
            {"Uruguay", -58.0, -35.0, -53.0, -30.0},
            {"Chile", -75.0, -38.0, -70.2, -17.5},
            {"Chile", -76.0, -56.0, -72.0, -38.0},
            {"Argentina", -73.6, -55.1, -57.0, -27.5},
            {"Argentina", -68.5, -27.5, -62.5, -21.8},
            {"Spain", -6.2, 36.0, 3.3, 42.4},
            {"Spain", -9.3, 42.2, -1.8, 43.8},
            {"Mexico", -105.5, 16.0, -96.5, 25.9},
            {"Mexico", -92.0, 17.8, -86.7, 21.6},
    };

    private final HttpServer server;

    /** Listens on 127.0.0.1:port (0 takes a free port). */
    public CountryLookup(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        LOG.info("country lookup listening on 127.0.0.1:" + getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The country whose box holds the point, or null. */
    static String countryAt(double longitude, double latitude) {
        for (Object[] box : BOXES) {
            if (longitude >= (Double) box[1] && latitude >= (Double) box[2]
                    && longitude <= (Double) box[3] && latitude <= (Double) box[4]) {
                return (String) box[0];
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        LOG.info(exchange.getRequestMethod() + " " + path);
        Matcher m = POINT.matcher(path);
        int code;
        String body;
        if (!m.find()) {
            code = 404;
            body = "{\"message\":\"Not Found\"}";
        } else {
            code = 200;
            String country = countryAt(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            body = country == null ? "{\"features\":[]}"
                    : "{\"features\":[{\"place_name\":\"" + country + "\"}]}";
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
