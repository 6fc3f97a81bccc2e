/*
 * Holds the app's log tag and a debug switch as static values.
 */
package net.gallebex.mobip.thecoverageproject.utility;

public class AppConfig {

    public static final String APP_TAG = "TheCoverageProject";

    public static boolean DEBUG = true;
}
