/*
 * Models one occurrence and moves it along three paths. Gson fills it from the API field names in
 * SerializedName, and mapTo and mapFrom convert it to and from database rows with matching column
 * names. As a ClusterItem it feeds a map ClusterManager, whose ClusterItemRenderer builds each
 * marker from getIcon, getBackground, the state value and tipology. Coordinates stay strings until
 * a position is requested.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.util.DbUtils
import pt.gov.garlanix.mobile.android.util.UserLocationUtils
import pt.gov.garlanix.mobile.android.util.vectorToBitmap

data class Occurrence constructor(
        @SerializedName("Id")
        val id: Int,
        @SerializedName("Lat")
        val latitude: String?,
        @SerializedName("Long")
        val longitude: String?,
        @SerializedName("NumeroOcorrencia")
        val occurrenceNum: String?,
        @SerializedName("Tipologia")
        val tipology: String?,
        @SerializedName("Categoria")
        val category: OccurrenceCategory,
        @SerializedName("Estado")
        val state: OccurrenceState,
        @SerializedName("Distrito")
        val locality: String?,
        @SerializedName("Concelho")
        val sublocality: String?,
        @SerializedName("Freguesia")
        val administrativeArea: String?,
        @SerializedName("DataHora")
        val datetime: String?
) : ClusterItem {

        /**
         * Builds a row keyed by the same column names mapFrom reads, storing category as its
         * integer value and state as its string value so categoryOf and stateOf can rebuild them.
         */
        fun mapTo() : ContentValues {
                val fields = ContentValues()
                // When UserLocationUtils.validateGPs rejects the latitude/longitude pair, no field
                // is put and an empty ContentValues is returned.
                if (UserLocationUtils.validateGPs(latitude, longitude)) {
                        fields.put("occurrence_id", id)
                        fields.put("lat", latitude)
                        fields.put("long", longitude)
                        fields.put("occurrence_num", occurrenceNum)
                        fields.put("tipology", tipology)
                        fields.put("category", category.value)
                        fields.put("state", state.value)
                        fields.put("locality", locality)
                        fields.put("sublocality", sublocality)
                        fields.put("admin_area", administrativeArea)
                        fields.put("datetime", datetime)
                }
                return fields
        }

        override fun getSnippet(): String = state.value

        override fun getTitle(): String? = tipology

        /**
         * A missing latitude or longitude is read as 0.0, so a null pair places the item at 0,0.
         */
        override fun getPosition() = LatLng((latitude ?: "0.0").toDouble(),
                (longitude ?: "0.0").toDouble())
        /**
         * Returns a drawable resource id; ALL_OCCURRENCES has no branch of its own and gets the
         * default icon through else.
         */
        fun getIcon (): Int {
                return when (category) {
                        OccurrenceCategory.RURAL_FIRES -> R.drawable.ic_rural_fires
                        OccurrenceCategory.ADVERSE_METEO -> R.drawable.ic_adverse_meteo
                        else -> R.drawable.ic_all_occurrences
                }
        }
        /**
         * Returns a color resource id passed to vectorToBitmap; Alert and Running share one color,
         * and any state not matched by the four type checks uses the common color.
         */
        fun getBackground (): Int {
                return when (state) {
                        is OccurrenceState.Alert -> R.color.occurrences_state_running
                        is OccurrenceState.Running -> R.color.occurrences_state_running
                        is OccurrenceState.Resolving -> R.color.occurrences_state_resolving
                        is OccurrenceState.Finishing -> R.color.occurrences_state_finishing
                        else -> R.color.occurrences_state_common
                }
        }

        /**
         * Keeps the context because each marker icon is drawn from resources at render time.
         */
        class ClusterItemRenderer constructor(val context: Context, map: GoogleMap,
                                              clusterManager: ClusterManager<Occurrence>) :
                DefaultClusterRenderer<Occurrence>(context, map, clusterManager) {

                override fun onBeforeClusterItemRendered(item: Occurrence,
                                                         markerOptions: MarkerOptions) {

                        markerOptions.icon(vectorToBitmap(context, item.getIcon(), item.getBackground()))
                        markerOptions.snippet(item.getSnippet())
                        markerOptions.title(item.getTitle())

                        super.onBeforeClusterItemRendered(item, markerOptions)
                }

                /**
                 * Any group of two or more occurrences draws as a cluster; a lone occurrence at a
                 * spot is drawn as its own marker.
                 */
                override fun shouldRenderAsCluster(cluster: Cluster<Occurrence>): Boolean = cluster.size > 1
        }

        companion object {
                /**
                 * Reverses mapTo over the same columns; an unknown stored category code comes back
                 * as ALL_OCCURRENCES through categoryOf.
                 */
                fun mapFrom (cursor: Cursor) : Occurrence {
                        return Occurrence(
                                DbUtils.getInt(cursor, "occurrence_id"),
                                DbUtils.getString(cursor, "lat"),
                                DbUtils.getString(cursor, "long"),
                                DbUtils.getString(cursor, "occurrence_num"),
                                DbUtils.getString(cursor, "tipology"),
                                OccurrenceCategory.categoryOf(DbUtils.getInt(cursor, "category")),
                                OccurrenceState.stateOf(DbUtils.getString(cursor, "state")),
                                DbUtils.getString(cursor, "locality"),
                                DbUtils.getString(cursor, "sublocality"),
                                DbUtils.getString(cursor, "admin_area"),
                                DbUtils.getString(cursor, "datetime")
                        )
                }
        }
}
