/*
 * Holds one location's fire risk as read by Gson, with risk levels keyed by index name, and
 * selects the "rcm" entry as its level.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import com.google.gson.annotations.SerializedName

data class FireRiskLocal(

    @SerializedName("data")
    var riskLevel: Map<String, FireRiskLevel>,

    @SerializedName("dico")
    var dico: String,

    @SerializedName("latitude")
    var latitude: Double,

    @SerializedName("longitude")
    var longitude: Double
) {
    /**
     * Get risk level with RCM index
     *
     * @return risk level
     */
    fun getFireRiskLevel(): FireRiskLevel {
        // A missing "rcm" key yields FireRiskLevel.MAX instead of null.
        return riskLevel["rcm"] ?: FireRiskLevel.MAX
    }
}
