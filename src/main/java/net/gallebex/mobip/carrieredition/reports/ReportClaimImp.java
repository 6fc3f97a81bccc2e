/*
 * Builds claim reports. Every send is answered after a three-second pause on a new background
 * thread with code 200 and a thank-you message, without the report being read.
 */
package net.gallebex.mobip.carrieredition.reports;

public class ReportClaimImp implements ReportClaim {

    /**
     * The claim type is not among the arguments, so it keeps its default value of 0.
     */
    @Override
    public DataReport dataReport(String name, String lastname, String phone_number, String email, String description, double latitude, double longitude) {
        return new DataReport(name, lastname, phone_number, email, description, latitude, longitude);
    }

    @Override
    public void sendReportClaim(DataReport dataReportClaim, final ReportClaim.Callback callBack) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // If the thread is interrupted during this wait, the callback is never called.
                    sleep(3000);
                    callBack.responseReport(200, "Thanks for your report");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
