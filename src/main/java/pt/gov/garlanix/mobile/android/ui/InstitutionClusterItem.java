/*
 * Map cluster item for a PSP, GNR or fire-station point. Besides what MaiClusterItem holds, it
 * keeps the address, telephone and email that the detail screen shows; the description is the
 * marker's snippet.
 */
package pt.gov.garlanix.mobile.android.ui;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import pt.gov.garlanix.mobile.android.data.api.model.DataType;

public class InstitutionClusterItem extends MaiClusterItem {

    private String address;
    private String telephone;
    private String email;

    public InstitutionClusterItem(LatLng position, BitmapDescriptor icon, String title, String description,
                                  String address, String telephone, String email, DataType dataType) {
        super(position, icon, title, description, dataType);
        this.address = address;
        this.telephone = telephone;
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }
}
