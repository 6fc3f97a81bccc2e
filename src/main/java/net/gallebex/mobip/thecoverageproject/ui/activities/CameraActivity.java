/*
 * Holds the path and Uri of a photo in progress behind plain getters and setters, and carries both
 * through the saved-instance Bundle so that a recreated instance gets them back in onCreate.
 * Either value may be null; it is then saved and restored as null.
 */
package net.gallebex.mobip.thecoverageproject.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Keeps the path and the Uri of the photo being taken, also across recreation (the camera app may
 * take the screen long enough for this activity to be destroyed).
 */
public class CameraActivity extends AppCompatActivity {

    private static final String KEY_CURRENT_PHOTO_PATH = "KEY_CURRENT_PHOTO_PATH";
    private static final String KEY_CAPTURED_IMAGE_URI = "KEY_CAPTURED_IMAGE_URI";

    private String currentPhotoPath;
    private Uri capturedImageURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on a first launch, so both fields keep their null defaults.
        // After recreation, both keys are read back, as null if they were never set.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString(KEY_CURRENT_PHOTO_PATH);
            capturedImageURI = savedInstanceState.getParcelable(KEY_CAPTURED_IMAGE_URI);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super, so the framework's own view state and these two keys share one
        // Bundle. onCreate reads them back under the same keys.
        outState.putString(KEY_CURRENT_PHOTO_PATH, currentPhotoPath);
        outState.putParcelable(KEY_CAPTURED_IMAGE_URI, capturedImageURI);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void setCurrentPhotoPath(String currentPhotoPath) {
        this.currentPhotoPath = currentPhotoPath;
    }

    public Uri getCapturedImageURI() {
        return capturedImageURI;
    }

    public void setCapturedImageURI(Uri capturedImageURI) {
        this.capturedImageURI = capturedImageURI;
    }
}
