/*
 * GNR post entry read from JSON. Latitude and longitude are strings, so they must be parsed before
 * use in map positions.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Gnr {

    @SerializedName("Id")
    public int id;

    @SerializedName("Nome")
    public String name;

    @SerializedName("Lat")
    public String latitude;

    @SerializedName("Long")
    public String longitude;

    @SerializedName("Email")
    public String email;

    @SerializedName("Morada")
    public String address;

    @SerializedName("Telefone")
    public String telephone;

    public String getName() {
        return name;
    }

}
