/*
 * Handles the floor-plan export by printing every measurement, every marker and the image path to
 * standard output, waiting about three seconds, and then reporting success or failure, chosen at
 * random, in a Bundle. Both export overloads follow the same steps; the shorter one has no markers
 * or image. Each overload blocks its calling thread and invokes the callback on that same thread.
 * createSession returns no session.
 */
package net.gallebex.mobip.carrieredition.reports;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.Collection;
import java.util.Random;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.globals.Callback;

public class ReportExportImpl implements ReportExport {
    private static final String TAG = "ReportExport";
    /**
     * Shared by all instances; each export draws one boolean from it to pick the outcome.
     */
    public static final Random random = new Random();

    @Override
    public Session createSession() {
        return null;
    }

    @Override
    public void export(@NonNull String sessionId, File floorPlanImage, Collection<Measurement> measurements, Collection<Marker> markers, Callback<Bundle> callback) {
        // The collection itself must be non-null; null entries in it are skipped.
        for (Measurement measurement : measurements) {
            if (measurement != null) {
                System.out.println(String.format("Checking point: (%s, %s)", measurement.offsetX, measurement.offsetY));
                for (ResultData result : measurement.results) {
                    System.out.println(String.format("\tData: %s = %s", result.valueSimpleName, result.stringValue));
                }
            }
        }
        // Markers are dereferenced without a null check, so every entry must be non-null.
        for (Marker marker : markers) {
            System.out.println(String.format("Placing marker of type %s at (%s,%s)", marker.typeName, marker.offsetX, marker.offsetY));
        }

        // A missing image changes only the printed line; the export continues, and its outcome
        // does not depend on the image.
        if (floorPlanImage.exists()) {
            System.out.println("Exporting Image: " + floorPlanImage.getPath());
        } else {
            System.out.println(String.format("Image not found on path %s !", floorPlanImage.getPath()));
        }
        // An interrupt cuts the wait short, but the export still finishes and reports.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        // Callers read the "success" flag and the "errorMessage" string, which is empty on
        // success.
        if (random.nextBoolean()) {
            // success
            bundle.putBoolean("success", true);
            bundle.putString("errorMessage", "");
        } else {
            bundle.putBoolean("success", false);
            bundle.putString("errorMessage", "Could not connect to server");
        }
        // A null callback is allowed; the result is then simply dropped.
        if (callback != null) callback.receive(bundle);
    }

    @Override
    public void export(@NonNull String sessionId, Collection<Measurement> measurements, Callback<Bundle> callback) {
        for (Measurement measurement : measurements) {
            if (measurement != null) {
                System.out.println(String.format("Checking point: (%s, %s)", measurement.offsetX, measurement.offsetY));
                for (ResultData result : measurement.results) {
                    System.out.println(String.format("\tData: %s = %s", result.valueSimpleName, result.stringValue));
                }
            }
        }

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        if (random.nextBoolean()) {
            // success
            bundle.putBoolean("success", true);
            bundle.putString("errorMessage", "");
        } else {
            bundle.putBoolean("success", false);
            bundle.putString("errorMessage", "Could not connect to server");
        }
        if (callback != null) callback.receive(bundle);
    }
}
