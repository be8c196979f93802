/*
 * Fire station map entry read from JSON. The coordinates arrive as strings under "Lat" and "Long",
 * so callers must parse them before using them as numbers.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Firestation {

    @SerializedName("Id")
    public int id;

    @SerializedName("Entidade")
    public String entity;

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
