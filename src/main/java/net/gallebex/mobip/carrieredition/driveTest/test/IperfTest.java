/*
 * Runs one iperf throughput test for a TrafficTest mode. It asks a lookup server for an iperf
 * host:port, checks that address, runs iperf through IperfInstruction and turns the received bit
 * rate into one "Speed [Kbps]" result. It returns a pair of success flag and result list. Any
 * exception on the way, whether network, JSON parsing, a bad address or an unknown mode, is caught
 * and gives (false, empty list).
 */
package net.gallebex.mobip.carrieredition.driveTest.test;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.LinkedList;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.ResultDataFactory;
import net.gallebex.mobip.carrieredition.traffictest.TrafficTest;
import net.gallebex.progprobe.compiler.javascript.instruction.ExecutableInstruction;
import net.gallebex.progprobe.compiler.javascript.instruction.GetJSONInstruction;
import net.gallebex.progprobe.compiler.javascript.instruction.IperfInstruction;
import net.gallebex.progprobe.utilities.PhoneInfo;

import org.json.JSONObject;

public class IperfTest {
    /**
     * Setting that names the iperf server lookup.
     */
    public static final String PREF_IPERF_LOOKUP_URL = "pref_iperf_lookup_url";

    static public Pair<Boolean,LinkedList<ResultData>> run(Context context, TrafficTest.Mode mode) {

        LinkedList<ResultData> reportData = new LinkedList<ResultData>();
        Pair<Boolean, LinkedList<ResultData>> ret;
        try {

            // The lookup base URL can be overridden in default shared preferences; the built-in
            // address is used otherwise.
            final String baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_IPERF_LOOKUP_URL, "http://probe-server.example:12385");
            // The same value goes into the query string and into the GetJSONInstruction call.
            int timeout = 10;

            //request server information
            String path = "/availableServer";
            String protocol;
            String direction;
            // Maps each of the four modes to the protocol and direction strings used both in the
            // lookup query and, for direction, in the iperf arguments.
            switch (mode) {
                case DOWNLOAD_TCP:
                    protocol = "tcp";
                    direction = "download";
                    break;
                case UPLOAD_TCP:
                    protocol = "tcp";
                    direction = "upload";
                    break;
                case DOWNLOAD_UDP:
                    protocol = "udp";
                    direction = "download";
                    break;
                case UPLOAD_UDP:
                    protocol = "udp";
                    direction = "upload";
                    break;
                default:
                    throw new InvalidParameterException("Unknown Iperf Test Mode (protocol & direction): " + mode);
            }

            String url = String.format("%s%s?imei=%s&timeout=%s&protocol=%s&direction=%s", baseUrl, path, PhoneInfo.getImei(context), timeout, protocol, direction);

            JSONObject jsonInfoIperf =  new JSONObject(new GetJSONInstruction(url, timeout).execute());
            // The reply must be a JSON object with a "url" string of the form host:port; a missing
            // field throws and ends in the failure pair.
            String iperfHostPort = jsonInfoIperf.getString("url");


            final int testDuration = 5;
            final String host;
            final String port;

            // A value without a colon leaves no split[1], and a non-numeric port fails parseInt;
            // both throw and are caught below.
            String[] split = iperfHostPort.split(":");
            host = split[0].trim();
            // The host goes straight into the iperf command line, so it must be non-empty, contain
            // no whitespace and not start with "-", where it would be read as an option.
            if (host.isEmpty() || host.startsWith("-") || !host.matches("\\S+")) {
                throw new InvalidParameterException("Invalid Iperf host: " + host);
            }
            int portNumber = Integer.parseInt(split[1].trim());
            if (portNumber < 1 || portNumber > 65535) {
                throw new InvalidParameterException("Invalid Iperf port: " + portNumber);
            }
            port = String.valueOf(portNumber);

            // prepare iperf parameter
            String iperfParams = String.format("-c %s --port %s --time %s --length 128k %s -O 1 ", host, port, testDuration, direction.equals("download") ? "--reverse" : "");

            // execute Iperf instruction
            IperfInstruction.Factory iperfFactory = new IperfInstruction.Factory(context);
            // The argument string is passed to the factory as the value of key "0" in a JSON
            // object.
            ExecutableInstruction iperf = iperfFactory.build(new JSONObject().put("0", iperfParams).toString());

            JSONObject jsonResult = new JSONObject(iperf.execute());
            // An absent "success" field counts as failure.
            if (jsonResult.optBoolean("success", false)) {

                // Reads the receiver-side summary from iperf's JSON report, so the figure is what
                // actually arrived for either direction.
                JSONObject jsonSum = jsonResult.getJSONObject("end").getJSONObject("sum_received");
                long bitsPerSecond = jsonSum.getLong("bits_per_second");
                // Divides by 1024 and rounds half-even to two places; for example, 2,000,000 bit/s
                // gives 1953.125, which becomes 1953.12.
                BigDecimal speedKbps = new BigDecimal(1.0 * bitsPerSecond / 1024).setScale(2, BigDecimal.ROUND_HALF_EVEN);

                reportData.add(ResultDataFactory.asFloat("Speed [Kbps]", speedKbps));

                ret = new Pair<>(true, reportData);
            } else {
                // On a reported failure the list is still empty, because results are added only in
                // the success branch.
                ret = new Pair<>(false, reportData);
            }


        } catch (Exception e) {
            e.printStackTrace();
            ret = new Pair<>(false, reportData);
        }

        return ret;
    }
}
