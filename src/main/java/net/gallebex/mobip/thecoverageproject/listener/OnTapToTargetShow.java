package net.gallebex.mobip.thecoverageproject.listener;

/**
 * One callback with no arguments or result, invoked as show().
 */
public interface OnTapToTargetShow {
    void show();
}
