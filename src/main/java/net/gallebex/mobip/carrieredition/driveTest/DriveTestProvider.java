/*
 * Lazily creates one DriveTestApiImpl on the first call and returns that same object afterwards,
 * so only the first caller's context is used.
 */
package net.gallebex.mobip.carrieredition.driveTest;

import android.content.Context;

public class DriveTestProvider {

    private static final boolean DUMMY = false;
    private static DriveTestApi instance;

    public static DriveTestApi getApi(Context context){

        if(instance == null){
            instance = new DriveTestApiImpl(context);
        }
        return instance;
    }
}
