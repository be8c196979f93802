package pt.gov.garlanix.mobile.android.data.api.model

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.io.IOException
import java.lang.reflect.Type
import timber.log.Timber

/**
 * Builds a LocalityGeoJSON from one GeoJSON feature; properties DICO, Distrito and Concelho must
 * all be present or parsing throws.
 */
class LocalityGeoJSONDeserializer : JsonDeserializer<LocalityGeoJSON> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocalityGeoJSON {
        val jsonElement = json?.asJsonObject ?: throw IOException ("bad json passed")
        val properties = jsonElement["properties"].asJsonObject
        val dico = properties["DICO"].asString
        val locality = properties["Distrito"].asString
        val sublocality = properties["Concelho"].asString
        // Geometry may be a Polygon (rings of points) or a MultiPolygon (polygons of rings); the
        // loop below handles both depths.
        val coordinates = jsonElement.getAsJsonObject("geometry").getAsJsonArray("coordinates")
        val polygons = arrayListOf<ArrayList<ArrayList<Double>>>()
        coordinates.forEach { ringOrPolygon ->
            // Nested rings are added one by one; otherwise the whole array is a single polygon
            for (item in ringOrPolygon.asJsonArray) {
                // An array here means one more level of nesting; a number means ringOrPolygon is
                // itself a ring of points.
                val first = item.asJsonArray[0]
                if (first.isJsonArray)
                    polygons.add(getPolygon(item.asJsonArray))
                else {
                    // The whole ring is added once and the loop stops, so its points are not
                    // treated as separate polygons.
                    polygons.add(getPolygon(ringOrPolygon.asJsonArray))
                    break
                }
            }
        }
        return LocalityGeoJSON(dico, locality, sublocality, polygons)
    }

    private fun getPolygon (json: JsonArray): ArrayList<ArrayList<Double>> {
        val res = arrayListOf<ArrayList<Double>>()
        json.forEach {
            val value = it.asJsonArray
            try {
                // Points are stored as (latitude, longitude)
                res.add(arrayListOf(value[1].asDouble, value[0].asDouble))
            } catch (e: Exception) {
                // A point that is too short or not numeric is logged and skipped, so a ring can
                // come back with fewer points than the source.
                Timber.e(value.toString())
            }
        }
        return res
    }
}
