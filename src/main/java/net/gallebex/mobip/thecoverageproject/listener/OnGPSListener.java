/*
 * Callbacks announcing that GPS has become disabled or enabled.
 */
package net.gallebex.mobip.thecoverageproject.listener;

public interface OnGPSListener {
    void onGPSDisable();

    void onGPSEnable();
}
