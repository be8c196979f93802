/*
 * Map cluster item for radar points that adds nothing to MaiClusterItem and passes every
 * constructor argument straight through.
 */
package pt.gov.garlanix.mobile.android.ui;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import pt.gov.garlanix.mobile.android.data.api.model.DataType;

public class RadarClusterItem extends MaiClusterItem {

    public RadarClusterItem(LatLng position, BitmapDescriptor icon, String title, String snippet, DataType dataType) {
        super(position, icon, title, snippet, dataType);
    }
}
