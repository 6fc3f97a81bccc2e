/*
 * A map item for the clustering library, which reads getPosition to group nearby markers;
 * markerRes is an int the caller supplies and getMarkerRes returns unchanged.
 */
package net.gallebex.mobip.thecoverageproject.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Extended ClusterItem, Represent single item for a cluster
 */

    public class ModelDriveTestMarker implements ClusterItem {

        private LatLng mLatLng;
        private int markerRes;

        /**
         *  Initialize
         */
        public ModelDriveTestMarker(LatLng latLng, int markerRes) {
            this.mLatLng=latLng;
            this.markerRes=markerRes;

        }

        /**
         *  Get LatLng
         */
        @Override
        public LatLng getPosition() {
            return mLatLng;
        }

        /**
         *  Get ModelDriveTestMarker Resource
         */
        public int getMarkerRes() {
            return markerRes;
        }
}
