/*
 * One callback that receives a captured image's path as a string.
 */
package net.gallebex.mobip.thecoverageproject.listener;

public interface OnImageCaptureListener {
    void onCapturedImage(String path);
}
