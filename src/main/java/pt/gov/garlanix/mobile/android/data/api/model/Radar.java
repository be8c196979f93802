package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Radar map entry: string coordinates under "Lat" and "Long", plus the road and the kilometre
 * position on it.
 */
public class Radar {

    @SerializedName("Id")
    public int id;

    @SerializedName("Lat")
    public String latitude;

    @SerializedName("Long")
    public String longitude;

    @SerializedName("Via")
    public String route;

    @SerializedName("ViaKm")
    public String routePosition;
}
