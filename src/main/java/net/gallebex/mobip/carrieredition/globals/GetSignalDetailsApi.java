/*
 * Defines the contract for subscribing to live radio details. Listeners are attached and detached
 * and receive SignalDetails snapshots through notifyResponse. SignalDetails is a read-only view
 * outside this package: its constructor and fields are package-private, and each getter may return
 * null when that value has not been filled.
 */
package net.gallebex.mobip.carrieredition.globals;

import android.support.annotation.Nullable;

import net.gallebex.mobip.carrieredition.ResultData;

public interface GetSignalDetailsApi {


    /**
     * In GetSignalDetailsApiImpl the first attached listener starts telephony listening.
     */
    public void attachListener(GetSignalDetailsListener listener);


    /**
     * In GetSignalDetailsApiImpl, removing the last listener stops telephony listening.
     */
    public void detachListener(GetSignalDetailsListener listener);


    public void clearListeners();

    public static interface GetSignalDetailsListener{

        public void notifyResponse(SignalDetails signalDetails);
    }

    /**
     * One snapshot of the latest known values, filled by the implementation before it is handed to
     * listeners.
     */
    public static class SignalDetails {

        @Nullable
        Integer cellId;

        @Nullable
        Integer lac;

        @Nullable
        ResultData serverDelay;

        @Nullable
        Boolean serviceStatus;

        @Nullable
        ResultData signalStrength;

        @Nullable
        String technologyAdvancedName;

        @Nullable
        String technologySimpleName;

        SignalDetails(){}

        @Nullable
        public Integer getCellId() {
            return cellId;
        }

        @Nullable
        public Integer getLac() {
            return lac;
        }

        @Nullable
        public ResultData getServerDelay() {
            return serverDelay;
        }

        @Nullable
        public Boolean getServiceStatus() {
            return serviceStatus;
        }

        @Nullable
        public ResultData getSignalStrength() {
            return signalStrength;
        }

        @Nullable
        public String getTechnologyAdvancedName() {
            return technologyAdvancedName;
        }

        @Nullable
        public String getTechnologySimpleName() {
            return technologySimpleName;
        }
    }
}
