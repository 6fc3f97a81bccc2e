/*
 * Builds one protobuf NetworkStateData report from a map of string measurement values plus live
 * device and connectivity readings, and sends it to a fixed host and port over a plain TCP socket.
 * Each optional field is parsed in its own try block, so a missing or malformed value leaves only
 * that field unset while the rest of the report is still built. The message is written
 * length-delimited and a delimited Response is read back; only a SUCCESS status counts as
 * delivered. A report that is not delivered is stored through DbReports, and after a delivered one
 * the stored pending reports are resent and each accepted one is deleted.
 */
package net.gallebex.mobiprobecarriereditionapi.backend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import net.gallebex.mobiprobecarriereditionapi.MobiprobeApi;
import net.gallebex.mobiprobecarriereditionapi.db.DbReports;
import net.gallebex.mobiprobecarriereditionapi.protobuff.MobiprobeCE;
import net.gallebex.mobiprobecarriereditionapi.utility.ConnectivityUtils;
import net.gallebex.mobiprobecarriereditionapi.utility.DeviceUtils;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;
import net.gallebex.mobiprobecarriereditionapi.utility.Utils;

/**
 * Communicator is used to transmit the data to server.
 */
public class Communicator {

    private static final String TAG = Communicator.class.getSimpleName();

    /**
     * Host and port are fixed for the instance; each sendPdu call opens a new socket to them.
     */
    private final String host;
    private final int port;

