/*
 * Hands out the shared GetSignalDetailsApiImpl singleton; the context matters only on the very
 * first call.
 */
package net.gallebex.mobip.carrieredition.globals;

import android.content.Context;

public class SignalDetailsProvider {

    public static GetSignalDetailsApi getApi(Context context){
       return GetSignalDetailsApiImpl.getInstance(context);
    }

}
