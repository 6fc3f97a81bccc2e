/*
 * Holds a regex name and pattern that SmsObserver tries against SMS bodies. The name also keys the
 * match counter.
 */
package net.gallebex.mobiprobecarriereditionapi.measurements.smstracker;

public class SmsRegex {

    private String regexName;
    private String regexPattern;

    /**
     * Leaves both fields null. SmsObserver stops its search at a null pattern.
     */
    public SmsRegex(){

    }

    public  SmsRegex(String regexName,String regexPattern){
        this.regexName=regexName;
        this.regexPattern=regexPattern;
    }

    public String getRegexName() {
        return regexName;
    }

    public void setRegexName(String regexName) {
        this.regexName = regexName;
    }

    public String getRegexPattern() {
        return regexPattern;
    }

    public void setRegexPattern(String regexPattern) {
        this.regexPattern = regexPattern;
    }
}
