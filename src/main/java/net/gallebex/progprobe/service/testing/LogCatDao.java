/*
 * Captures the device log by running "logcat -d" as a separate process, then either returns its
 * output as text or copies the raw bytes into a file.
 */
package net.gallebex.progprobe.service.testing;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class LogCatDao {

    @Deprecated
    public static String getLogCatUntilNow() throws IOException {
        Process process = Runtime.getRuntime().exec("logcat -d");
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));

        StringBuilder log = new StringBuilder();
        String line = "";
        // Reads the dump line by line, re-adding the newline that readLine strips.
        while ((line = bufferedReader.readLine()) != null) {
            log.append(line).append('\n');
        }
        bufferedReader.close();
        // The reader is closed before the process is destroyed, so the output has been fully read
        // by then.
        process.destroy();
        return log.toString();
    }

    public static void saveLogCat(File path) throws IOException {
        byte[] buf = new byte[1024];
        OutputStream os = new BufferedOutputStream(new FileOutputStream(path));
        Process process = Runtime.getRuntime().exec("logcat -d");
        InputStream is = process.getInputStream();

        int c=0;
        // Copies the output in chunks of up to 1024 bytes; writing only c bytes keeps a short
        // final chunk from adding stale bytes.
        while((c = is.read(buf)) != -1) {
            os.write(buf, 0, c);
        }
        os.close();
        is.close();

    }
}
