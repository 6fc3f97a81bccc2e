/*
 * Builds one NetworkStateData protobuf snapshot of the phone's radio, network, device and location
 * state, and passes it to registered listeners. Telephony callbacks push the latest
 * SignalStrength, ServiceState, CellLocation, CellInfo list and call state into static holders
 * through the setLast methods, and each value is stamped with its arrival time. getPhoneData reads
 * those holders together with direct system-service queries. It then asks the
 * SamsungGalaxyServiceMode and XTX626ServiceMode helpers for more readings, which can overwrite
 * overlapping fields, stamps an end time and builds the message. The class also measures
 * round-trip times with small TCP and UDP pings.
 */
package net.gallebex.mobip.mobiplib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.gallebex.mobip.mobiplib.SamsungGalaxyServiceMode.NonSystemAppException;
import net.gallebex.mobip.mobiplib.SamsungGalaxyServiceMode.ServiceModeParser;
import net.gallebex.mobip.mobiplib.XTX626ServiceMode.Data;
import net.gallebex.mobip.mobiplib.XTX626ServiceMode.ServiceModeServiceNotFoundException;
import net.gallebex.mobip.probe.protobuf.Probe;
import net.gallebex.mobip.probe.protobuf.Probe.NetworkStateData;

/**
 * All members are static, so the cached telephony readings and the selection state below are
 * shared by every caller in the process.
 */
public class DeviceInfoReader {
	/**
	 * Round-trip value recorded for a ping that failed, timed out or read no bytes.
	 */
	public static final int PING_ERR = -1;
	/**
	 * ASU value that isValidAsu rejects and that the CDMA and LTE divide-by-three scaling leaves
	 * unchanged.
	 */
	private static final int ASU_ERR = 99;
	/**
	 * Default returned by the LTE reflection getters when no SignalStrength is cached or the
	 * method cannot be found or invoked.
	 */
	public static final int LTE_INTERNAL_ERR = -65535;
	/**
	 * Sentinel for no reading; every ASU computation starts from it, and it also marks the GSM bit
	 * error rate as unknown.
	 */
	public static final int ASU_INTERNAL_ERR = 98;
	
	/**
	 * Radio type picked last by getCellInfoStrength; it chooses the fallback value when no type
	 * has a valid reading on a later call.
	 */
	private static final int CELLTYPE_CDMA=0;
	private static final int CELLTYPE_GSM=1;
	private static final int CELLTYPE_WCDMA=2;
	private static final int CELLTYPE_LTE=3;

	/**
	 * Source picked last by getCellSignalStrength; it chooses that method's fallback in the same
	 * way.
	 */
	private static final int PROVIDER_SIGNALSTRENGTH=0;
	private static final int PROVIDER_CELLINFO=1;
	private static final int PROVIDER_REFLECTION=2;
	
	/**
	 * Milliseconds, applied to the TCP connect and to each blocking read or receive.
	 */
	private static final int PING_TIMEOUT=4000;
	/**
	 * Number of round trips measured by each call of getPingTimes or getUdpPingTimes.
	 */
	private static final int PING_COUNT_PER_MEASUREMENT=5;
	/**
	 * Echo endpoint for both ping kinds; a round trip is only recorded when it answers the
	 * four-byte payload.
	 */
	private static final String PING_DEST_IP="203.0.113.10";
	private static final int PING_DEST_PORT=7070;

	/**
	 * Each holder keeps the last object handed to a setter and the wall-clock time it arrived; the
	 * time stays 0 until the first set, which matters for the comparison in getCellSignalStrength.
	 */
	private static ListenedObject lastSignalStrength = new ListenedObject();
	private static ListenedObject lastServiceState = new ListenedObject();
	private static ListenedObject lastCellLocation = new ListenedObject();
	private static ListenedObject lastCallState = new ListenedObject();
	private static ListenedObject lastCellInfo = new ListenedObject();
	
	/**
	 * Zero means no mode set; getOnlineModeId then returns null and the field is left out of the
	 * message.
	 */
	private static int onlineModeId = 0;
	
	/**
	 * Zero means no pending event; a non-zero id goes into exactly one snapshot and is then reset.
	 */
	private static int lastNetworkEventId = 0;
	
	/**
	 * Kept across calls so that a call with no valid reading still reports the raw value of the
	 * source that won previously.
	 */
	private static int lastProvider = PROVIDER_SIGNALSTRENGTH;
	private static int lastCellType = CELLTYPE_GSM;

