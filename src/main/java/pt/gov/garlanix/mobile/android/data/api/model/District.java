package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * District entry read from the "distrito" key. toString returns the name, so views that call
 * toString display it.
 */
public class District {

    public Long id;

    @SerializedName("distrito")
    public String name;

    @Override
    public String toString() {
        return this.name;
    }
}
