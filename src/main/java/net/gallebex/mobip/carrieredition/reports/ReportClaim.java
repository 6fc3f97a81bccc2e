package net.gallebex.mobip.carrieredition.reports;

public interface ReportClaim {

    /***
     * Error type codes
     */
    public static final int ERROR_PHONE = 0;
    public static final int ERROR_INTERNET = 1;
    public static final int ERROR_SIGNAL = 2;
    public static final int ERROR_MESSAGE = 3;
    /**
     * Codes run 0 to 4 in order.
     */
    public static final int ERROR_others = 4;

    /***
     * DataReport is a Object that contains all data required for
     * generate a Report
     */
    public static class DataReport {

        private String name;
        private String lastname;
        private String phone_number;
        private String email;
        private String description;
        /**
         * Neither constructor sets this, so it stays 0, the ERROR_PHONE code.
         */
        private int type_claim;
        private double latitude;
        private double longitude;

        /**
         * Leaves the strings null and the coordinates at 0.0.
         */
        public DataReport() {
        }

        /**
         * Values are stored as given, with no checks.
         */
        public DataReport(String name, String lastname, String phone_number, String email, String description, double latitude, double longitude) {
            this.name = name;
            this.lastname = lastname;
            this.email = email;
            this.phone_number = phone_number;
            this.description = description;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Receives the outcome of sendReportClaim.
     */
    public interface Callback {

        /**
         * Notifies the user about the result of sending the report.
         * @param code A status code to describe the result
         * @param message Human friendly message to describe the result
         */
        void responseReport(int code, String message);
    }

    /***
     * Generate DataReport object
     * @return DataReport
     */
    public DataReport dataReport(String name, String lastname, String phone_number, String email, String description, double latitude, double longitude);

    /***
     * Send the report
     */
    public void sendReportClaim(DataReport dataReport, Callback callBack);

}
