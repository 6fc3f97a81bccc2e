/*
 * Carries one call-log row: the four final fields come from CallCursorParser's constructor call,
 * and the four counters are filled in afterwards through setters.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.calltracker;

/**
 * One call-log row as CallObserver checks it: type "1" incoming or "2" outgoing, the date in epoch
 * milliseconds as text, the duration in milliseconds, and the counters after the check.
 */
public class CallData {

    private final String callNumber;
    private final String callDate;
    /**
     * Kept as the call log's text, so the type is compared as a string such as "1" or "2", not as
     * a number.
     */
    private final String callType;
    /**
     * Already converted by CallCursorParser, which multiplies the log's seconds by 1000, so a
     * 7-second call is stored as 7000.
     */
    private final long callDuration;

    /**
     * All four counters start at 0 until their setters run, and this class gives no getters for
     * them.
     */
    private int incomingCallRetryCount;
    private int outgoingCallRetryCount;
    private int incomingShortCallCount;
    private int outgoingShortCallCount;

    public CallData(String callNumber, String callDate, String callType, long callDuration) {
        this.callNumber = callNumber;
        this.callDate = callDate;
        this.callType = callType;
        this.callDuration = callDuration;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getCallDate() {
        return callDate;
    }

    public String getCallType() {
        return callType;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setIncomingCallRetryCount(int incomingCallRetryCount) {
        this.incomingCallRetryCount = incomingCallRetryCount;
    }

    public void setOutgoingCallRetryCount(int outgoingCallRetryCount) {
        this.outgoingCallRetryCount = outgoingCallRetryCount;
    }

    public void setIncomingShortCallCount(int incomingShortCallCount) {
        this.incomingShortCallCount = incomingShortCallCount;
    }

    public void setOutgoingShortCallCount(int outgoingShortCallCount) {
        this.outgoingShortCallCount = outgoingShortCallCount;
    }
}
