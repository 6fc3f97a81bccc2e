/*
 * Renders drive-test markers on a Google map through the clustering library. A single item gets
 * its own drawable resource as its icon. A group of more than five items becomes one round icon,
 * tinted with a theme colour and labelled with the item count. The clustering library calls these
 * hooks, and the renderer only fills in the MarkerOptions it is handed.
 */
package net.gallebex.mobip.thecoverageproject.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.model.ModelDriveTestMarker;

public class DriveTestMarkerRenderer
        extends DefaultClusterRenderer<ModelDriveTestMarker>{

    /**
     * One generator is reused for every cluster icon, and its background and padding are set again
     * on each cluster render.
     */
    private IconGenerator mClusterIconGenerator;
    private Context mContext;



    public DriveTestMarkerRenderer(Context context, GoogleMap map,
                          ClusterManager<ModelDriveTestMarker> clusterManager) {
        super(context, map, clusterManager);

        mClusterIconGenerator = new IconGenerator(context);

        mContext = context;
    }


    @Override
    protected void onBeforeClusterItemRendered(ModelDriveTestMarker item, MarkerOptions markerOptions) {

        // getMarkerRes supplies a drawable resource id, so each item can carry a different pin
        // image.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getMarkerRes()));
    }

    @Override
    protected void onClusterItemRendered(ModelDriveTestMarker clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ModelDriveTestMarker> cluster, MarkerOptions markerOptions) {
        Drawable clusterIcon = mContext.getResources().getDrawable(R.drawable.ic_lens_black);

        // SRC_ATOP keeps the drawable's shape and paints the theme colour over its opaque pixels.
        clusterIcon.setColorFilter(mContext.getResources().getColor(R.color.gradient_color_end), PorterDuff.Mode.SRC_ATOP);
        mClusterIconGenerator.setBackground(clusterIcon);

        // Counts below ten get more left padding than wider counts. Under the over-five rule this
        // branch sees only 6 to 9: a cluster of 7 uses 40 on the left, and one of 12 uses 30.
        if(cluster.getSize() < 10) {
            mClusterIconGenerator.setContentPadding(40, 20, 0, 0);
        } else {
            mClusterIconGenerator.setContentPadding(30, 20, 0, 0);
        }

        Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));


        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<ModelDriveTestMarker> cluster) {
        // Five or fewer items stay separate markers, and six or more merge into one cluster icon.
        return cluster.getSize() > 5;
    }



}
