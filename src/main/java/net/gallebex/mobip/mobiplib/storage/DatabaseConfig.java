package net.gallebex.mobip.mobiplib.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * A set of instructions to execute on the database.
 *
 */
public abstract class DatabaseConfig {

    /**
     * Implement this to execute the required operations on database creation.
     *
     * @param db database handle
     * @throws Exception any number of exceptions may be thrown by the operations
     *         applied to the database.
     */
    public abstract void onCreate(SQLiteDatabase db) throws Exception;
    
    /**
     * Implement this to execute the required operations on database upgrade.
     *
     * @param db database handle
     * @throws Exception any number of exceptions may be thrown by the operations
     *         applied to the database.
     */
    public abstract void onUpgrade(SQLiteDatabase db) throws Exception;

}
