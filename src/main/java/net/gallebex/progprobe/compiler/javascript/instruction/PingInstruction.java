/*
 * Runs the system ping with a packet count and a -w deadline, merging stderr into stdout. A
 * separate thread collects the output lines while the process runs. After the process exits,
 * regexes read the packet summary and RTT line into KPIs. success is true only when at least one
 * reply was counted. A wait beyond the deadline plus margin gives "ping timed out", and the
 * process is destroyed in every case.
 */
package net.gallebex.progprobe.compiler.javascript.instruction;

import net.gallebex.progprobe.service.update.report.KPIBuilder;
import net.gallebex.progprobe.utilities.ProcessHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping; answers rcv_packets, total_packets, avg and mdev (ms) and success.
 */
public class PingInstruction implements ExecutableInstruction {

    public static class Factory implements ExecutableInstructionFactory {
        @Override
        public PingInstruction build(String jsonParams) throws JSONException {
            // "0" is the host, "1" the number of packets, "2" the timeout in seconds.
            JSONObject json = new JSONObject(jsonParams);
            return new PingInstruction(json.getString("0"), json.getInt("1"), json.getInt("2"));
        }
    }

    /**
     * Matches e.g. "3 packets transmitted, 2 received" or "... 2 packets received"; group 1 is
     * sent, group 2 received.
     */
    private static final Pattern PACKETS = Pattern.compile("(\\d+) packets transmitted, (\\d+) (packets )?received");
    /**
     * Matches the min/avg/max/mdev line, e.g. "= 0.045/0.052/0.061/0.007 ms"; only groups 2 (avg)
     * and 4 (mdev) are used.
     */
    private static final Pattern RTT = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+) ms");

    private final String host;
    private final int count;
    private final int timeout;

    /**
     * @param timeout seconds that the whole ping may take
     */
    public PingInstruction(String host, int count, int timeout) {
        this.host = host;
        this.count = count;
        this.timeout = timeout;
    }

    @Override
    public String execute() {
        KPIBuilder kpi = new KPIBuilder();
        final StringBuilder output = new StringBuilder();
        Process p = null;
        try {
            p = new ProcessBuilder("ping", "-c", String.valueOf(count), "-w", String.valueOf(timeout), host)
                    .redirectErrorStream(true).start();
            Thread sink = new Thread(new ProcessHelper.BufferedSink(p.getInputStream(), new ProcessHelper.LineHandler() {
                @Override
                public void handleLine(String line) {
                    output.append(line).append('\n');
                }
            }));
            sink.start();
            // ping stops by itself after the -w deadline; the margin covers its start-up.
            ProcessHelper.waitFor(p, timeout * 1000L + 5000L);
            // Joined after the process exits so the whole output is captured before it is parsed.
            sink.join();

            Matcher packets = PACKETS.matcher(output);
            // Starts at 0, so output with no summary line (e.g. an unresolvable host) gives
            // success false and no packet keys.
            int received = 0;
            if (packets.find()) {
                kpi.add("total_packets", Integer.parseInt(packets.group(1)));
                received = Integer.parseInt(packets.group(2));
                kpi.add("rcv_packets", received);
            }
            Matcher rtt = RTT.matcher(output);
            // Without any reply ping prints no RTT line, and avg and mdev are then left out.
            if (rtt.find()) {
                kpi.add("avg", Double.parseDouble(rtt.group(2)));
                kpi.add("mdev", Double.parseDouble(rtt.group(4)));
            }
            kpi.add("success", received > 0);
        } catch (TimeoutException e) {
            kpi.add("success", false).add("message", "ping timed out");
        } catch (Exception e) {
            kpi.add("success", false).add("message", e.toString());
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return kpi.build();
    }
}
