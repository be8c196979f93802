package pt.gov.garlanix.mobile.android.data.api.model

import com.google.gson.annotations.SerializedName

/**
 * Model that represents the result of a fire risk request to the web service
 */
data class FireRiskResult(

    @SerializedName("dataPrev") var previsionDate: String,

    @SerializedName("local") var locals: Map<String, FireRiskLocal>
)
