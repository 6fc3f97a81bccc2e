package net.gallebex.mobip.thecoverageproject.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import net.gallebex.mobip.thecoverageproject.constant.AppConstant;

/**
 * The app's folder on the external storage (AppConstant.APP_FOLDERNAME), made when missing; the
 * app's internal files folder when no external storage is mounted.
 */
public class StorageHelper {

    public static String getFolderPath(Context context) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File folder = new File(root, AppConstant.APP_FOLDERNAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
