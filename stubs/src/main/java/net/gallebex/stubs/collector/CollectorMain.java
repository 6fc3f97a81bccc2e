package net.gallebex.stubs.collector;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

/**
 * Starts the collector stand-in (see Collector): arguments [port] [message class], by default
 * 7075 (Settings' pref_server_port default) and net.gallebex.mobip.probe.protobuf.Probe$NetworkStateData,
 * which must be on the class path (the app module's classes).
 */
public class CollectorMain {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7075;
        String type = args.length > 1 ? args[1] : "net.gallebex.mobip.probe.protobuf.Probe$NetworkStateData";
        @SuppressWarnings("unchecked")
        Parser<MessageLite> parser = (Parser<MessageLite>) Class.forName(type).getMethod("parser").invoke(null);
        new Collector<MessageLite>(port, parser);
        Thread.currentThread().join();
    }
}
