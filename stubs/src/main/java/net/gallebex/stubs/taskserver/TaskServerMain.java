package net.gallebex.stubs.taskserver;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.TextFormat;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Starts the task server stand-in (see TaskServer): arguments [port] [response file], by default
 * 7073 (the port DriveTestApiImpl's TaskClient names) and no file. The file holds the
 * HeartbeatResponse in protobuf text format: its execution_list (each execution with its
 * test_script and the script's code) and its command list (DELETE_TASK with the execution ids,
 * DELETE_ALL_TASKS). Every answer says registered. The message classes
 * (net.gallebex.protobuff.ProgProbe) must be on the class path (the app module's classes).
 */
public class TaskServerMain {

    private static final String PROG_PROBE = "net.gallebex.protobuff.ProgProbe$";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7073;
        Message.Builder response = (Message.Builder) Class.forName(PROG_PROBE + "HeartbeatResponse")
                .getMethod("newBuilder").invoke(null);
        if (args.length > 1) {
            String text = new String(Files.readAllBytes(new File(args[1]).toPath()), Charset.forName("UTF-8"));
            TextFormat.merge(text, response);
        }
        Descriptors.FieldDescriptor registered = response.getDescriptorForType().findFieldByName("registered");
        response.setField(registered, true);
        @SuppressWarnings("unchecked")
        Parser<MessageLite> heartbeatParser = (Parser<MessageLite>) Class.forName(PROG_PROBE + "Heartbeat")
                .getMethod("parser").invoke(null);
        new TaskServer(port, heartbeatParser, response.build());
        Thread.currentThread().join();
    }
}
