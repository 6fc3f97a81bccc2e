/*
 * One drive test point: where and when it was taken, the marker id and color used to show it, and
 * the result rows measured there. It travels between components as a Parcelable, so writeToParcel
 * and the Parcel constructor must keep the same field order: markerId, latitude, longitude,
 * timestamp, markerColor, results. If one side changes alone, the later fields are read back
 * shifted. The result rows are parcelled through ModelDriveTestResult's own CREATOR and
 * writeToParcel.
 */
package net.gallebex.mobip.thecoverageproject.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import net.gallebex.mobip.thecoverageproject.enums.ColorType;

/**
 * Holds a single drive test sample: location, time and results
 */

public class ModelDriveTest implements Parcelable {

    private double latitude;
    private double longitude;
    private long timestamp;
    private String markerId;
    private ColorType markerColor;
    private ArrayList<ModelDriveTestResult> resultArrayList;

    /**
     * Used when a point is built with setters; until they run, every field keeps its default of 0,
     * 0L or null.
     */
    public ModelDriveTest() {

    }
    /**
     *  Initialize
     */
    protected ModelDriveTest(Parcel in) {
        markerId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        timestamp = in.readLong();
        // The color enum is stored as a Serializable, so a null markerColor comes back as null.
        markerColor = (ColorType) in.readSerializable();
        // createTypedArrayList rebuilds each row with ModelDriveTestResult.CREATOR; a null list
        // written by writeTypedList comes back as null, not empty.
        resultArrayList = in.createTypedArrayList(ModelDriveTestResult.CREATOR);
    }

    /**
     * Required by Parcelable so the framework can rebuild a point, for example from an intent
     * extra.
     */
    public static final Creator<ModelDriveTest> CREATOR = new Creator<ModelDriveTest>() {
        @Override
        public ModelDriveTest createFromParcel(Parcel in) {
            return new ModelDriveTest(in);
        }

        @Override
        public ModelDriveTest[] newArray(int size) {
            return new ModelDriveTest[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(markerId);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeLong(timestamp);
        parcel.writeSerializable(markerColor);
        parcel.writeTypedList(resultArrayList);
    }

    /**
     *  Get latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     *  Set latitude
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     *  Get longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     *  Set longitude
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     *  Get timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     *  Set timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     *  Get result Array list
     */
    public ArrayList<ModelDriveTestResult> getResultArrayList() {
        // Returns the stored list itself, so a caller's changes to it change this point.
        return resultArrayList;
    }

    /**
     *  Set result Array list
     */
    public void setResultArrayList(ArrayList<ModelDriveTestResult> resultArrayList) {
        this.resultArrayList = resultArrayList;
    }

    /**
     *  Get marker id
    */
    public String getMarkerId() {
        return markerId;
    }

    /**
     *  Set marker id
     */
    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    /**
     *  Get color for marker
     */
    public ColorType getMarkerColor() {
        return markerColor;
    }

    /**
     *  Set color for marker
     */
    public void setMarkerColor(ColorType markerColor) {
        this.markerColor = markerColor;
    }
}
