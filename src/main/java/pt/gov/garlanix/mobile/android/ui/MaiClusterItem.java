/*
 * Holds one map marker's position, title, snippet, icon and data type, all fixed at construction,
 * for the marker clustering library. The nested renderer copies each item's own icon, title and
 * snippet onto its marker. It also groups markers whenever a cluster has two or more items.
 */
package pt.gov.garlanix.mobile.android.ui;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import pt.gov.garlanix.mobile.android.data.api.model.DataType;

public class MaiClusterItem implements ClusterItem {

    private LatLng itemPosition;
    private String itemTitle;
    private BitmapDescriptor itemIcon;
    private String itemSnippet;
    private DataType dataType;

    public MaiClusterItem(LatLng itemPosition, BitmapDescriptor itemIcon, String itemTitle, String itemSnippet, DataType dataType) {
        this.itemPosition = itemPosition;
        this.itemTitle = itemTitle;
        this.itemIcon = itemIcon;
        this.itemSnippet = itemSnippet;
        this.dataType = dataType;
    }

    @Override
    public LatLng getPosition() {
        return itemPosition;
    }

    public BitmapDescriptor getIcon() {
        return itemIcon;
    }

    @Override
    public String getSnippet() {
        return itemSnippet;
    }

    @Override
    public String getTitle() {
        return itemTitle;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Renderer that a map fragment hands to its ClusterManager so that single items keep their own
     * icon and text.
     */
    public static class ClusterItemRenderer extends DefaultClusterRenderer<MaiClusterItem> {

        public ClusterItemRenderer(Context context, GoogleMap map, ClusterManager<MaiClusterItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MaiClusterItem item, MarkerOptions markerOptions) {
            // The marker options are filled before the superclass call, so the superclass receives
            // options that already carry the item's values.
            markerOptions.icon(item.getIcon());
            markerOptions.snippet(item.getSnippet());
            markerOptions.title(item.getTitle());

            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<MaiClusterItem> cluster) {
            // Any cluster of two or more items draws as one cluster marker, while a single item
            // draws as its own marker; for example, two nearby stations merge but one stays
            // separate.
            return cluster.getSize() > 1;
        }
    }

}
