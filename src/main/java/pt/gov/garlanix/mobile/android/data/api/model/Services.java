/*
 * One entry of the services list read from JSON. The app opens its own screens for the known ids
 * and the url for the others; highlighted entries also appear on the highlights screen.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Services {

    @SerializedName("Id")
    public int serviceId;

    @SerializedName("Descricao")
    public String description;

    @SerializedName("Destaque")
    public boolean highlight;

    @SerializedName("Posicao")
    public int position;

    @SerializedName("Titulo")
    public String title;

    @SerializedName("Url")
    public String url;

    @SerializedName("Imagem")
    public String imageLink;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageLink() {
        return imageLink;
    }
}
