/*
 * Handles the stop-test action sent from a notification by setting the shared AppConstant.isStop
 * flag and bringing BaseActivity forward with a drive-test intent that carries a stop extra; a
 * null intent or any other action does nothing.
 */
package net.gallebex.mobip.thecoverageproject.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;

/**
 * NotificationReceiver is class which will receive the event from notification.
 * So it is helpful to perform action with specific requirement.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Context appContext = context.getApplicationContext();

        if (intent != null) {

            String action = intent.getAction();

            if (AppConstant.INTENT_ACTION_STOP_TEST.equals(action)) {

                Intent stopTestAction = new Intent(appContext, BaseActivity.class);
                stopTestAction.setAction(AppConstant.INTENT_ACTION_DRIVE_TEST);
                stopTestAction.putExtra(AppConstant.INTENT_KEY_STOP_DRIVE_TEST, true);
                // Set before startActivity, so the flag is already true when BaseActivity handles
                // the intent.
                AppConstant.isStop = true;
                // NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP
                // lets a BaseActivity already on top receive the intent instead of a new instance
                // being created.
                stopTestAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                appContext.startActivity(stopTestAction);

            }
        }
    }
}
