/*
 * Holds an active occurrence as Gson reads it, with Portuguese JSON keys mapped to English
 * properties; toRequestObj copies every field except id into an ActiveOccurrenceRequestObj and
 * appends the given token.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import com.google.gson.annotations.SerializedName

data class ActiveOccurrence (
    val id: Int,
    val latitude: Double,
    val longitude: Double,
    @SerializedName("raio")
    val radius: Int,
    @SerializedName("tipologia")
    val typology: String,
    @SerializedName("descricao")
    val description: String,
    @SerializedName("freguesiaID")
    val administrativeAreaId : Int
)

// EXTENSION FOR MAPPING TO REQUEST OBJECT
fun ActiveOccurrence.toRequestObj(token : String) = ActiveOccurrenceRequestObj(
    latitude,
    longitude,
    radius,
    typology,
    description,
    administrativeAreaId,
    token
)
