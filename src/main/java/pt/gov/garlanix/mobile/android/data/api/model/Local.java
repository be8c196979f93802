/*
 * Parish entry read from the "freguesia" key. toString returns the name, for display.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Local {

    public Long id;

    @SerializedName("freguesia")
    public String name;

    @Override
    public String toString() {
        return this.name;
    }
}
