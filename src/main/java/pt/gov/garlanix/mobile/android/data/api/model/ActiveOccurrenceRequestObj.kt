/*
 * Request body sent for an occurrence, with the caller's token.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import com.google.gson.annotations.SerializedName

data class ActiveOccurrenceRequestObj(
    val latitude: Double,
    val longitude: Double,
    @SerializedName("raio")
    val radius: Int,
    @SerializedName("tipologia")
    val typology: String,
    @SerializedName("descricao")
    val description: String,
    @SerializedName("FreguesiaID")
    val administrativeAreaId : Int,
    @SerializedName("token")
    val token: String
) {
    /**
     * Gson writes this field, but as a body property it is outside equals, hashCode, toString and
     * copy.
     */
    @SerializedName("devicetype")
    val deviceType = "android"
}
