/*
 * Each received broadcast starts ServiceBoot; the static startService lets other code, such as
 * CoverageEngine.onCreate, start it without a broadcast.
 */
package net.gallebex.mobip.mobiplib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmIntentReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) {
		startService(context);
	}

	public static void startService(Context ctx)
	{
		Intent serviceIntent = new Intent(ctx, ServiceBoot.class);

		ctx.startService(serviceIntent);
	}

}
