/*
 * Builds and posts the single ongoing notification that marks a running drive test. getInstance
 * must be called first, because it stores the context and NotificationManager in static fields
 * that showNotification and cancelNotification use. showNotification posts under
 * AppConstant.DRIVE_TEST_NOTIFICATION_ID and keeps the built Notification, which
 * NotificationService passes to startForeground. Tapping the notification reopens BaseActivity
 * with the drive test action, and its Stop Test button sends a broadcast with the stop action.
 */
package net.gallebex.mobip.thecoverageproject.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;

/**
 * Create and show notification for Drive test
 */

public class NotificationHandler {

    private static NotificationHandler nHandler;
    private NotificationCompat.Builder mBuilder;
    private static NotificationManager mNotificationManager;
    private static Context mContext;
    /**
     * Holds the last notification built by showNotification; it is null until that method has run
     * once.
     */
    private Notification notification;

    /**
     *  Initialize
     */
    private NotificationHandler() {
    }
    /**
     *  Create instance
     */
    public static NotificationHandler getInstance(Context context) {
        // Only the application context of the first caller is kept, so no service or activity is
        // held. Later calls get the same instance whatever context they pass.
        if (nHandler == null) {

            mContext = context.getApplicationContext();
            nHandler = new NotificationHandler();
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return nHandler;
    }
    /**
     *  Show notification
     */
    public void showNotification(String testId) {
        // The manager is fetched again from the stored context on each call and replaces the one
        // set in getInstance.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keeps the low 28 bits of the clock so the value is a non-negative int usable as a
        // request code; for example, 0x123456789 & 0xFFFFFFF gives 0x3456789.
        int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffffL);
        Intent intent = new Intent(mContext.getApplicationContext(), BaseActivity.class);
        intent.setAction(AppConstant.INTENT_ACTION_DRIVE_TEST);
        // With CLEAR_TOP and SINGLE_TOP together, an existing BaseActivity is brought forward and
        // handed this intent, instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This shared static flag is set as soon as the notification is prepared, whether or not
        // the user ever taps it.
        AppConstant.isloadingDrivertest = true;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and the
        // clock-based request code usually keeps each one distinct.
        PendingIntent pIntent = PendingIntent.getActivity(mContext.getApplicationContext(), iUniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(mContext.getApplicationContext());
        mBuilder.setSmallIcon(getNotificationIcon(mBuilder))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.noti_content_txt))
                .setSubText(mContext.getString(R.string.txt_running_test) +" "+ testId)
                .setTicker(mContext.getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(pIntent);

        // No component is set, so the stop broadcast reaches whatever receivers are registered for
        // INTENT_ACTION_STOP_TEST.
        Intent stopTestIntent = new Intent();
        stopTestIntent.setAction(AppConstant.INTENT_ACTION_STOP_TEST);
        // A random request code keeps this PendingIntent apart from others that share the action.
        PendingIntent pIntentStopTest = PendingIntent.getBroadcast(mContext.getApplicationContext(), new Random().nextInt(), stopTestIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(R.drawable.ic_stop_black, "Stop Test", pIntentStopTest);

        notification = mBuilder.build();
        // Because the id is fixed, posting again replaces any earlier drive test notification
        // rather than adding a second one.
        mNotificationManager.notify(AppConstant.DRIVE_TEST_NOTIFICATION_ID, notification);
    }
    /**
     *  Cancel running notification
     */
    public void cancelNotification(){
        // cancelAll removes every notification this app has posted, not only the drive test one.
        mNotificationManager.cancelAll();
    }

    /**
     *  Get current notification
     */
    public Notification getCurrentNotification(){
        return notification;
    }

    /**
     * On Lollipop and later, this tints the builder with colorPrimary as a side effect; on every
     * version it returns the same small icon.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int color = R.color.colorPrimary;
            notificationBuilder.setColor(mContext.getResources().getColor(color));
        }
        return (R.drawable.ic_drive_eta_white);
    }
}
