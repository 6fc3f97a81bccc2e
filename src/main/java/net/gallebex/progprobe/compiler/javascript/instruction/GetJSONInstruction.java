/*
 * Performs a blocking HTTP GET with the given connect and read timeouts. On status 200 it returns
 * the body, decoded as UTF-8, exactly as received. Any other status, or any I/O error, yields a
 * KPI JSON with success false and a message. The connection is always disconnected in the finally
 * block.
 */
package net.gallebex.progprobe.compiler.javascript.instruction;

import net.gallebex.progprobe.service.update.report.KPIBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of a URL; answers the response body (a JSON document).
 */
public class GetJSONInstruction implements ExecutableInstruction {

    public static class Factory implements ExecutableInstructionFactory {
        @Override
        public GetJSONInstruction build(String jsonParams) throws JSONException {
            // "0" is the URL, "1" the timeout in seconds.
            JSONObject json = new JSONObject(jsonParams);
            // getString and getInt throw JSONException when a key is missing or has the wrong
            // type; the factory lets it propagate.
            return new GetJSONInstruction(json.getString("0"), json.getInt("1"));
        }
    }

    private final String url;
    private final int timeout;

    /**
     * @param timeout connect and read timeout, in seconds
     */
    public GetJSONInstruction(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public String execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Seconds to milliseconds, e.g. 10 becomes 10,000; with HttpURLConnection a 0 means no
            // timeout.
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            // The request is made here; any other code, e.g. 404, becomes success false with
            // message "HTTP 404".
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return new KPIBuilder().add("success", false).add("message", "HTTP " + code).build();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the stream in 4 KB chunks until read returns -1 at end of stream.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is not parsed or checked as JSON before it is returned.
            return body.toString("UTF-8");
        } catch (IOException e) {
            // Covers a malformed URL, refused connections and timeouts, all of which are
            // IOExceptions.
            return new KPIBuilder().add("success", false).add("message", e.toString()).build();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
