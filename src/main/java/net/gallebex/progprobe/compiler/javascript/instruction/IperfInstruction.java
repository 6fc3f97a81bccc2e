package net.gallebex.progprobe.compiler.javascript.instruction;

import android.content.Context;

import net.gallebex.progprobe.service.update.report.KPIBuilder;
import net.gallebex.progprobe.utilities.ProcessHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs an iperf3 client with the arguments given, in JSON mode; answers iperf3's JSON report plus
 * success. The binary ships with the app (libiperf3.so among its native libraries); the system
 * property "progprobe.iperf3" names another path (e.g. /usr/bin/iperf3).
 */
public class IperfInstruction implements ExecutableInstruction {

    public static final String IPERF_PATH_PROPERTY = "progprobe.iperf3";

    public static class Factory implements ExecutableInstructionFactory {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public IperfInstruction build(String jsonParams) throws JSONException {
            // "0" is iperf3's command line, e.g. "-c host --port 5201 --time 5".
            String args = new JSONObject(jsonParams).getString("0");
            String shipped = new File(context.getApplicationInfo().nativeLibraryDir, "libiperf3.so").getPath();
            return new IperfInstruction(System.getProperty(IPERF_PATH_PROPERTY, shipped), args);
        }
    }

    private final String binary;
    private final String args;

    private IperfInstruction(String binary, String args) {
        this.binary = binary;
        this.args = args;
    }

    @Override
    public String execute() {
        List<String> command = new ArrayList<>();
        command.add(binary);
        command.addAll(Arrays.asList(args.trim().split("\\s+")));
        command.add("--json");
        final StringBuilder output = new StringBuilder();
        Process p = null;
        try {
            p = new ProcessBuilder(command).start();
            Thread stdout = new Thread(new ProcessHelper.BufferedSink(p.getInputStream(), new ProcessHelper.LineHandler() {
                @Override
                public void handleLine(String line) {
                    output.append(line).append('\n');
                }
            }));
            Thread stderr = new Thread(new ProcessHelper.BufferedSink(p.getErrorStream(), null));
            stdout.start();
            stderr.start();
            int exit = p.waitFor();
            stdout.join();
            stderr.join();
            JSONObject report = new JSONObject(output.toString());
            // iperf3 writes its own failures into the report as "error".
            report.put("success", exit == 0 && !report.has("error"));
            return report.toString();
        } catch (Exception e) {
            return new KPIBuilder().add("success", false).add("message", e.toString()).build();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }
}
