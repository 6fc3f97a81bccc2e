package net.gallebex.mobip.thecoverageproject;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader and keeps the running drive-test service.
 */
public class TheCoverageProject extends Application {

    /** Set by NotificationService when it is created; cleared when the test service is stopped. */
    public Service notificationService;
    /** The intent that started the drive-test service, kept to stop it. */
    public Intent driveTestIntent;
    /** True until the home map has made its first move in this process. */
    public boolean isFirstTime = true;

    private static DisplayImageOptions imageOption;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public boolean isServiceRunning() {
        return notificationService != null;
    }

    public void stopTestService() {
        if (driveTestIntent != null) {
            stopService(driveTestIntent);
            driveTestIntent = null;
        }
        notificationService = null;
    }

    public static DisplayImageOptions getImageOption() {
        if (imageOption == null) {
            imageOption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return imageOption;
    }
}
