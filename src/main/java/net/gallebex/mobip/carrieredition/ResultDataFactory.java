package net.gallebex.mobip.carrieredition;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Each factory sets preferredDisplayType and fills stringValue from the value, so the number and
 * its text always agree.
 */
public class ResultDataFactory {

    public static ResultData asString(String valueName, String valueStr) {
        ResultData result = new ResultData();
        result.preferredDisplayType = ResultData.DisplayType.STRING;
        result.valueSimpleName = valueName;
        result.stringValue = valueStr;
        return result;
    }

    public static ResultData asInteger(String valueName, Integer value) {
        return asInteger(valueName, null, value);
    }

    public static ResultData asInteger(String valueSimpleName, String valueAdvancedName, Integer value) {
        ResultData result = new ResultData();
        result.preferredDisplayType = ResultData.DisplayType.INTEGER;
        result.valueSimpleName = valueSimpleName;
        result.valueAdvancedName = valueAdvancedName;
        // A null value fails on unboxing, before any field is used.
        result.numericValue = new BigDecimal(value);
        result.stringValue = result.numericValue.toString();
        return result;
    }

    public static ResultData asFloat(String valueName, Double value) {
        ResultData result = new ResultData();
        result.preferredDisplayType = ResultData.DisplayType.DOUBLE;
        result.valueSimpleName = valueName;
        // new BigDecimal(double) keeps the exact binary value, so 0.1 shows as a long expansion in
        // stringValue.
        result.numericValue = new BigDecimal(value);
        result.stringValue = result.numericValue.toString();
        return result;
    }
    public static ResultData asFloat(String valueName, BigDecimal value) {
        ResultData result = new ResultData();
        result.preferredDisplayType = ResultData.DisplayType.DOUBLE;
        result.valueSimpleName = valueName;
        result.numericValue = value;
        result.stringValue = result.numericValue.toString();
        return result;
    }

    public static ResultData asProgressBar(String valueName, BigDecimal value) {
        // With the range 0..1 the value is itself the fraction: 0.42 shows as "42.00%".
        return asProgressBar(valueName, BigDecimal.ZERO, BigDecimal.ONE, value);
    }

    public static ResultData asProgressBar(String valueName, BigDecimal minValue, BigDecimal maxValue, BigDecimal value) {
        return asProgressBar(valueName, null, minValue, maxValue, value);
    }

    /**
     * stringValue stays null when getFraction returns null, that is when a bound or value is
     * missing or the bounds are equal.
     */
    public static ResultData asProgressBar(String simpleName, String advancedName, BigDecimal minValue, BigDecimal maxValue, BigDecimal value) {
        ResultData result = new ResultData();
        result.preferredDisplayType = ResultData.DisplayType.PROGRESS_BAR;
        result.valueSimpleName = simpleName;
        result.valueAdvancedName = advancedName;
        result.minValue = minValue;
        result.maxValue = maxValue;
        result.numericValue = value;
        BigDecimal fraction = result.getFraction();
        if (fraction != null) {
            // Fraction 0.3700 times 100 is 37.000000, which is cut to 2 decimals and shown as
            // "37.00%".
            result.stringValue = fraction.multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toString() + "%";
        }
        return result;
    }
}