    public Communicator(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Keys are ListenablePrefConstants names and values are strings parsed into the needed types;
     * a key that is absent leaves the field at its protobuf default. Throws IOException from the
     * socket only after the report has been stored for a later retry.
     */
    public void send(Context mContext, Map<String, String> data) throws IOException {
        MobiprobeCE.NetworkStateData.Builder networkStateData = MobiprobeCE.NetworkStateData.newBuilder();
        // Captured once: it becomes this report's GenTimestamp and is then saved as the last
        // report time, so the next report's LastReportTimestamp equals this value.
        long reportGenTimeStamp = System.currentTimeMillis();
        networkStateData.setGenTimestamp(reportGenTimeStamp);
        networkStateData.setTennantID("-1");
        // Read before the save further down overwrites it, so this carries the previous report's
        // generation time.
        networkStateData.setLastReportTimestamp(ListenablePreferences.getLastReportGenTimestamp(mContext));
        networkStateData.setAppVersion(Utils.getAppVersionCode(mContext));
        // Narrowed to int to fit the protobuf field.
        networkStateData.setBatteryLevel((int) DeviceUtils.getCurrentBatteryLevel(mContext));
        networkStateData.setApiVersion(DeviceUtils.getAndroidApiVersion());
        networkStateData.setInstallationId(Utils.getAndroidId(mContext));

        // Generated protobuf setters reject null strings, so a null or failing getter anywhere in
        // this chain drops the whole DeviceInfo rather than one field.
        try {
            networkStateData.setDeviceInfo(MobiprobeCE.DeviceInfo.newBuilder().setDeviceId(DeviceUtils.getImei(mContext))
                    .setDeviceModel(DeviceUtils.getDeviceModel()).setDeviceOS(DeviceUtils.getOsVersion())
                    .setDeviceBrand(DeviceUtils.getDeviceBrand()).setDeviceManufacturer(DeviceUtils.getDeviceManufacturer()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same all-or-nothing rule as DeviceInfo: one failing reading leaves NetworkInfo unset.
        try {
            networkStateData.setNetworkInfo(MobiprobeCE.NetworkInfo.newBuilder()
                    .setIsConnected(ConnectivityUtils.isConnected(mContext))
                    .setTypeOfNetwork(ConnectivityUtils.getNetworkType(mContext))
                    .setWifiIsConnected(ConnectivityUtils.isConnectedWifi(mContext))
                    .setWifiIsAvailable(ConnectivityUtils.isWifiAvailable(mContext))
                    .setWifiState(ConnectivityUtils.getWifiState(mContext))
                    .setWifiDetailedState(ConnectivityUtils.getWifiDetailedState(mContext))
                    .setMobileIsConnected(ConnectivityUtils.isConnectedMobile(mContext))
                    .setMobileIsAvailable(ConnectivityUtils.isMobileAvailable(mContext))
                    .setMobileState(ConnectivityUtils.getMobileState(mContext))
                    .setMobileDetailedState(ConnectivityUtils.getMobileDetailedState(mContext))
                    .setNetworkOperator(ConnectivityUtils.getNetworkOperator(mContext)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The external IP comes from the map while the interface is read live, and both are
            // sent only when the IP key is present.
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_CURRENT_IP))
                networkStateData.setIpInfo(MobiprobeCE.IPinfo.newBuilder()
                        .setExternalIP(data.get(ListenablePrefConstants.PREF_KEY_CURRENT_IP))
                        .setNetworkInterface(ConnectivityUtils.getConnectivityStatus(mContext))
                );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One GsmInfo builder is shared by the next two blocks. The second setGsmInfo replaces the
        // first with a copy that also holds the bit error rate. If only IS_GSM is present, the
        // result has isGsm and roaming but no error rate; if only the error rate is present, it
        // has only that.
        MobiprobeCE.GsmInfo.Builder gsmInfoBuilder = MobiprobeCE.GsmInfo.newBuilder();

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_GSM_BIT_ERROR_RATE)){
                networkStateData.setGsmInfo(gsmInfoBuilder.setGsmBitErrorRate(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_GSM_BIT_ERROR_RATE)))
                );
           }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
           if (data.containsKey(ListenablePrefConstants.PREF_KEY_IS_GSM)){
               networkStateData.setGsmInfo(gsmInfoBuilder
                       .setIsGsm(Boolean.parseBoolean(data.get(ListenablePrefConstants.PREF_KEY_IS_GSM)))
                       .setIsRoaming(ConnectivityUtils.isRoaming(mContext))
               );
           }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobiprobeCE.Location.Builder locationBuilder = MobiprobeCE.Location.newBuilder();

        try {
            // Both keys must be present. If latitude parses but longitude does not, latitude stays
            // set on the builder without a longitude.
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_LOCATION_LATITUDE) && data.containsKey(ListenablePrefConstants.PREF_KEY_LOCATION_LONGITUDE)) {
                locationBuilder.setLatitude(Double.parseDouble(data.get(ListenablePrefConstants.PREF_KEY_LOCATION_LATITUDE)));
                locationBuilder.setLongitude(Double.parseDouble(data.get(ListenablePrefConstants.PREF_KEY_LOCATION_LONGITUDE)));
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }

        try {
            if(data.containsKey(ListenablePrefConstants.PREF_KEY_LOCATION_ACCURACY) )
                locationBuilder.setAccuracy(Float.parseFloat(data.get(ListenablePrefConstants.PREF_KEY_LOCATION_ACCURACY)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if(data.containsKey(ListenablePrefConstants.PREF_KEY_LOCATION_PROVIDER))
                locationBuilder.setProvider(data.get(ListenablePrefConstants.PREF_KEY_LOCATION_PROVIDER));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(data.containsKey(ListenablePrefConstants.PREF_KEY_LOCATION_TIME))
                locationBuilder.setTime(Long.parseLong(data.get(ListenablePrefConstants.PREF_KEY_LOCATION_TIME)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if(data.containsKey(ListenablePrefConstants.PREF_KEY_LOCATION_ALTITUDE))
                locationBuilder.setAltitude(Double.parseDouble(data.get(ListenablePrefConstants.PREF_KEY_LOCATION_ALTITUDE)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Attached even when no location key was present, so the report then has an empty
        // LastKnownLocation.
        networkStateData.setLastKnownLocation(locationBuilder);

        // Each cell field below is guarded separately, so one bad number leaves only that field at
        // its default.
        MobiprobeCE.Cell.Builder cellDataBuilder = MobiprobeCE.Cell.newBuilder();

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_LAST_KNOWN_CID))
                cellDataBuilder.setCurrCellId(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_LAST_KNOWN_CID)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_LAST_KNOWN_LAC))
                cellDataBuilder.setCurrLAC(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_LAST_KNOWN_LAC)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The key only acts as a gate; the value sent is read live from ConnectivityUtils, not
            // taken from the map.
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_LAST_KNOWN_TECHNOLOGY))
                cellDataBuilder.setCurrTechnology(ConnectivityUtils.getCurrentTechnology(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_CID_CHANGE_COUNTER))
                cellDataBuilder.setCellIdChangeCounter(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_CID_CHANGE_COUNTER)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_LAC_CHANGE_COUNTER))
                cellDataBuilder.setLacChangeCounter(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_LAC_CHANGE_COUNTER)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_TECH_CHANGE_COUNTER))
                cellDataBuilder.setTechChangeCounter(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_TECH_CHANGE_COUNTER)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_SIGNAL_STRENGTH))
                cellDataBuilder.setSignalStrength(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_SIGNAL_STRENGTH)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_DATA_CONNECTION_STATE))
                cellDataBuilder.setDataState(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_DATA_CONNECTION_STATE)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_PHONE_TYPE))
                cellDataBuilder.setPhoneType(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_PHONE_TYPE)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_TEL_SERVICE_STATE))
                cellDataBuilder.setTelServiceState(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_TEL_SERVICE_STATE)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Stored as the raw string, with no parsing.
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_TEL_SERVICE_CARRIER))
                cellDataBuilder.setTelServiceCarrier(data.get(ListenablePrefConstants.PREF_KEY_TEL_SERVICE_CARRIER));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_PHONE_CALL_STATE))
                cellDataBuilder.setPhoneCallState(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_PHONE_CALL_STATE)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Not gated by any key: the detailed network type is always read live.
            cellDataBuilder.setDetailedCurrTechnology(ConnectivityUtils.getCurrentNetworkType(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_SIGNAL_STRENGTH_ASU))
                cellDataBuilder.setSignalStrengthAsu(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_SIGNAL_STRENGTH_ASU)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // As with location, the cell and call sections below are attached even when empty.
        networkStateData.setLastKnownCellInfo(cellDataBuilder);

        MobiprobeCE.Call.Builder callInfo = MobiprobeCE.Call.newBuilder();

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_INCOMING_CALL_RETRY_COUNT))
                callInfo.setIncomingCallRetryCount(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_INCOMING_CALL_RETRY_COUNT)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_INCOMING_SHORT_CALL_COUNT))
                callInfo.setIncomingShortCallCount(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_INCOMING_SHORT_CALL_COUNT)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_OUTGOING_CALL_RETRY_COUNT))
                callInfo.setOutgoingCallRetryCount(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_OUTGOING_CALL_RETRY_COUNT)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_OUTGOING_SHORT_CALL_COUNT))
                callInfo.setOutgoingShortCallCount(Integer.parseInt(data.get(ListenablePrefConstants.PREF_KEY_OUTGOING_SHORT_CALL_COUNT)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        networkStateData.setCallInfo(callInfo);

        try{
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_IS_INDOOR)) {
                networkStateData.setIsIndoor(MobiprobeCE.Indoor.newBuilder()
                        .setIsIndoor(Boolean.parseBoolean(data.get(ListenablePrefConstants.PREF_KEY_IS_INDOOR))));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // The WiFi list and, below, the SMS count are passed through as raw strings.
            if (data.containsKey(ListenablePrefConstants.PREF_KEY_WIFI_LIST)) {
                networkStateData.setWifiInfo(MobiprobeCE.Wifi.newBuilder()
                        .setWifiInfo(data.get(ListenablePrefConstants.PREF_KEY_WIFI_LIST)));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(data.containsKey(ListenablePrefConstants.PREF_KEY_SMS_COUNT)){
                networkStateData.setSmsInfo(MobiprobeCE.Sms.newBuilder().setSmsInfo(data.get(ListenablePrefConstants.PREF_KEY_SMS_COUNT)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        MobiprobeCE.ApplicationInfo.Builder appInfo = MobiprobeCE.ApplicationInfo.newBuilder();

        try{
            // App usage values are forwarded as strings without parsing.
            if(data.containsKey(ListenablePrefConstants.PREF_KEY_APP_WIFI_USAGE))
                appInfo.setWifiDataUsage(data.get(ListenablePrefConstants.PREF_KEY_APP_WIFI_USAGE));
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if(data.containsKey(ListenablePrefConstants.PREF_KEY_APP_MOB_DATA_USAGE))
                appInfo.setMobileDataUsage(data.get(ListenablePrefConstants.PREF_KEY_APP_MOB_DATA_USAGE));
        }catch (Exception e){
            e.printStackTrace();
        }

        networkStateData.setApplicationInfo(appInfo);

        // A present but empty drive test id is skipped, so the field stays unset.
        if (data.containsKey(ListenablePrefConstants.PREF_KEY_DRIVE_TEST_ID)) {
            String driveTestId = data.get(ListenablePrefConstants.PREF_KEY_DRIVE_TEST_ID);
            if (driveTestId != null && driveTestId.length() > 0)
                networkStateData.setDriveTestId(driveTestId);
        }

        // Taken after all fields are collected, so it can be later than GenTimestamp by the
        // collection time.
        networkStateData.setSentTimestamp(System.currentTimeMillis());

        MobiprobeCE.NetworkStateData networkPDU = networkStateData.build();

        Logger.d("NetworkStateData_PDU", networkPDU.toString());

        // Stays false if sendPdu throws, so the finally block stores the report before the
        // IOException reaches the caller.
        boolean sendPdu = false;
        try {
            // Saved before the send is attempted, so a failed send still advances the last report
            // time.
            ListenablePreferences.setLastReportGenTimestamp(mContext, reportGenTimeStamp);
            sendPdu = sendPdu(mContext, networkPDU);
        } finally {
            SQLiteDatabase db = MobiprobeApi.getDbHelper().getDB();
            if (!sendPdu) {
                Logger.e(TAG, "Unable to send report to server");
                DbReports.insertReport(db, networkPDU);
            } else {
                // Pending reports are fetched only after a delivered report, when the server is
                // known to be reachable.
                HashMap<Integer, MobiprobeCE.NetworkStateData> reports = DbReports.getPendingReports(db, 1L);
                if (reports != null)
                    try {
                        // A report is deleted only when the server returns SUCCESS, so refused
                        // ones stay stored. An IOException ends the loop and leaves the remaining
                        // reports for the next delivered send.
                        for(Map.Entry<Integer, MobiprobeCE.NetworkStateData> entry : reports.entrySet()){
                            if (sendPdu(mContext, entry.getValue())) {
                                DbReports.deleteReport(db, entry.getKey());
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to send pending reports", e);
                    }
            }
        }
    }

    /**
     * Returns true only when the server replies with SUCCESS. With wifi-only on and no WiFi it
     * returns false without connecting, so send stores the report. Connection and read errors
     * surface as IOException.
     */
    private boolean sendPdu(Context context, MobiprobeCE.NetworkStateData networkPDU) throws IOException {
        boolean status = false;

        // When the wifi-only option is set, reports are sent only while connected to WiFi
        if (!Prefs.isWifiOnly(context) || ConnectivityUtils.isConnectedWifi(context)) {
            // The constructor connects at once, so an unreachable host throws here before the try
            // block, and no socket is left to close.
            Socket socket = new Socket(host, port);
            // The 5000 ms read timeout bounds the wait for the response; when it expires the read
            // throws SocketTimeoutException, which is an IOException.
            socket.setSoTimeout(5000);
            try {
                // writeDelimitedTo puts a varint length before the message, so the server must
                // read it as a delimited stream, as the reply is read here.
                networkPDU.writeDelimitedTo(socket.getOutputStream());
                MobiprobeCE.NetworkStateData.Response response = MobiprobeCE.NetworkStateData.Response.parseDelimitedFrom(socket.getInputStream());
                // null when the server closes without an answer, which counts as not sent
                switch (response == null ? -1 : response.getStatus().getNumber()) {
                    case MobiprobeCE.NetworkStateData.Response.Status.SUCCESS_VALUE:
                        status = true;
                        break;
                    // Any status other than SUCCESS leaves status false, and the caller then keeps
                    // the report.
                    default:
                        break;
                }
            } finally {

                try {
                    // Closed in finally so the socket is released even when the write or the read
                    // throws.
                    socket.close();
                } catch (Exception e){
                    if(e.toString() != null) {
                        Logger.e("**************Communicator_Send*******************" + e.toString());
                        e.printStackTrace();
                    }
                }

            }
        }



        return status;
    }
}
