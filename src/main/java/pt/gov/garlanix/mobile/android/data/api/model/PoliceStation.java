/*
 * Police station entry with a name, address and phone. toString returns the name, for display.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

public class PoliceStation {

    public Long id;

    @SerializedName("esquadra")
    public String name;

    @SerializedName("morada")
    public String address;

    @SerializedName("telefone")
    public String phone;

    @Override
    public String toString() {
        return this.name;
    }
}
