/*
 * Country entry read from the JSON key "pais", together with its id.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Country {

    public Long id;

    @SerializedName("pais")
    public String name;

    @Override
    public String toString() {
        // Keeps the first character as received and lowercases the rest, so "PORTUGAL" becomes
        // "Portugal". The name must be non-empty.
        return this.name.charAt(0) + this.name.substring(1).toLowerCase();
    }
}
