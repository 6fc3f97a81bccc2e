/*
 * Holds one static FragmentManager slot shared process-wide, null until assigned.
 */
package net.gallebex.mobip.thecoverageproject.constant;

import android.support.v4.app.FragmentManager;

public class AppData {
    public static FragmentManager SUPPORT_FRAGMENT_MANAGER;
}
