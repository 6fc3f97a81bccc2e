package net.gallebex.mobip.carrieredition;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ResultData {
    public enum DisplayType {
        PROGRESS_BAR, STRING, INTEGER, DOUBLE
    }

    public DisplayType preferredDisplayType;
    public String valueSimpleName;
    public String valueAdvancedName;
    public String stringValue;
    public BigDecimal numericValue;
    public BigDecimal minValue;
    public BigDecimal maxValue;

    ResultData() {
    }

    /**
     * Position of numericValue between minValue and maxValue, clamped to 0..1 at 4 decimals (30 in
     * 0..120 gives 0.2500). Null if any of the three is missing or the bounds are equal.
     */
    public BigDecimal getFraction() {
        if ((this.numericValue != null) && (this.minValue != null) && (this.maxValue != null)) {
            BigDecimal denom = this.maxValue.subtract(this.minValue);
            if (denom.signum() != 0) {
                return this.numericValue.subtract(this.minValue).divide(denom, 4, RoundingMode.HALF_UP).max(BigDecimal.ZERO).min(BigDecimal.ONE);
            }
        }
        return null;
    }
}
