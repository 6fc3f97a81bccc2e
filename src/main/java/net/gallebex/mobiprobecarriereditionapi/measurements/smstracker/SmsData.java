package net.gallebex.mobiprobecarriereditionapi.measurements.smstracker;

import java.util.HashMap;

/**
 * The newest inbox SMS and, once counted, the count per regex name.
 */
public class SmsData {

    private final String message;
    private HashMap<String, Integer> smsCountMap;

    public SmsData(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, Integer> getSmsCountMap() {
        return smsCountMap;
    }

    public void setSmsCountMap(HashMap<String, Integer> smsCountMap) {
        this.smsCountMap = smsCountMap;
    }
}
