package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Municipality entry read from the "concelho" key. toString returns the name, for display.
 */
public class Municipality {

    public Long id;

    @SerializedName("concelho")
    public String name;

    @Override
    public String toString() {
        return this.name;
    }
}
