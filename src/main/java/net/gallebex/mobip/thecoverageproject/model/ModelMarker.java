package net.gallebex.mobip.thecoverageproject.model;

import net.gallebex.mobip.thecoverageproject.enums.ColorType;

/**
 * Holds location, cell and signal detail for a map marker
 */

public class ModelMarker {

    private int cellSignalStrength;
    private int phoneCallState;
    private int networkType;
    private int locationAreaCode;
    private int cellId;
    /**
     * Boxed Double, so latitude and longitude may be null, and unboxing them into a double would
     * throw.
     */
    private Double mLatitude;
    private Double mLongitude;
    private String colorSignalStrength;
    private String technology;
    private String signalStrength;
    private String wifiDetailedState;
    private ColorType markerColor;

    /**
     *  Initialize
     */
    public ModelMarker(int cellId, int cellSignalStrength, int phoneCallState, String technology, String signalStrength, int networkType, int locationAreaCode, String wifiDetailedState, Double mLatitude, Double mLongitude, String colorSignalStrength) {
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
        this.colorSignalStrength = colorSignalStrength;
        this.locationAreaCode = locationAreaCode;
        this.networkType = networkType;
        this.signalStrength = signalStrength;
        this.technology = technology;
        this.wifiDetailedState = wifiDetailedState;
        this.cellId = cellId;
        this.cellSignalStrength = cellSignalStrength;
        this.phoneCallState = phoneCallState;
    }

    /**
     *  Initialize
     */
    public ModelMarker(Double mLatitude, Double mLongitude, ColorType colorType) {
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
        this.markerColor = colorType;
    }

    /**
     *  Get technology
     */
    public String getTechnology() {
        return technology;
    }

    /**
     *  Set technology
     */
    public void setTechnology(String technology) {
        this.technology = technology;
    }

    /**
     *  Get signal strength
     */
    public String getSignalStrength() {
        return signalStrength;
    }

    /**
     *  Set signal strength
     */
    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     *  Get color of signal strength
     */
    public String getColorSignalStrength() {
        return colorSignalStrength;
    }

    /**
     *  Set color of signal strength
     */
    public void setColorSignalStrength(String colorSignalStrength) {
        this.colorSignalStrength = colorSignalStrength;
    }

    /**
     *  Get wifi detail state
     */
    public String getWifiDetailedState() {
        return wifiDetailedState;
    }

    /**
     *  Set wifi detail state
     */
    public void setWifiDetailedState(String wifiDetailedState) {
        this.wifiDetailedState = wifiDetailedState;
    }

    /**
     *  Get latitude
     */
    public Double getmLatitude() {
        return mLatitude;
    }

    /**
     *  Set latitude
     */
    public void setmLatitude(Double mLatitude) {
        this.mLatitude = mLatitude;
    }

    /**
     *  Get longitude
     */
    public Double getmLongitude() {
        return mLongitude;
    }

    /**
     *  Set longitude
     */
    public void setmLongitude(Double mLongitude) {
        this.mLongitude = mLongitude;
    }

    /**
     *  Get network type
     */
    public int getNetworkType() {
        return networkType;
    }

    /**
     *  Set network type
     */
    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     *  Get Location Area Code
     */
    public int getLocationAreaCode() {
        return locationAreaCode;
    }

    /**
     *  Set Location Area Code
     */
    public void setLocationAreaCode(int locationAreaCode) {
        this.locationAreaCode = locationAreaCode;
    }

    /**
     *  Get cell Id
     */
    public int getCellId() {
        return cellId;
    }

    /**
     *  Set cell Id
     */
    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    /**
     *  Get cell signal Strength
     */
    public int getCellSignalStrength() {
        return cellSignalStrength;
    }

    /**
     *  Set cell signal Strength
     */
    public void setCellSignalStrength(int cellSignalStrength) {
        this.cellSignalStrength = cellSignalStrength;
    }

    /**
     *  Get phone call state
     */
    public int getPhoneCallState() {
        return phoneCallState;
    }

    /**
     *  Set phone call state
     */
    public void setPhoneCallState(int phoneCallState) {
        this.phoneCallState = phoneCallState;
    }

    /**
     *  Get marker color
     */
    public ColorType getMarkerColor() {
        return markerColor;
    }

    /**
     *  Set marker color
     */
    public void setMarkerColor(ColorType markerColor) {
        this.markerColor = markerColor;
    }
}
