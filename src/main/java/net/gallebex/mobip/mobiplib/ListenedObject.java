/*
 * Holds an object of any type alongside a long last-update timestamp.
 */
package net.gallebex.mobip.mobiplib;

/**************
 * AUXILIARY CLASS *
 ***************/
public class ListenedObject {
    public long lastUpdateTimestamp;
    public Object object = null;
}
