package net.gallebex.mobip.carrieredition.reports;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.Collection;
import java.util.List;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.globals.Callback;

/**
 * Represents the functionality needed to export the results gathered on the floor plan.
 */
public interface ReportExport {

    /**
     * Superseded by passing a session id string to export.
     */
    @Deprecated
    public static interface Session {
        /**
         * The identifier passed as sessionId to export.
         */
        String getSessionId();
    }

    /**
     * Represents a data point in pixel, it contains the X and Y position. It has
     * a list of all the data relevant to this point. For a list of available
     * data types see {@link ResultData}
     */
    public static class Measurement {
        /**
         * Pixel offsets on the floor plan image.
         */
        public final int offsetX;
        public final int offsetY;
        /**
         * The list is kept by reference, so later changes by the caller show through.
         */
        public final List<ResultData> results;

        /**
         * results must not be null, because ReportExportImpl iterates it.
         */
        public Measurement(int offsetX, int offsetY, List<ResultData> results) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.results = results;
        }
    }

    /**
     * Represents a data marker, which is an icon ({@link #typeName})
     * that will be placed on the given {@link #offsetX} and
     * {@link #offsetY} positions.
     */
    public static class Marker {
        /**
         * Pixel offsets on the floor plan image, like Measurement.
         */
        public final int offsetX;
        public final int offsetY;
        /**
         * Names the icon to place.
         */
        public final String typeName;

        public Marker(int offsetX, int offsetY, String typeName) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.typeName = typeName;
        }
    }

    /**
     * Starts a new session.
     *
     * @deprecated
     */
    @Deprecated
    Session createSession();

    /**
     * Export the results on the server.
     *
     * @param sessionId    session ID
     * @param floorPlanImage the image to upload
     * @param measurements the results of the mobile testing
     * @param markers      list of data location marks
     * @param callback     will be notified of the result after the upload is finished
     */
    void export(final @NonNull String sessionId, final File floorPlanImage, final Collection<Measurement> measurements, final Collection<Marker> markers, final Callback<Bundle> callback);

    /**
     * Export the results on the server without image.
     *
     * @param sessionId    session ID
     * @param measurements the results of the mobile testing
     * @param callback     will be notified of the result after the upload is finished
     */
    void export(final @NonNull String sessionId, final Collection<Measurement> measurements, final Callback<Bundle> callback);
}
