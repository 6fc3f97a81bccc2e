/*
 * Each call returns a new ReportClaimImp; no instance is shared.
 */
package net.gallebex.mobip.carrieredition.reports;

public class ReportClaimProvider {

    public static ReportClaim get(){
        return new ReportClaimImp();
    }

}
