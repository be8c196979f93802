package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * PSP station map entry read from JSON. Unlike Gnr it has a description. The coordinates are
 * strings that callers must parse before using them.
 */
public class Psp {

    @SerializedName("Id")
    public int id;

    @SerializedName("Nome")
    public String name;

    @SerializedName("Descricao")
    public String description;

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

    public String getDescription() {
        return description;
    }

}