	/**
	 * Collects one snapshot. Platform values are set first, and the service-mode results then
	 * overwrite overlapping fields such as network operator, cell id, PSC, location area code and
	 * LTE RSRP/RSRQ. Within the first callback later sections win, so the cell id sent is the
	 * LTE-M one if present, else 2G, else 3G, else LTE. The call waits up to four seconds for each
	 * service-mode query. It also consumes the pending network event id and the cached call state.
	 */
	public static Probe.NetworkStateData getPhoneData(Context appContext){
		final NetworkStateData.Builder netDataBuilder=NetworkStateData.newBuilder();
		netDataBuilder.setProbeTime(System.currentTimeMillis());
		netDataBuilder.setApiVersion(getCurrentApiVersion());
		netDataBuilder.setCarrier( getCarrier(appContext) );
		netDataBuilder.setDeviceBrand(getDeviceBrand());
        netDataBuilder.setDeviceManufacturer(getDeviceManufacturer());
		netDataBuilder.setDeviceModel(getDeviceModel());
		netDataBuilder.setDeviceId(getDeviceId(appContext));
		netDataBuilder.setPhoneType(getPhoneType(appContext));
        netDataBuilder.setVersionCode(getVersionCode(appContext));
        // Set on the builder further down, and only when a SignalStrength is cached, because a
        // null Boolean cannot be passed to the setter.
        Boolean isgsm= getIsGsmSignal();
        // With no active session the session is null and getUserName throws NullPointerException.
        // The catch then resets both auth fields to empty strings, so the "twitter" server value
        // is not sent without an id.
        try {
            TwitterSession session = Twitter.getSessionManager().getActiveSession();
            netDataBuilder.setAuthServer("twitter");
            session.getUserName();
            netDataBuilder.setAuthId(session.getUserName());
        }
        catch (IllegalStateException|NullPointerException e){
            netDataBuilder.setAuthId("");
            netDataBuilder.setAuthServer("");
        }
        if (isgsm!=null) {
            netDataBuilder.setIsGsm(isgsm);
        }

		netDataBuilder.setGsmBitErrorRate( getGsmBitErrorRate(appContext) );
		netDataBuilder.setDataState(getDataState(appContext));
		netDataBuilder.setNetworkType(getNetworkType(appContext));
		// These getters return null before the first SignalStrength arrives. Unboxing null for the
		// int setter throws NullPointerException, which is swallowed so that field stays unset.
		try {
			netDataBuilder.setCdmaDbm(getCdmaDbm(appContext));
		} catch (NullPointerException e) {}
		try {
			netDataBuilder.setCdmaEcio(getCdmaEcio(appContext));
		} catch (NullPointerException e) {}
		try {
			netDataBuilder.setEvdoDbm(getEvdoDbm(appContext));
		} catch (NullPointerException e) {}
		try {
			netDataBuilder.setEvdoEcio(getEvdoEcio(appContext));
		} catch (NullPointerException e) {}
		try {
			netDataBuilder.setEvdoSnr(getEvdoSnr(appContext));
		} catch (NullPointerException e) {}
		// Read from the cached CellLocation, 0 when none; the service-mode PSC below may replace
		// it.
		netDataBuilder.setPsc(getPsc());
		netDataBuilder.setIsRoaming(getIsRoaming(appContext));
		netDataBuilder.setNetworkOperator(getNetworkOperator(appContext));
		netDataBuilder.setCellId(getCellId());
		netDataBuilder.setLocationAreaCode(getLocationAreaCode());

		// Picks one ASU among three sources and updates lastProvider and lastCellType as a side
		// effect; see getCellSignalStrength.
		netDataBuilder.setCellSignalStrength(getCellSignalStrength(appContext));
		// Sent once: after copying, the cached call state is cleared, so the next snapshot omits
		// it unless a new call state arrives.
		Integer callState=getCallState();
		if (callState!=null) {
			netDataBuilder.setCallState(callState);
			clearCallState();
		}
		// Throwable is caught so that any failure in these reads, errors included, only leaves the
		// field unset.
		try {
			netDataBuilder.setSignalStrengthCell(getCellInfoStrengths(appContext));
		} catch (Throwable t) {}
		try {
			netDataBuilder.setSignalStrengthRefl(getAsuLevelFromReflection(appContext));
		} catch (Throwable t) {}
		try {
			netDataBuilder.setSignalStrengthGsm(getGsmSignalStrength(appContext));
		} catch (Throwable t) {}

		// Each falls back to LTE_INTERNAL_ERR, so these fields are set even when no reading
		// exists, holding the sentinel.
		netDataBuilder.setLteSignalStrength(getLteSignalStrengthFromReflection(appContext));
		netDataBuilder.setLteRsrp(getLteRsrpFromReflection(appContext));
		netDataBuilder.setLteRsrq(getLteRsrqFromReflection(appContext));
		netDataBuilder.setLteRssnr(getLteRssnrFromReflection(appContext));
		netDataBuilder.setLteCqi(getLteCqiFromReflection(appContext));
        netDataBuilder.setBatteryLevel(getBatteryLevel(appContext));
        // Consumes the pending id: it is included once and reset to 0.
        Integer netEvent=getLastNetworkEventId();
        if (netEvent!=null) {
            netDataBuilder.setNetworkEventId(netEvent);
        }
        // Unlike the event id, the online mode persists and is repeated in every snapshot until it
        // is changed.
        Integer onlineMode=getOnlineModeId();
        if (onlineMode!=null) {
            netDataBuilder.setOnlineModeId(onlineMode);
        }

		// If several entries share a type, the last one in the array decides the WiFi or mobile
		// fields; entries of other types are ignored.
		ArrayList<NetworkInfo> networkInfos=getAllNetworkInfo(appContext);
        for (NetworkInfo info : networkInfos) {
            if (info != null) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        netDataBuilder.setWifiIsConnected(info.isConnected());
						netDataBuilder.setWifiIsAvailable(info.isAvailable());
						netDataBuilder.setWifiState(info.getState().name());
						netDataBuilder.setWifiDetailedState(info.getDetailedState().name());
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        netDataBuilder.setMobileIsConnected(info.isConnected());
						netDataBuilder.setMobileIsAvailable(info.isAvailable());
						netDataBuilder.setMobileState(info.getState().name());
						netDataBuilder.setMobileDetailedState(info.getDetailedState().name());
                        break;
                }
            }
        }
		// Absent when no connection is active, in which case the type name field stays unset.
		NetworkInfo info = getActiveNetworkInfo(appContext);
		if (info != null)
		{
			String networkType = info.getTypeName();
			netDataBuilder.setTypeOfNetwork(networkType);
		}
		// Taken from the listener cache, not a fresh query; the carrier name is only set when the
		// long operator name is present.
		ServiceState svcState =  getServiceState(appContext);
		if (svcState != null)
		{
			netDataBuilder.setTelServiceState( svcState.getState() );
			if (svcState.getOperatorAlphaLong() != null)
			{
				netDataBuilder.setTelServiceCarrier(svcState.getOperatorAlphaLong() );
			}
		}
		// Last fix cached by ServiceBoot; the location sub-message is omitted when there is none.
		Location loc = ServiceBoot.getLastLocation();
		if (loc != null) {
			Probe.Location.Builder gpsLocationBuilder = Probe.Location.newBuilder();
			gpsLocationBuilder.setAccuracy(loc.getAccuracy());
			gpsLocationBuilder.setAltitude(loc.getAltitude());
			gpsLocationBuilder.setLatitude(loc.getLatitude());
			gpsLocationBuilder.setLongitude(loc.getLongitude());
			gpsLocationBuilder.setProvider(loc.getProvider());
			netDataBuilder.setGpsLocation( gpsLocationBuilder.build() );
		}

		// Add total data rx/tx byte count
		long totalRxBytes = TrafficStats.getTotalRxBytes();
		// TrafficStats returns UNSUPPORTED when the device cannot report byte counters; those
		// fields then stay unset.
		if (totalRxBytes != TrafficStats.UNSUPPORTED) {
			netDataBuilder.setTotalRxBytes(totalRxBytes);
		}
		long totalTxBytes = TrafficStats.getTotalTxBytes();
		if (totalTxBytes != TrafficStats.UNSUPPORTED) {
			netDataBuilder.setTotalTxBytes(totalTxBytes);
		}

		// First service-mode source. pull takes a callback; a NonSystemAppException thrown by pull
		// skips this whole block.
		try {
			// Lets this thread wait for the callback, which may run on another thread; the count
			// is 1 because one response is expected.
			final CountDownLatch signal = new CountDownLatch(1);
			Log.i("getPhoneData", "Querying Samsung Galaxy ServiceMode");
			SamsungGalaxyServiceMode.pull(appContext, new SamsungGalaxyServiceMode.Callback() {
				@Override
				public void handle(ServiceModeParser parser) {
					Log.i("getPhoneData", "ServiceMode response arrived");
					try {
						// LTE
						if(parser.mobileCountryCode != null && parser.mobileNetworkCode != null)
							netDataBuilder.setNetworkOperator(parser.mobileCountryCode+parser.mobileNetworkCode);
						
						// Each parser field is copied only when non-null, so a missing value
						// leaves the platform value or the unset default in place.
						if (parser.lte_band != null) {
							netDataBuilder.setLteBand( parser.lte_band );
						}
						if (parser.lte_bandwidth != null && parser.lte_bandwidth.length() > 0) {
							try {
								// Keeps only digits and dots, e.g. "10 MHz" becomes "10" and
								// "1.4MHz" becomes "1.4".
								String onlyNumbers = parser.lte_bandwidth.replaceAll("[^\\d.]", "");
								netDataBuilder.setLteBw( onlyNumbers );
							} catch (IndexOutOfBoundsException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.lte_mimoRI != null) {
							try {
								// Each numeric field is parsed on its own; a malformed value is
								// printed and skipped without losing the other fields.
								netDataBuilder.setLteMimoRi( Integer.parseInt(parser.lte_mimoRI) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						// Overwrites the platform cell id. Later 3G, 2G and LTE-M cell ids
						// overwrite it again, so the last non-null one in that order is sent.
						if (parser.lte_cellId != null) {
							netDataBuilder.setCellId(parser.lte_cellId);
							netDataBuilder.setLteCellId(parser.lte_cellId);
						}
						if (parser.lte_rsrp != null) { netDataBuilder.setLteRsrp(parser.lte_rsrp); }
						if (parser.lte_rsrq != null) { netDataBuilder.setLteRsrq(parser.lte_rsrq); }
						if (parser.lte_rssi != null) { netDataBuilder.setLteRssi(parser.lte_rssi); }
						if (parser.lte_tac != null) { netDataBuilder.setLteTac(parser.lte_tac); }
						if (parser.lte_sinr != null) { netDataBuilder.setLteSinr(parser.lte_sinr); }
						if (parser.lte_rrc != null) { netDataBuilder.setLteRrc(parser.lte_rrc); }
						if (parser.lte_txPower != null) { netDataBuilder.setLteTxpwr(parser.lte_txPower); }
						if (parser.lte_dl != null) { netDataBuilder.setLteDl(parser.lte_dl); }
						if (parser.lte_ul != null) { netDataBuilder.setLteUl(parser.lte_ul); }
						if (parser.lte_ant_diff != null) { netDataBuilder.setLteAntDiff(parser.lte_ant_diff); }
						if (parser.lte_ant_avg != null) { netDataBuilder.setLteAntAvg(parser.lte_ant_avg); }
						if (parser.lte_ca != null ) { netDataBuilder.setLteCa(parser.lte_ca); }
						if (parser.lte_sc != null ) { netDataBuilder.setLteSc(parser.lte_sc); }
						if (parser.lte_vc != null ) { netDataBuilder.setLteVc(parser.lte_vc); }
						if (parser.lte_nb != null) { netDataBuilder.setLteNb(parser.lte_nb); }
						if (parser.lte_rx_se_in != null) {
							try {
								netDataBuilder.setLteRxSeIn( Integer.parseInt(parser.lte_rx_se_in) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.lte_rx_se_out != null) {
							try {
								netDataBuilder.setLteRxSeOut( Integer.parseInt(parser.lte_rx_se_out) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.lte_tx_se_in != null) {
							try {
								netDataBuilder.setLteTxSeIn( Integer.parseInt(parser.lte_tx_se_in) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.lte_tx_se_out != null) {
							try {
								netDataBuilder.setLteTxSeOut( Integer.parseInt(parser.lte_tx_se_out) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.lte_handset_path != null) { netDataBuilder.setLteHandsetPath(parser.lte_handset_path); }
						if (parser.lte_pci != null) { netDataBuilder.setLtePci(parser.lte_pci); }
						// UMTS
						if (parser.t3g_ecio != null) { netDataBuilder.setT3GEcio(parser.t3g_ecio); }
						// Replaces the CellLocation-based PSC read earlier in the method.
						if (parser.t3g_psc != null) {
							netDataBuilder.setPsc(parser.t3g_psc); //WARNING, EXTRA ASSIGNATION
							netDataBuilder.setT3GPsc(parser.t3g_psc);
						}
						// Also replaces the location area code; a 2G LAC further down takes
						// precedence when both are present.
						if (parser.t3g_lac != null) { 
							netDataBuilder.setT3GLac(parser.t3g_lac);
							netDataBuilder.setLocationAreaCode(parser.t3g_lac);
						}
						if (parser.t3g_rac != null) { netDataBuilder.setT3GRac(parser.t3g_rac); }
						if (parser.t3g_rscp_cpich != null) { netDataBuilder.setT3GRscpCpich(parser.t3g_rscp_cpich); }
						if (parser.t3g_sib19 != null) { netDataBuilder.setT3GSib19(parser.t3g_sib19); }
						if (parser.t3g_uarfcn != null) { netDataBuilder.setT3GUarfcn(parser.t3g_uarfcn); }
						if (parser.t3g_band != null) { netDataBuilder.setT3GBand(parser.t3g_band); }
						if (parser.t3g_rrc != null) { netDataBuilder.setT3GRrc(parser.t3g_rrc); }
						if (parser.t3g_rssi != null) { netDataBuilder.setT3GRssi(parser.t3g_rssi); }
						if (parser.t3g_tx != null) { netDataBuilder.setT3GTxpwr(parser.t3g_tx); }
						if (parser.t3g_vc != null) { netDataBuilder.setT3GVc(parser.t3g_vc); }
						if (parser.t3g_nb != null) { netDataBuilder.setT3GNb(parser.t3g_nb); }
						if (parser.t3g_rx_se_in != null) {
							try {
								netDataBuilder.setT3GRxSeIn( Integer.parseInt(parser.t3g_rx_se_in) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.t3g_rx_se_out != null) {
							try {
								netDataBuilder.setT3GRxSeOut( Integer.parseInt(parser.t3g_rx_se_out) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.t3g_tx_se_in != null) {
							try {
								netDataBuilder.setT3GTxSeIn( Integer.parseInt(parser.t3g_tx_se_in) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.t3g_tx_se_out != null) {
							try {
								netDataBuilder.setT3GTxSeOut( Integer.parseInt(parser.t3g_tx_se_out) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.t3g_handset_path != null) { netDataBuilder.setT3GHandsetPath(parser.t3g_handset_path); }
						if (parser.t3g_cellId != null) { 
							netDataBuilder.setT3GCellId(parser.t3g_cellId);
							netDataBuilder.setCellId(parser.t3g_cellId);
						}
						// IMEI STATUS
						if (parser.imei_status != null) { netDataBuilder.setImeiStatus(parser.imei_status); }
						// GSM
						if (parser.t2g_bcch_arfcn != null) { 
							try
							{
								netDataBuilder.setT2GBcchArfcn(Integer.parseInt(parser.t2g_bcch_arfcn));
							}catch(NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
						if (parser.t2g_rxLevel != null) { 
							try
							{
								netDataBuilder.setT2GRxLevel( Integer.parseInt(parser.t2g_rxLevel) );
							}catch(NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
						if (parser.t2g_band != null) { netDataBuilder.setT2GBand(parser.t2g_band); }
						if (parser.t2g_rat != null) { netDataBuilder.setT2GRat(parser.t2g_rat); }
						if (parser.t2g_tch != null) { netDataBuilder.setT2GTch(parser.t2g_tch); }
						if (parser.t2g_rxq != null) { netDataBuilder.setT2GRxq(parser.t2g_rxq); }
						if (parser.t2g_nom != null) { 
							try
							{
								netDataBuilder.setT2GNom( Integer.parseInt(parser.t2g_nom) );
							}catch(NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
						if (parser.t2g_rac != null) { 
							try
							{
								netDataBuilder.setT2GRac( Integer.parseInt(parser.t2g_rac) );
							}catch(NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
						if (parser.t2g_tx_pwr_lvl != null) {
							try
							{
								netDataBuilder.setT2GTxPwrLvl( Integer.parseInt(parser.t2g_tx_pwr_lvl) );
							}catch(NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
						if (parser.t2g_timing != null) { netDataBuilder.setT2GTiming(parser.t2g_timing); }
						if (parser.t2g_freq_status != null) { netDataBuilder.setT2GFreqStatus(parser.t2g_freq_status); }
						if (parser.t2g_reg_status != null) { netDataBuilder.setT2GRegStatus(parser.t2g_reg_status); }
						if (parser.t2g_vc != null) { netDataBuilder.setT2GVc(parser.t2g_vc); }
						if (parser.t2g_nb != null) { netDataBuilder.setT2GNb(parser.t2g_nb); }
						if (parser.t2g_rx_se_in != null) {
							try {
								netDataBuilder.setT2GRxSeIn( Integer.parseInt(parser.t2g_rx_se_in) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.t2g_rx_se_out != null) {
							try {
								netDataBuilder.setT2GRxSeOut( Integer.parseInt(parser.t2g_rx_se_out) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.t2g_tx_se_in != null) {
							try {
								netDataBuilder.setT2GTxSeIn( Integer.parseInt(parser.t2g_tx_se_in) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.t2g_tx_se_out != null) {
							try {
								netDataBuilder.setT2GTxSeOut( Integer.parseInt(parser.t2g_tx_se_out) );
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
						}
						if (parser.t2g_handset_path != null) { netDataBuilder.setT2GHandsetPath(parser.t2g_handset_path); }
						if (parser.t2g_cellId != null) {
							netDataBuilder.setT2GCellId(parser.t2g_cellId);
							netDataBuilder.setCellId(parser.t2g_cellId);
						}
						if (parser.t2g_lac != null) {
							netDataBuilder.setT2GLac(parser.t2g_lac);
							netDataBuilder.setLocationAreaCode(parser.t2g_lac);
						}
						
						//lte-m
						if (parser.lteM_band != null) { netDataBuilder.setLteMBand(parser.lteM_band); }
						if (parser.lteM_bw != null) { netDataBuilder.setLteMBw(parser.lteM_bw); }
						if (parser.lteM_dl != null) { netDataBuilder.setLteMDl(parser.lteM_dl); }
						if (parser.lteM_ul != null) { netDataBuilder.setLteMUl(parser.lteM_ul); }
						if (parser.lteM_pci != null) { netDataBuilder.setLteMPci(parser.lteM_pci); }
						if (parser.lteM_tm != null) { netDataBuilder.setLteMTm(parser.lteM_tm); }
						if (parser.lteM_rsrp != null) { netDataBuilder.setLteMRsrp(parser.lteM_rsrp); }
						if (parser.lteM_rsrq != null) { netDataBuilder.setLteMRsrq(parser.lteM_rsrq); }
						if (parser.lteM_sinr != null) { netDataBuilder.setLteMSinr(parser.lteM_sinr); }
						if (parser.lteM_rsrl != null) { netDataBuilder.setLteMRsrl(parser.lteM_rsrl); }
						// The LTE-M cell id overrides every earlier cell id and also the LTE cell
						// id set in the LTE section.
						if (parser.lteM_cellId != null) {
							netDataBuilder.setLteCellId(parser.lteM_cellId);
							netDataBuilder.setCellId(parser.lteM_cellId);
						}
						
					} catch (Exception ex) {
						Log.e("PhoneData", "Error while Querying Service Mode", ex);
					} finally {
						// Released in finally, so the waiting thread is freed even when copying
						// fails.
						signal.countDown();
					}
				}
			});
			// Waits at most four seconds; on timeout the method moves on without the fields this
			// callback would have set.
			signal.await(4, java.util.concurrent.TimeUnit.SECONDS);
		} catch (NonSystemAppException e) {
			// Expected on ordinary installs, so it is logged at info level.
			Log.i("getPhoneData", "Not querying Service Mode, since not a System Application");
		} catch (InterruptedException e) {
			Log.e("getPhoneData", "Service Mode query timed out");
		} catch (Exception e) {
			Log.e("getPhoneData", "Could not Connect to ServiceMode", e);
		}

		// Second source, queried only when hasTracemode reports support on this device.
		if (XTX626ServiceMode.hasTracemode(appContext)) {
			Future<Data> futureData = null;
			try {
				Log.i("getPhoneData", "Querying XTX626ServiceMode");
				futureData = XTX626ServiceMode.pull(appContext);
				// Blocks up to four seconds; a TimeoutException leads to the finally block, which
				// cancels the query.
				Data data = futureData.get(4, TimeUnit.SECONDS);

				// Values are keyed by short labels. Numeric ones go through parseInt, which strips
				// plus signs, and a value that still fails to parse is logged and skipped.
				if (data.containsKey("LVL")) {
					try {
						netDataBuilder.setIdenAmpLvl(parseInt(data.get("LVL")));
					} catch (NumberFormatException e) {
						Log.e("getPhoneData", e.getMessage(), e);
					}
				}
				if (data.containsKey("CH")) {
					netDataBuilder.setIdenChannelCode(data.get("CH"));
				}
				if (data.containsKey("BS")) {
					netDataBuilder.setIdenBandSpecifier(data.get("BS"));
				}
				if (data.containsKey("POW")) {
					try {
						netDataBuilder.setIdenPower(parseInt(data.get("POW")));
					} catch (NumberFormatException e) {
						Log.e("getPhoneData", e.getMessage(), e);
					}
				}
				if (data.containsKey("AGC")) {
					netDataBuilder.setIdenAgc(data.get("AGC"));
				}
				if (data.containsKey("SL")) {
					try {
						netDataBuilder.setIdenAmpSlope(parseInt(data.get("SL")));
					} catch (NumberFormatException e) {
						Log.e("getPhoneData", e.getMessage(), e);
					}
				}
				if (data.containsKey("CAR")) {
					netDataBuilder.setIdenCarrier(data.get("CAR"));
				}
				if (data.containsKey("SQE")) {
					netDataBuilder.setIdenSqe(data.get("SQE"));
				}
				if (data.containsKey("NUM_CHANS")) {
					try {
						netDataBuilder.setIdenNumChannels(parseInt(data.get("NUM_CHANS")));
					} catch (NumberFormatException e) {
						Log.e("getPhoneData", e.getMessage(), e);
					}
				}
				if (data.containsKey("TEMP")) {
					try {
						netDataBuilder.setIdenAmpTemp(parseInt(data.get("TEMP")));
					} catch (NumberFormatException e) {
						Log.e("getPhoneData", e.getMessage(), e);
					}
				}
				if (data.containsKey("OB")) {
					try {
						netDataBuilder.setIdenObSignal(parseInt(data.get("OB")));
					} catch (NumberFormatException e) {
						Log.e("getPhoneData", e.getMessage(), e);
					}
				}
				if (data.containsKey("TA")) {
					netDataBuilder.setIdenTimeAdvance(data.get("TA"));
				}
			} catch (ServiceModeServiceNotFoundException e) {
				Log.e("getPhoneData", "XTX626 Service Mode not available");
			} catch (CancellationException e) {
				Log.e("getPhoneData", "XTX626 Service Mode query was cancelled");
			} catch (ExecutionException e) {
				Log.e("getPhoneData", "XTX626 Service Mode query threw an exception", e);
			} catch (TimeoutException e) {
				Log.e("getPhoneData", "Service Mode query timed out");
			} catch (InterruptedException e) {
				Log.e("getPhoneData", "Service Mode query timed out");
			} catch (Exception e) {
				Log.e("getPhoneData", "Could not Connect to ServiceMode", e);
			} finally {
				// Cancels the query on every exit path, including timeout; cancelling a future
				// that has already completed has no effect.
				if (futureData != null) {
					futureData.cancel(true);
				}
			}
		}

		// A null tenant cannot be passed to the setter, so absence is expressed by clearing the
		// field.
		String tenantId = new Settings(appContext).getTenantId();
		if (tenantId != null) {
			netDataBuilder.setTenantId(tenantId);
		} else {
			netDataBuilder.clearTenantId();
		}

        // The gap to probeTime covers every query above, service-mode waits included.
        netDataBuilder.setProbeEndTime(System.currentTimeMillis());

		final NetworkStateData netStateData = netDataBuilder.build();
		Log.d("PhoneInfo", netStateData.toString() );
		// Listeners run on a new thread, so the caller gets the message without waiting for them.
		notifyListeners  (netStateData); 
		return netStateData;
	}

	/**
	 * Removes every '+' before parsing, so "+7" gives 7 while "-7" and "7" parse unchanged; null
	 * input throws NullPointerException rather than NumberFormatException.
	 */
	private static int parseInt(String s) throws NumberFormatException {
		return Integer.parseInt(s.replaceAll("\\+", ""));
	}
	
	/**
	 * Starts one thread per snapshot, and that thread calls the listeners in list order; a slow
	 * listener delays the others but not the caller.
	 */
	private static void notifyListeners(NetworkStateData data) {
        DeviceInfoNotifier notifier = new DeviceInfoNotifier(data);
        Thread th = new Thread(notifier, "DeviceInfoNotifier");
        th.start();
    }
	
	/**
	 * Falls back to the engine's shared context when none is given; if neither is available
	 * nothing runs. SendInfoTask runs on its own named thread.
	 */
	public static void launchTest(Context con) {
		if (con == null)
			con = CoverageEngine.appContext;
	
		if (con != null) {
			SendInfoTask tsk = new SendInfoTask(con);
			Thread task = new Thread(tsk, "SendInfoTask");
			task.start();
		}
	}
	
    /**
     * Copy-on-write so the notifier thread can iterate while listeners are added or removed;
     * duplicates are allowed, and remove drops only the first match.
     */
    private static List<DeviceInfoListener> listeners = new CopyOnWriteArrayList<DeviceInfoListener>();
    
    public static void registerListener(DeviceInfoListener listener) {
        listeners.add(listener);
    }
    
    public static void unRegisterListener(DeviceInfoListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the pending id and resets it to 0, so a second call returns null until
     * setLastNetworkEventId stores a non-zero id.
     */
    private static Integer getLastNetworkEventId()
    {
        Integer ret=null;
        if (lastNetworkEventId!=0)
        {
            ret=lastNetworkEventId;
            lastNetworkEventId=0;
        }
        return ret;
    }

    /**
     * Returns null for 0 and leaves the stored mode unchanged.
     */
    private static Integer getOnlineModeId()
    {
        Integer ret=null;
        if (onlineModeId!=0)
        {
            ret=onlineModeId;
        }
        return ret;
    }

    /**
     * Passing 0 clears any pending id.
     */
    public static void setLastNetworkEventId(int newNetworkEventId){
        lastNetworkEventId=newNetworkEventId;
    }

	public static void setOnlineModeId(int newOnlineModeId){
        onlineModeId = newOnlineModeId;
    }

	/**
	 * Null until the first setLastSignalStrength.
	 */
	public static SignalStrength getLastSignalStrength(){
		return (SignalStrength)lastSignalStrength.object;
	}
	public static long getLastSignalStrengthUpdateTime() {
		return lastSignalStrength.lastUpdateTimestamp;
	}
	public static long getLastServiceStateUpdateTime() {
		return lastServiceState.lastUpdateTimestamp;
	}
	public static long getLastCellLocationUpdateTime() {
		return lastCellLocation.lastUpdateTimestamp;
	}
	public static long getLastCellInfoUpdateTime() {
		return lastCellInfo.lastUpdateTimestamp;
	}
	public static long getLastCallStateUpdateTime() {
		return lastCallState.lastUpdateTimestamp;
	}
	/**
	 * Each setter stores the object and the current time; getCellSignalStrength compares these
	 * times to pick its preferred source.
	 */
	public static void setLastSignalStrength(SignalStrength newSignalStrength){
		lastSignalStrength.object=newSignalStrength;
		lastSignalStrength.lastUpdateTimestamp = System.currentTimeMillis();
	}
	public static void setLastServiceState(ServiceState serviceState){
		lastServiceState.object = serviceState;
		lastServiceState.lastUpdateTimestamp = System.currentTimeMillis();
	}
	public static void setLastCellLocation(CellLocation lastCellLocation){
		DeviceInfoReader.lastCellLocation.object = lastCellLocation;
		DeviceInfoReader.lastCellLocation.lastUpdateTimestamp = System.currentTimeMillis();
	}
	
	public static void setLastCellInfo(List<CellInfo> cellinfo) { 
		DeviceInfoReader.lastCellInfo.object = cellinfo;
		DeviceInfoReader.lastCellInfo.lastUpdateTimestamp = System.currentTimeMillis();
	}
	
	/**
	 * Stored boxed; getCallState unboxes it, and clearCallState sets it back to null after each
	 * snapshot.
	 */
	public static void setLastCallState(int callState){
		DeviceInfoReader.lastCallState.object=callState;
		DeviceInfoReader.lastCallState.lastUpdateTimestamp = System.currentTimeMillis();
	}
	
	/**
	 * Removes a leading manufacturer name, case-sensitively, then upper-cases the first character.
	 * For example, manufacturer "acme" and model "acmephone" give "Phone", while model "X1" comes
	 * back unchanged.
	 */
	public static String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model.substring(manufacturer.length()));
		} else {
			return capitalize(model);
		}
	}

	/**
	 * The context is not used; the level is the value cached by ServiceBoot.
	 */
	public static int getBatteryLevel(Context ctx) {
		return ServiceBoot.getBattLevel();
	}

	public static String getDeviceBrand(){
        return Build.BRAND;
    }
	
	public static String getDeviceManufacturer(){
        return Build.MANUFACTURER;
    }

    /**
     * Returns 0 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        int verCode=0;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            //TODO: Log error here
        }
        return verCode;
    }

	public static int getCurrentApiVersion(){
		return Build.VERSION.SDK_INT;
	}
	/**
	 * The Settings mode chooses between the secure installation id and the telephony device id;
	 * any other mode falls back to the installation id.
	 */
	public static String getDeviceId(Context context) {
		Settings settings=new Settings(context);
		String deviceId;
		switch (settings.getDeviceIdMode())
		{
			case Settings.DEVICE_ID_ANDROID_INSTALLATION:
				deviceId=Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
				break;
			case Settings.DEVICE_ID_IMEI:
				TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId=mngr.getDeviceId();
				break;
			default:
				deviceId=Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * These telephony getters query TelephonyManager on each call, unlike the signal getters,
	 * which read cached listener values.
	 */
	public static int getNetworkType(Context context)
	{
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getNetworkType();
	}

	public static int getPhoneType(Context context)
	{
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getPhoneType();
	}

	public static int getDataState(Context context)
	{
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getDataState();
	}

	public static String getNetworkOperator(Context context)
	{
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getNetworkOperator();
	}

	/**
	 * Boxed so that a missing telephony service gives null instead of false.
	 */
	public static Boolean getIsRoaming(Context context)
	{
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		Boolean ret = null;
		if (telManager != null)
		{
			ret = telManager.isNetworkRoaming();
		}
		return ret;
	}

	public static String getCarrier(Context context)
	{
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getNetworkOperatorName();
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Copies the platform's array into a new mutable list.
	 */
	public static ArrayList<NetworkInfo> getAllNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return new ArrayList<NetworkInfo>(Arrays.asList(cm.getAllNetworkInfo()));
	}

	/**
	 * The five CDMA/EVDO getters share one pattern: null when no SignalStrength is cached,
	 * otherwise the matching SignalStrength value. The context argument is not used.
	 */
	public static Integer getCdmaDbm(Context context)
	{
		Integer ret=null;
		if (lastSignalStrength!=null)
		{
			SignalStrength sig = (SignalStrength)lastSignalStrength.object;
			if (sig!=null) {
				ret = sig.getCdmaDbm();
			}
		}
		return ret;
	}

	public static Integer getCdmaEcio(Context context)
	{
		Integer ret=null;
		if (lastSignalStrength!=null)
		{
			SignalStrength sig = (SignalStrength)lastSignalStrength.object;
			if (sig!=null) {
				ret = sig.getCdmaEcio();
			}
		}
		return ret;
	}

	public static Integer getEvdoDbm(Context context)
	{
		Integer ret=null;
		if (lastSignalStrength!=null)
		{
			SignalStrength sig = (SignalStrength)lastSignalStrength.object;
			if (sig!=null) {
				ret = sig.getEvdoDbm();
			}
		}
		return ret;
	}

	public static Integer getEvdoEcio(Context context)
	{
		Integer ret=null;
		if (lastSignalStrength!=null)
		{
			SignalStrength sig = (SignalStrength)lastSignalStrength.object;
			if (sig!=null) {
				ret = sig.getEvdoEcio();
			}
		}
		return ret;
	}


	public static Integer getEvdoSnr(Context context)
	{
		Integer ret=null;
		if (lastSignalStrength!=null)
		{
			SignalStrength sig = (SignalStrength)lastSignalStrength.object;
			if (sig!=null) {
				ret = sig.getEvdoSnr();
			}
		}
		return ret;
	}

	/**
	 * Returns ASU_INTERNAL_ERR (98) instead of null when nothing is cached, so the setter always
	 * receives a value.
	 */
	public static Integer getGsmBitErrorRate(Context context)
	{
		Integer ret;
		if (lastSignalStrength==null)
		{
			ret=ASU_INTERNAL_ERR;
		}else{
			SignalStrength sig = (SignalStrength)lastSignalStrength.object;
			if (sig==null) {
				ret=ASU_INTERNAL_ERR;
			}
			else{
				ret=sig.getGsmBitErrorRate();
			}
		}
		return ret;
	}

	/**
	 * Null until a SignalStrength arrives; getPhoneData then skips the field.
	 */
	public static Boolean getIsGsmSignal()
	{
		Boolean ret=null;
		if (lastSignalStrength!=null)
		{
			SignalStrength sig = (SignalStrength)lastSignalStrength.object;
			if (sig!=null) {
				ret = sig.isGsm();
			}
		}
		return ret;
	}

	/**
	 * Reads three ASU sources, each in its own try, so one failure leaves the others usable. If
	 * the CellInfo list arrived after the SignalStrength, the order is CellInfo, reflection, GSM;
	 * otherwise it is reflection, GSM, CellInfo. Example: with readings 12, 20 and 15, a newer
	 * CellInfo gives 12 and an older one gives 20. When both times are 0, equality takes the
	 * second order.
	 */
	@SuppressLint("NewApi")
	public static int getCellSignalStrength(Context context) {

		// A source that throws keeps this sentinel, which isValidAsu then rejects.
		int gsmSignalStrength = ASU_INTERNAL_ERR;
		int asurefl = ASU_INTERNAL_ERR;
		int cellInfoStrength = ASU_INTERNAL_ERR;
		int ret = ASU_INTERNAL_ERR;

		try{
			gsmSignalStrength = DeviceInfoReader.getGsmSignalStrength(context);
		}catch(Exception e)
		{

		}
		
		try{
			asurefl = DeviceInfoReader.getAsuLevelFromReflection(context);
		}catch(Exception e)
		{

		}

		try{
			cellInfoStrength = DeviceInfoReader.getCellInfoStrength(context);
		}catch(Exception e)
		{

		}

		// Prefer whichever source was updated most recently
		if(lastCellInfo.lastUpdateTimestamp >lastSignalStrength.lastUpdateTimestamp)
		{
			if(isValidAsu(cellInfoStrength))
			{
				ret = cellInfoStrength;
				lastProvider = PROVIDER_CELLINFO;
			}else if(isValidAsu(asurefl))
			{
				ret = asurefl;
				lastProvider = PROVIDER_REFLECTION;
			}else if(isValidAsu(gsmSignalStrength))
			{
				ret = gsmSignalStrength;
				lastProvider = PROVIDER_SIGNALSTRENGTH;
			}
		}else{
			if(isValidAsu(asurefl))
			{
				ret = asurefl;
				lastProvider = PROVIDER_REFLECTION;
			}else if(isValidAsu(gsmSignalStrength))
			{
				ret = gsmSignalStrength;
				lastProvider = PROVIDER_SIGNALSTRENGTH;
			}else if(isValidAsu(cellInfoStrength))
			{
				ret = cellInfoStrength;
				lastProvider = PROVIDER_CELLINFO;
			}
		}
		// No source was valid, so the raw value of the source that won last time is returned, even
		// if invalid: if reflection won before and now reads 99, the result is 99.
		if(ret==ASU_INTERNAL_ERR)
		{
			switch(lastProvider)
			{
				case PROVIDER_SIGNALSTRENGTH:
					ret = gsmSignalStrength;
				break;
				case PROVIDER_CELLINFO:
					ret=cellInfoStrength;
				break;
				case PROVIDER_REFLECTION:
					ret = asurefl;
				break;
			}
		}

		return ret;
	}
	
	/**
	 * Rejects this class's sentinel 98 and the values 99, 0 and 255; any other value counts as
	 * valid, negative ones included.
	 */
	private static boolean isValidAsu(int asu)
	{
		return asu!=ASU_INTERNAL_ERR && asu!=ASU_ERR
				&& asu!=0 && asu!=255;
	}

	/**
	 * Builds one ASU from the cached CellInfo list; below API 17 or with no list the result is 98.
	 * For each radio type the last matching entry in the list wins. CDMA and LTE levels are
	 * divided by three with integer division unless they are 99, so an LTE level of 62 becomes 20.
	 */
	@SuppressLint("NewApi")
	public static int getCellInfoStrength(Context context) throws Exception {
		int ret = ASU_INTERNAL_ERR;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (lastCellInfo.object!=null) {
				@SuppressWarnings("unchecked")
				List<CellInfo> cellInfoList = (List<CellInfo>) lastCellInfo.object;

				if (cellInfoList != null) {
					int asuGsm = ASU_INTERNAL_ERR;
					int asuCdma = ASU_INTERNAL_ERR;
					int asuWcdma = ASU_INTERNAL_ERR;
					int asuLte = ASU_INTERNAL_ERR;

					// A failure on one entry is swallowed so the remaining entries are still read.
					for (CellInfo cellInfo : cellInfoList) {
						try {
							if (cellInfo instanceof CellInfoGsm) {
								CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
								asuGsm = cellInfoGsm.getCellSignalStrength()
										.getAsuLevel();
							}
							
							if (cellInfo instanceof CellInfoCdma) {
								CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
								asuCdma = cellInfoCdma.getCellSignalStrength()
										.getAsuLevel();
								if (asuCdma!=ASU_ERR){
									asuCdma=asuCdma/3;
								}
							}
							if (cellInfo instanceof CellInfoWcdma) {
								CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
								asuWcdma = cellInfoWcdma.getCellSignalStrength()
										.getAsuLevel();
							}
							if (cellInfo instanceof CellInfoLte) {
								CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
								asuLte = cellInfoLte.getCellSignalStrength()
										.getAsuLevel();
								if (asuLte!=ASU_ERR)
								{
									asuLte=asuLte/3;
								}
							}
						} catch (NoClassDefFoundError ncdfe) {
							// Handle an unexpected CellInfo subclass
						} catch (ClassCastException cce) {
						} catch (Exception e) {
						} catch (Throwable t) {
						} 
					}
					// Priority is WCDMA, GSM, LTE, CDMA, and LTE counts only while the current
					// network type is LTE; the winner is saved in lastCellType.
					if(isValidAsu(asuWcdma))
					{
						lastCellType = CELLTYPE_WCDMA;
						ret = asuWcdma;
					}else if(isValidAsu(asuGsm))
					{
						lastCellType = CELLTYPE_GSM;
						ret = asuGsm;
					}else if(isValidAsu(asuLte) && getNetworkType(context)==TelephonyManager.NETWORK_TYPE_LTE)
					{
						lastCellType = CELLTYPE_LTE;
						ret = asuLte;
					}else if(isValidAsu(asuCdma))
					{
						lastCellType = CELLTYPE_CDMA;
						ret = asuCdma;
					}	
					
					// Nothing valid, so the raw value of the last winning type is used, which may
					// be 0, 99 or 255; LTE still requires the LTE network type.
					if(ret==ASU_INTERNAL_ERR)
					{
						switch(lastCellType)
						{
							case CELLTYPE_CDMA:
								ret=asuCdma;
								break;
							case CELLTYPE_GSM:
								ret=asuGsm;
								break;
							case CELLTYPE_LTE:
								if (getNetworkType(context) == TelephonyManager.NETWORK_TYPE_LTE)
								ret=asuLte;
								break;
							case CELLTYPE_WCDMA:
								ret=asuWcdma;
								break;
						}
					}
					
					// Still nothing, so any type that produced a reading at all is taken in the
					// same priority, even an invalid one.
					if(ret==ASU_INTERNAL_ERR)
					{
						if(asuWcdma!=ASU_INTERNAL_ERR) {
							ret=asuWcdma;
						}else if(asuGsm!=ASU_INTERNAL_ERR){
							ret=asuGsm;
						}else if(asuLte!=ASU_INTERNAL_ERR && getNetworkType(context)==TelephonyManager.NETWORK_TYPE_LTE)
						{
							ret=asuLte;
						}else if(asuCdma!=ASU_INTERNAL_ERR){
							ret=asuCdma;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Same per-type extraction and scaling as getCellInfoStrength, but all four values are
	 * reported as "WCDMA,GSM,LTE,CDMA,", with an empty slot for a missing type. WCDMA 15 and LTE
	 * 62 give "15,,20,,". Returns "" below API 17 or with no cached list.
	 */
	@SuppressLint("NewApi")
	public static String getCellInfoStrengths(Context context)
			throws Exception {

		String ret = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (lastCellInfo.object!=null) {
				@SuppressWarnings("unchecked")
				List<CellInfo> cellInfoList = (List<CellInfo>) lastCellInfo.object;

				if (cellInfoList != null) {
					int asuGsm = ASU_INTERNAL_ERR;
					int asuCdma = ASU_INTERNAL_ERR;
					int asuWcdma = ASU_INTERNAL_ERR;
					int asuLte = ASU_INTERNAL_ERR;

					for (CellInfo cellInfo : cellInfoList) {
						try {
							if (cellInfo instanceof CellInfoGsm) {
								CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
								asuGsm = cellInfoGsm.getCellSignalStrength()
										.getAsuLevel();
							}
							
							if (cellInfo instanceof CellInfoCdma) {
								CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
								asuCdma = cellInfoCdma.getCellSignalStrength()
										.getAsuLevel();
								if (asuCdma!=ASU_ERR){
									asuCdma=asuCdma/3;
								}
							}
							
							if (cellInfo instanceof CellInfoWcdma) {
								CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
								asuWcdma = cellInfoWcdma.getCellSignalStrength()
										.getAsuLevel();
							}
							
							if (cellInfo instanceof CellInfoLte) {
								CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
								asuLte = cellInfoLte.getCellSignalStrength()
										.getAsuLevel();
								if (asuLte!=ASU_ERR)
								{
									asuLte=asuLte/3;
								}
							}
						} catch (NoClassDefFoundError ncdfe) {
							// Handle an unexpected CellInfo subclass
						} catch (ClassCastException cce) {
						} catch (Exception e) {
						} catch (Throwable t) {
						} 
					}

					// Comma-separated: WCDMA, GSM, LTE, CDMA (empty when unknown)
					ret="";
					// Each slot appends its value, or nothing, followed by a comma, so the result
					// here has exactly four commas.
					if(asuWcdma!=ASU_INTERNAL_ERR)
					{
						ret += asuWcdma + ",";
					}else{
						ret += "" + ",";
					}
					
					if(asuGsm!=ASU_INTERNAL_ERR)
					{
						ret += asuGsm + ",";
					}else{
						ret += "" + ",";
					}
					
					if(asuLte!=ASU_INTERNAL_ERR)
					{
						ret += asuLte + ",";
					}else{
						ret += "" + ",";
					}

					if(asuCdma!=ASU_INTERNAL_ERR)
					{
						ret += asuCdma + ",";
					}else{
						ret += "" + ",";
					}

				}
			}
		}
		return ret;
	}

	/**
	 * Calls getAsuLevel through reflection on the cached SignalStrength. The result is divided by
	 * three only while the network type is LTE, so 45 becomes 15; 98 and 99 are kept as they are.
	 */
	public static int getAsuLevelFromReflection(Context context)
	{
		int ret=callReflectionMethodForSignalLevel(context,"getAsuLevel",ASU_INTERNAL_ERR);
		if (getNetworkType(context)==TelephonyManager.NETWORK_TYPE_LTE)
		{
			if (ret!=ASU_INTERNAL_ERR && ret!=ASU_ERR)
			{
				ret=ret/3;
			}
		}

		return ret;
	}

	/**
	 * Each LTE getter calls the named method on the cached SignalStrength and returns
	 * LTE_INTERNAL_ERR when there is none or the call fails.
	 */
	public static int getLteSignalStrengthFromReflection(Context ctx)
	{
		return callReflectionMethodForSignalLevel(ctx,"getLteSignalStrength",LTE_INTERNAL_ERR);
	}

	public static int getLteRsrpFromReflection(Context ctx)
	{
		return callReflectionMethodForSignalLevel(ctx,"getLteRsrp",LTE_INTERNAL_ERR);
	}

	public static int getLteRsrqFromReflection(Context ctx)
	{
		return callReflectionMethodForSignalLevel(ctx,"getLteRsrq",LTE_INTERNAL_ERR);
	}

	public static int getLteRssnrFromReflection(Context ctx)
	{
		return callReflectionMethodForSignalLevel(ctx,"getLteRssnr",LTE_INTERNAL_ERR);
	}

	public static int getLteCqiFromReflection(Context ctx)
	{
		return callReflectionMethodForSignalLevel(ctx,"getLteCqi",LTE_INTERNAL_ERR);
	}

	/**
	 * Invokes a no-argument method by name on the cached SignalStrength and returns its int
	 * result, or defaultValue when nothing is cached or any step throws. The context argument is
	 * not used.
	 */
	public static int callReflectionMethodForSignalLevel(Context context, String methodName, int defaultValue)
	{
		int ret=defaultValue;
		try {

				SignalStrength sig = (SignalStrength) lastSignalStrength.object;
				if (sig!=null) {
					// getDeclaredMethod finds only methods declared by the object's own runtime
					// class, not inherited ones; a NoSuchMethodException lands in the outer catch
					// and yields the default.
					Method method = sig.getClass().getDeclaredMethod(methodName);
					try {
						// Allows calling a non-public method; a failure here is ignored, and if
						// invoke then throws, the default is returned.
						method.setAccessible(true);
					} catch (Throwable t) {

					}
					if (method != null) {
						// Reflection returns a primitive int result boxed as Integer; any other
						// return type makes the cast throw ClassCastException, which is caught
						// below.
						ret = (Integer) method.invoke(sig);
					}
				}
		}
		catch (Exception e)
		{

		}

		return ret;
	}

	/**
	 * Raw GSM value from the cached SignalStrength, or 98 when none is cached or the read throws.
	 */
	public static int getGsmSignalStrength(Context context) {
        int ret=ASU_INTERNAL_ERR;
		try {
			if (lastSignalStrength != null) {
				SignalStrength sig = (SignalStrength) lastSignalStrength.object;
				if (sig!=null) {
					ret = sig.getGsmSignalStrength();
				}
			}
		} catch (Exception e) {
			Log.d("getCellSignalStrength", e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * Clears only the value; the update timestamp is kept.
	 */
	private static void clearCallState()
	{
		if(lastCallState!=null) {
			lastCallState.object=null;
		}
	}

	/**
	 * Null until a call state is set, and again after each snapshot clears it.
	 */
	public  static Integer getCallState(){
		return lastCallState == null?null:(Integer)lastCallState.object;
	}

	/**
	 * The context is unused; returns the cached ServiceState, or null.
	 */
	public static ServiceState getServiceState(Context context) {
		return (ServiceState) lastServiceState.object;
	}
	public static void getTelephoneNumber() {
	}
	/**
	 * A GSM location gives the cell id and a CDMA location the base station id; any other type, or
	 * no cached location, gives 0.
	 */
	public static int getCellId() {
		int ret = 0;
		
		CellLocation cell = (CellLocation) lastCellLocation.object;
		if (cell != null) {
			if (cell instanceof GsmCellLocation) {
				ret=((GsmCellLocation) lastCellLocation.object).getCid();
			} else if (cell instanceof CdmaCellLocation) {
				ret=((CdmaCellLocation) lastCellLocation.object).getBaseStationId();
			} else {
				cell.getClass();
			}
		}
		return ret;
	}
	/**
	 * GSM LAC or CDMA network id; 0 otherwise.
	 */
	public static int getLocationAreaCode() {
		int ret = 0;
		CellLocation cell = (CellLocation) lastCellLocation.object;
		if (cell != null) {
			if (cell instanceof GsmCellLocation) {
				ret= ((GsmCellLocation) lastCellLocation.object).getLac();
			} else if (cell instanceof CdmaCellLocation) {
				ret=((CdmaCellLocation) lastCellLocation.object).getNetworkId();
			} else {
				cell.getClass();
			}
		}
		return ret;
	}
	/**
	 * GSM PSC or CDMA system id; 0 otherwise.
	 */
	public static int getPsc() {
		int ret = 0;
		CellLocation cell = (CellLocation) lastCellLocation.object;
		if (cell != null) {
			if (cell instanceof GsmCellLocation) {
				ret= ((GsmCellLocation) lastCellLocation.object).getPsc();
			} else if (cell instanceof CdmaCellLocation) {
				ret = ((CdmaCellLocation) lastCellLocation.object).getSystemId();
			} else {
				cell.getClass();
			}
		}
		return ret;
	}

	/**
	 * Upper-cases only the first character; null or empty input gives "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Opens one TCP connection and times five request/reply round trips over it, in milliseconds.
	 * A failed connect gives an empty list. Once connected the list has five entries, because
	 * doTcpPing catches its own exceptions and records -1 for each failed trip.
	 */
	public static ArrayList<Integer> getPingTimes(Context context)
	{
		ArrayList<Integer> result=new ArrayList<Integer>();
		Socket sock=new Socket();
		try{
			sock.setSoTimeout(PING_TIMEOUT);
			// The connect and each later read give up after four seconds.
			sock.connect(new InetSocketAddress(PING_DEST_IP, PING_DEST_PORT),PING_TIMEOUT);
			for (int i=0;i<PING_COUNT_PER_MEASUREMENT;i++) {
				result.add(doTcpPing(sock));
			}
			
		}catch(Exception e){
			if (e.getMessage()!=null){
				Log.d("TCPPING", e.getMessage());
			}else{
				Log.d("TCPPING", "nullmessage");	
			}
		
		} finally{
			// Closed on every exit path; sock is created before the try, so it is not null here.
			if (sock!=null){
				try {
					sock.close();
				} catch (IOException e) {}
			}
		}

		return result;
	}

	/**
	 * Same measurement over UDP with a fresh unconnected socket. Each receive waits at most four
	 * seconds, and a timeout records -1 for that trip.
	 */
	public static ArrayList<Integer> getUdpPingTimes(Context context)
	{
		ArrayList<Integer> result=new ArrayList<Integer>();
		DatagramSocket sock=null;
		try{
			sock=new DatagramSocket();
			sock.setSoTimeout(PING_TIMEOUT);
			InetSocketAddress isa=new InetSocketAddress(PING_DEST_IP, PING_DEST_PORT);
			for (int i=0;i<PING_COUNT_PER_MEASUREMENT;i++) {
				result.add(doUdpPing(sock,isa));
			}
			sock.close();
		}catch(Exception e){
			Log.d("UDPPING", e.getMessage());
			if (sock!=null){
				try {
					sock.close();
				} catch (Exception e2) {}
			}
		}
		return result;
	}



	/**
	 * Sends the four ASCII bytes "ping" and waits for any reply on the same socket. Returns the
	 * elapsed wall-clock milliseconds, or -1 on error or end of stream.
	 */
	public static int doTcpPing(Socket sock)
	{
		int ret=PING_ERR;


		try {
			final byte[] bytes_out = "ping".getBytes();
			final byte[] bytes_in = new byte[256];

			long pingStartTime = System.currentTimeMillis();
			sock.getOutputStream().write(bytes_out);
			// Blocks until at least one byte arrives, the stream ends (returning -1) or the
			// four-second timeout throws SocketTimeoutException, which is an IOException.
			int readBytes = sock.getInputStream().read(bytes_in);
			long pingEndTime = System.currentTimeMillis();
			int rtt = (int) (pingEndTime - pingStartTime);

			// A read of -1 at end of stream keeps PING_ERR; a reply after 37 ms returns 37.
			if (readBytes > 0){
				ret=rtt;
			}

		} catch (UnknownHostException e) {
			System.out.println(e.getMessage()!=null?e.getMessage():"nullmessage");
		} catch (IOException e) {
			System.out.println(e.getMessage()!=null?e.getMessage():"nullmessage");
		}catch (NullPointerException e)
		{
		}catch(Exception e)
		{
		}

		return ret;
	}

	/**
	 * UDP variant: sends one datagram and waits for one reply of up to 256 bytes; the elapsed time
	 * is returned only for a non-empty reply.
	 */
	public static int doUdpPing(DatagramSocket sock,final InetSocketAddress isa)
	{
		int ret=PING_ERR;
		try {
			final byte[] bytes_out = "ping".getBytes();
			final byte[] bytes_in = new byte[256];
			long pingStartTime=System.currentTimeMillis();
			DatagramPacket daout=  new DatagramPacket(bytes_out, "ping".length(), isa);
			sock.send(daout);
			DatagramPacket dain=new DatagramPacket(bytes_in, 256);
			// Blocks until any datagram reaches the socket or the receive timeout throws, which
			// gives -1.
			sock.receive(dain);
			long pingEndTime=System.currentTimeMillis();
			int readBytes=dain.getLength();
			int rtt=(int)(pingEndTime-pingStartTime);
			if (readBytes > 0){
				ret=rtt;
			}
			
		} catch (UnknownHostException e) {
			System.out.println(e.getMessage()!=null?e.getMessage():"nullmessage");
		} catch (IOException e) {
			System.out.println(e.getMessage()!=null?e.getMessage():"nullmessage");
		}catch (NullPointerException e)
		{
		}catch(Exception e)
		{
		}
		return ret;
	}

    /**
     * Runnable that delivers one snapshot to the listeners registered when it runs.
     */
    private static class DeviceInfoNotifier implements Runnable {
        NetworkStateData data;
        public DeviceInfoNotifier(NetworkStateData newData){
            data=newData;
        }
        @Override
        public void run() {
            // Iterates the copy-on-write list's current contents, so a listener registered during
            // delivery is not called for this snapshot.
            for (DeviceInfoListener listener : listeners) {
                listener.onNewDeviceInfo(data);
            }
        }
    }
}
