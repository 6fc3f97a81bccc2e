/*
 * Turns the Wi-Fi radio on or off and reports whether the system accepted the request. The factory
 * reads the target state from the JSON parameters and binds the Context. execute calls
 * WifiManager.setWifiEnabled and returns a one-field KPI report.
 */
package net.gallebex.progprobe.compiler.javascript.instruction;

import android.content.Context;
import android.net.wifi.WifiManager;

import net.gallebex.progprobe.service.update.report.KPIBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * turns on or off the wifi modem
 *
 */

public class WifiToggle implements ExecutableInstruction {

    private Context context;
    private boolean turnOn;

    public static class WifiToggleFactory implements ExecutableInstructionFactory {

        private Context context;

        public WifiToggleFactory(Context context) {
            this.context = context;
        }

        @Override
        public WifiToggle build(String params) throws JSONException {
            // Parameters are positional: {"0": true} turns Wi-Fi on. If key "0" is missing or is
            // not a boolean, JSONException is thrown before any instruction is built.
            boolean turnOn = new JSONObject(params).getBoolean("0");
            return new WifiToggle(context, turnOn);
        }
    }

    private WifiToggle(Context context, boolean turnOn) {
        this.context = context;
        this.turnOn = turnOn;
    }

    @Override
    public String execute() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The result only tells whether the request was accepted, not that the radio has already
        // changed state; recent Android versions return false for ordinary apps.
        boolean result = wifiManager.setWifiEnabled(turnOn);
        KPIBuilder kpi = new KPIBuilder();
        // The flag is stored as the string "true" or "false".
        kpi.add("success", Boolean.toString(result));
        return kpi.build();
    }
}
