/*
 * Request body for an alert subscription, which Gson serialises with capitalised keys; the type is
 * a plain Int and localities are sent as ids only.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import com.google.gson.annotations.SerializedName

data class AlertSubscriptionRequestObj(
    @SerializedName("Nome") val name: String,
    @SerializedName("TipoPreferenciaID") val type: Int,
    @SerializedName("Latitude") val latitude: Double?,
    @SerializedName("Longitude") val longitude: Double?,
    @SerializedName("Raio") val radius: Int?,
    @SerializedName("Concelhos") var locality: List<Int>?
)
