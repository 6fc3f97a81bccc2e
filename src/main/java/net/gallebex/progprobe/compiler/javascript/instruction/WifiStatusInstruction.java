/*
 * Builds a JSON report of the current Wi-Fi SSID and Wi-Fi connection state. The factory ignores
 * its JSON parameter and only binds a Context. execute reads the SSID, writing "none" when it is
 * missing or unreadable, then adds the state of every network entry whose type is Wi-Fi.
 */
package net.gallebex.progprobe.compiler.javascript.instruction;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.gallebex.mobip.mobiplib.DeviceInfoReader;
import net.gallebex.progprobe.service.update.report.KPIBuilder;
import net.gallebex.progprobe.utilities.PhoneInfo;

public class WifiStatusInstruction implements ExecutableInstruction {

	public static class Factory implements ExecutableInstructionFactory {
		private Context context;
		
		public Factory(Context context){
			this.context = context;
		}
		
		@Override
		public WifiStatusInstruction build(String jsonString) {
			return new WifiStatusInstruction(context);
		}
		
	}
	

	private Context context;

	private WifiStatusInstruction(Context context) {
		this.context = context;
	}

	@Override
	public String execute() {
		KPIBuilder jsonReport = new KPIBuilder();
		
		String ssid = PhoneInfo.getSSID(context);
		// "<unknown ssid>" is the value Android reports when the SSID cannot be read, so it is
		// treated the same as null.
		if (ssid != null && !ssid.equals("<unknown ssid>"))
			jsonReport.add("ssid", ssid);
		else
			jsonReport.add("ssid", "none");

		// Each Wi-Fi entry adds a "state" key, for example "CONNECTED" or "DISCONNECTED"; if there
		// is no Wi-Fi entry, the report has no state field at all.
		for (NetworkInfo ni : DeviceInfoReader.getAllNetworkInfo(context)) {
			if (ni != null) {
				switch (ni.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					jsonReport.add("state", ni.getState().name());
					break;
				}

			}
		}

		return jsonReport.build();
	}

}
