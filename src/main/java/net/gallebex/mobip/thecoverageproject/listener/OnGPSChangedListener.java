/*
 * Callbacks for the user turning GPS off and turning it on.
 */
package net.gallebex.mobip.thecoverageproject.listener;

public interface OnGPSChangedListener {
    void onGPSDisableByUser();

    void onGPSEnableByUser();
}
