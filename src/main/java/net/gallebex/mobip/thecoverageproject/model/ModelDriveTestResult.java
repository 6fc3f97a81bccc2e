/*
 * One measured value at a drive test point, carried in ModelDriveTest's result list and parcelled
 * with it. Fields are filled either by the seven-argument constructor or by setters.
 * preferredDisplayType tells a reader which field holds the value to show. The Parcel constructor
 * and writeToParcel must stay in matching order: four strings, then signalStrength, numericValue
 * and preferredDisplayType as Serializables.
 */
package net.gallebex.mobip.thecoverageproject.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import net.gallebex.mobip.carrieredition.ResultData;

/**
 * Hold result detail examine on map point
 */

public class ModelDriveTestResult implements Parcelable {

    private String cellSignalStrengthColor;
    private String technologyName;
    private String technologySimpleName;
    private String testName;
    /**
     * The two BigDecimal values may stay null when a row carries only text; they parcel as
     * Serializables, so null survives.
     */
    private BigDecimal signalStrength;
    private BigDecimal numericValue;
    private ResultData.DisplayType preferredDisplayType;

    /**
     * Used for setter-based building; every field starts as null.
     */
    public ModelDriveTestResult() {
    }

    /**
     *  Initialize
     */
    public ModelDriveTestResult(String cellSignalStrengthColor, String technologyName, String technologySimpleName, BigDecimal signalStrength, ResultData.DisplayType preferredDisplayType, String testName, BigDecimal numericValue) {

        // The parameter order differs from the field order, with testName and numericValue passed
        // last, so callers must follow the signature and not the field list.
        this.cellSignalStrengthColor = cellSignalStrengthColor;
        this.technologyName = technologyName;
        this.technologySimpleName = technologySimpleName;
        this.signalStrength = signalStrength;
        this.preferredDisplayType = preferredDisplayType;
        this.testName = testName;
        this.numericValue = numericValue;
    }

    /**
     *  Initialize
     */
    protected ModelDriveTestResult(Parcel in) {
        // The first four reads are all strings, so reading them out of order would silently put,
        // for example, testName into technologySimpleName, with no error.
        cellSignalStrengthColor = in.readString();
        technologyName = in.readString();
        technologySimpleName = in.readString();
        testName = in.readString();
        // readSerializable returns Object, so these casts rely on writeToParcel having written a
        // BigDecimal, or null, in this slot.
        signalStrength = (BigDecimal) in.readSerializable();
        numericValue = (BigDecimal) in.readSerializable();
        // The display type enum comes back from its Serializable form, and a null one comes back
        // as null.
        preferredDisplayType = (ResultData.DisplayType) in.readSerializable();
    }

    /**
     * ModelDriveTest's Parcel constructor uses this through createTypedArrayList to rebuild each
     * row.
     */
    public static final Creator<ModelDriveTestResult> CREATOR = new Creator<ModelDriveTestResult>() {
        @Override
        public ModelDriveTestResult createFromParcel(Parcel in) {
            return new ModelDriveTestResult(in);
        }

        @Override
        public ModelDriveTestResult[] newArray(int size) {
            return new ModelDriveTestResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are parcelled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Every field is written, in the order the Parcel constructor reads them.
        parcel.writeString(cellSignalStrengthColor);
        parcel.writeString(technologyName);
        parcel.writeString(technologySimpleName);
        parcel.writeString(testName);
        // Java serialization keeps a BigDecimal's full scale and precision, which writeDouble
        // would not.
        parcel.writeSerializable(signalStrength);
        parcel.writeSerializable(numericValue);
        parcel.writeSerializable(preferredDisplayType);

    }

    /**
     *  Get signal strength color
     */
    public String getCellSignalStrengthColor() {
        return cellSignalStrengthColor;
    }

    /**
     *  Set signal strength color
     */
    public void setCellSignalStrengthColor(String cellSignalStrengthColor) {
        this.cellSignalStrengthColor = cellSignalStrengthColor;
    }

    /**
     *  Get technology Name
     */
    public String getTechnologyName() {
        return technologyName;
    }

    /**
     *  Set technology Name
     */
    public void setTechnologyName(String technologyName) {
        this.technologyName = technologyName;
    }

    /**
     *  Get technology Simple Name
     */
    public String getTechnologySimpleName() {
        return technologySimpleName;
    }

    /**
     *  Set technology Simple Name
     */
    public void setTechnologySimpleName(String technologySimpleName) {
        this.technologySimpleName = technologySimpleName;
    }

    /**
     *  Get signal Strength
     */
    public BigDecimal getSignalStrength() {
        // BigDecimal is immutable, so callers cannot change this row through the returned value.
        return signalStrength;
    }

    /**
     *  Set signal Strength
     */
    public void setSignalStrength(BigDecimal signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     *  Get preferred Display type
     */
    public ResultData.DisplayType getPreferredDisplayType() {
        return preferredDisplayType;
    }

    /**
     *  Set preferred Display type
     */
    public void setPreferredDisplayType(ResultData.DisplayType preferredDisplayType) {
        this.preferredDisplayType = preferredDisplayType;
    }

    /**
     *  Get test Name
     */
    public String getTestName() {
        return testName;
    }

    /**
     *  Set test Name
     */
    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     *  Get numeric Value
     */
    public BigDecimal getNumericValue() {
        return numericValue;
    }

    /**
     *  Set numeric Value
     */
    public void setNumericValue(BigDecimal numericValue) {
        this.numericValue = numericValue;
    }

}
