package net.gallebex.mobip.carrieredition.reports;

public class IndoorReportExportProvider {
    /**
     * Creates a new {@code ReportExport} client
     * @return A new {@code ReportExport} client
     */
    public static ReportExport get() {
        // Returns a new instance on every call. Its Random is static and shared.
        return new ReportExportImpl();
    }
}
