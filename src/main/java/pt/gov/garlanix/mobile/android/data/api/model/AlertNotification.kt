/*
 * Alert sent for a user's subscription, read by Gson from Portuguese keys; the date stays a raw
 * string and the location names may be null.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import com.google.gson.annotations.SerializedName

/**
 * isRead is the only var, so the read flag can change in place without copying.
 */
data class AlertNotification(
    @SerializedName("alertaID") val id: Int,
    @SerializedName("tipoPreferenciaID") val type: AlertType,
    @SerializedName("preferenciaID") val subscriptionId: Int,
    @SerializedName("ocorrenciaID") val occurrenceId: Int,
    @SerializedName("userID") val userId: Int,
    @SerializedName("nomePreferencia") val name: String,
    @SerializedName("tipologiaOcorrencia") val occurrenceTypology: String,
    @SerializedName("dataAlerta") val datetime: String,
    @SerializedName("alertaLido") var isRead: Boolean,
    @SerializedName("distrito") val locality: String?,
    @SerializedName("concelho") val subLocality:String?,
    @SerializedName("freguesia") val administrativeArea: String?,
)
