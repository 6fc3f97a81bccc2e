package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API's UiSettings (not served for this build): the stand-in
 * map shows no controls, so the setting is only kept.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
