package pt.gov.garlanix.mobile.android.data.api.model

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import pt.gov.garlanix.mobile.android.util.DbUtils

/**
 * Locality GEOJSON model. Used to store locality GEOJSON data in database
 */
data class LocalityGeoJSON(
    val dico: String,
    val locality: String,
    val sublocality: String,
    val geometry: List<List<List<Double>>>
) {

    /**
     * Builds content values from an 'LocalityGeoJSON' to store data in database
     *
     * @return 'ContentValues' with 'LocalityGeoJSON' data
     */
    fun mapTo(): ContentValues {
        // Geometry is written with the same nested-list token mapFrom reads it back with.
        val type = object : TypeToken<List<List<List<Double>>>>() {}.type
        val geometryJson = Gson().toJson(this.geometry, type)
        val values = ContentValues()
        values.put("locality_id", dico)
        values.put("locality", locality)
        values.put("sublocality", sublocality)
        // Geometry goes into a single text column as JSON, for example
        // [[[-9.1,38.7],[-9.2,38.8]]].
        values.put("geometry", geometryJson)
        return values
    }

    companion object {

        /**
         * Maps 'LocalityGeoJSON' from Cursor
         *
         * @param cursor that contains locality data
         *
         * @return 'LocalityGeoJSON'
         */
        fun mapFrom(cursor: Cursor): LocalityGeoJSON {
            // Column names here must match those written in mapTo, or the read fails.
            val dico = DbUtils.getString(cursor, "locality_id")
            val locality = DbUtils.getString(cursor, "locality")
            val sublocality = DbUtils.getString(cursor, "sublocality")
            val geometryString = DbUtils.getString(cursor, "geometry")
            val type = object : TypeToken<List<List<List<Double>>>>() {}.type
            // Rebuilds geometry from the stored JSON text, so the column must hold the format
            // mapTo wrote.
            val geometry = Gson().fromJson<List<List<List<Double>>>>(geometryString, type)
            return LocalityGeoJSON(dico, locality, sublocality, geometry)
        }
    }
}
