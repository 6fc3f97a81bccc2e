package net.gallebex.mobip.thecoverageproject.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions (Marshmallow and later) for one activity and a fixed set of permissions.
 * The result of requestPermissions comes back to the activity's onRequestPermissionsResult.
 */
public class AndroidPermissions {

    private Activity mActivity;
    private String[] requiredPermissions;

    public AndroidPermissions(Activity activity, String... requiredPermissions) {
        mActivity = activity;
        this.requiredPermissions = requiredPermissions;
    }

    /**
     * True when every required permission is already granted.
     */
    public boolean checkPermissions() {
        return getMissingPermissions().length == 0;
    }

    /**
     * Asks the system for the required permissions that are not granted yet.
     */
    public void requestPermissions(int requestCode) {
        ActivityCompat.requestPermissions(mActivity, getMissingPermissions(), requestCode);
    }

    public boolean areAllRequiredPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private String[] getMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }
}
