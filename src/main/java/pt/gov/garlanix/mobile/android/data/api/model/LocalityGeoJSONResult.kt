/*
 * Wraps the list Gson reads from a GeoJSON "features" array.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import com.google.gson.annotations.SerializedName

data class LocalityGeoJSONResult (
        @SerializedName("features")
        val localities: List<LocalityGeoJSON>
)
