/*
 * A checked exception that carries only a message string.
 */
package net.gallebex.mobip.mobiplib.storage;

public class DbException extends Exception {
    public DbException(String string) {
        super(string);
    }
}
