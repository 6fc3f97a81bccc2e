package net.gallebex.stubs.iperflookup;

/**
 * Starts the iperf server lookup stand-in (see IperfLookup): arguments [port] [iperf3 host:port],
 * by default 12385 (the port IperfTest names) and 127.0.0.1:5201 (`iperf3 -s`'s own port).
 */
public class IperfLookupMain {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 12385;
        String[] iperf = (args.length > 1 ? args[1] : "127.0.0.1:5201").split(":");
        new IperfLookup(port, iperf[0], Integer.parseInt(iperf[1]));
        Thread.currentThread().join();
    }
}
