package net.gallebex.mobip.mobiplib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Reads the Samsung service-mode screens. Only a system app may bind the service-mode service, so
 * pull refuses at once for any other app.
 */
public class SamsungGalaxyServiceMode {

	private static final String SERVICE_MODE_PACKAGE = "com.sec.android.app.servicemodeapp";
	private static final String SERVICE_MODE_SERVICE = SERVICE_MODE_PACKAGE + ".ServiceModeAppService";
	/**
	 * Message asking the service for the lines of the current screen; the reply carries them under
	 * KEY_LINES.
	 */
	private static final int MSG_GET_SCREEN = 1;
	private static final String KEY_LINES = "lines";

	public static class NonSystemAppException extends Exception {
	}

	public interface Callback {
		void handle(ServiceModeParser parser);
	}

	/**
	 * Throws NonSystemAppException without binding anything when the app is not a system app.
	 * Otherwise the service-mode screen is read and the callback gets it parsed, on another thread.
	 */
	public static void pull(Context context, final Callback callback) throws NonSystemAppException {
		int systemFlags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
		if ((context.getApplicationInfo().flags & systemFlags) == 0) {
			throw new NonSystemAppException();
		}

		final Context appContext = context.getApplicationContext();
		final HandlerThread thread = new HandlerThread("SamsungServiceMode");
		thread.start();
		final ServiceConnection[] bound = new ServiceConnection[1];
		final Handler replies = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ServiceModeParser parser = new ServiceModeParser();
				String[] lines = msg.getData().getStringArray(KEY_LINES);
				if (lines != null) {
					for (String line : lines) {
						parser.parseLine(line);
					}
				}
				appContext.unbindService(bound[0]);
				thread.quit();
				callback.handle(parser);
			}
		};

		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Message request = Message.obtain(null, MSG_GET_SCREEN);
				request.replyTo = new Messenger(replies);
				try {
					new Messenger(service).send(request);
				} catch (RemoteException e) {
					Log.e("SamsungServiceMode", "Could not ask for the service mode screen", e);
					appContext.unbindService(this);
					thread.quit();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		bound[0] = connection;
		Intent intent = new Intent();
		intent.setClassName(SERVICE_MODE_PACKAGE, SERVICE_MODE_SERVICE);
		if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			thread.quit();
		}
	}

	/**
	 * Holds the values of the service-mode screen lines. A group header line (LTE, 3G/WCDMA/UMTS,
	 * 2G/GSM, LTE-M/CAT-M) selects the group; each "NAME: value" on the following lines fills the
	 * field of that group whose name, without the group prefix, matches NAME when case, spaces and
	 * underscores are ignored (e.g. "RX SE IN: 3" under LTE fills lte_rx_se_in). MCC, MNC and IMEI
	 * STATUS belong to no group.
	 */
	public static class ServiceModeParser {
		public String mobileCountryCode;
		public String mobileNetworkCode;
		public String imei_status;

		public String lte_band;
		public String lte_bandwidth;
		public String lte_mimoRI;
		public Integer lte_cellId;
		public Integer lte_rsrp;
		public Integer lte_rsrq;
		public String lte_rssi;
		public String lte_tac;
		public String lte_sinr;
		public String lte_rrc;
		public String lte_txPower;
		public String lte_dl;
		public String lte_ul;
		public String lte_ant_diff;
		public String lte_ant_avg;
		public String lte_ca;
		public String lte_sc;
		public String lte_vc;
		public String lte_nb;
		public String lte_rx_se_in;
		public String lte_rx_se_out;
		public String lte_tx_se_in;
		public String lte_tx_se_out;
		public String lte_handset_path;
		public String lte_pci;

		public String t3g_ecio;
		public Integer t3g_psc;
		public Integer t3g_lac;
		public String t3g_rac;
		public String t3g_rscp_cpich;
		public String t3g_sib19;
		public String t3g_uarfcn;
		public String t3g_band;
		public String t3g_rrc;
		public String t3g_rssi;
		public String t3g_tx;
		public String t3g_vc;
		public String t3g_nb;
		public String t3g_rx_se_in;
		public String t3g_rx_se_out;
		public String t3g_tx_se_in;
		public String t3g_tx_se_out;
		public String t3g_handset_path;
		public Integer t3g_cellId;

		public String t2g_bcch_arfcn;
		public String t2g_rxLevel;
		public String t2g_band;
		public String t2g_rat;
		public String t2g_tch;
		public String t2g_rxq;
		public String t2g_nom;
		public String t2g_rac;
		public String t2g_tx_pwr_lvl;
		public String t2g_timing;
		public String t2g_freq_status;
		public String t2g_reg_status;
		public String t2g_vc;
		public String t2g_nb;
		public String t2g_rx_se_in;
		public String t2g_rx_se_out;
		public String t2g_tx_se_in;
		public String t2g_tx_se_out;
		public String t2g_handset_path;
		public Integer t2g_cellId;
		public Integer t2g_lac;

		public String lteM_band;
		public String lteM_bw;
		public String lteM_dl;
		public String lteM_ul;
		public String lteM_pci;
		public String lteM_tm;
		public String lteM_rsrp;
		public String lteM_rsrq;
		public String lteM_sinr;
		public String lteM_rsrl;
		public Integer lteM_cellId;

		private String group = "";

		public void parseLine(String line) {
			String header = normalize(line);
			if (header.equals("LTE")) {
				group = "lte";
			} else if (header.equals("3G") || header.equals("WCDMA") || header.equals("UMTS")) {
				group = "t3g";
			} else if (header.equals("2G") || header.equals("GSM")) {
				group = "t2g";
			} else if (header.equals("LTEM") || header.equals("CATM") || header.equals("CATM1")) {
				group = "lteM";
			} else {
				// Names may hold spaces ("RX SE IN: 3"); values may not.
				java.util.regex.Matcher m = java.util.regex.Pattern
						.compile("([A-Za-z][A-Za-z0-9 _-]*?)\\s*:\\s*(\\S+)").matcher(line);
				while (m.find()) {
					set(normalize(m.group(1)), m.group(2).replaceAll(",$", ""));
				}
			}
		}

		private void set(String name, String value) {
			for (Field field : ServiceModeParser.class.getFields()) {
				String fieldName = field.getName();
				String own = fieldName.startsWith(group + "_") ? fieldName.substring(group.length() + 1) : null;
				boolean global = (name.equals("MCC") && fieldName.equals("mobileCountryCode"))
						|| (name.equals("MNC") && fieldName.equals("mobileNetworkCode"))
						|| fieldName.equals("imei_status") && name.equals("IMEISTATUS");
				if (global || (own != null && normalize(own).equals(name))) {
					try {
						field.set(this, field.getType() == Integer.class ? Integer.valueOf(value) : value);
					} catch (NumberFormatException e) {
						Log.d("ServiceModeParser", "Not a number for " + fieldName + ": " + value);
					} catch (IllegalAccessException e) {
						Log.e("ServiceModeParser", e.getMessage(), e);
					}
					return;
				}
			}
		}

		private static String normalize(String s) {
			return s.trim().toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "");
		}
	}
}
