package net.gallebex.mobip.thecoverageproject.listener;

/**
 * Callbacks marking a network start and a network stop.
 */
public interface OnNetworkChange {
    void onNetworkStart();

    void onNetworkStop();
}
