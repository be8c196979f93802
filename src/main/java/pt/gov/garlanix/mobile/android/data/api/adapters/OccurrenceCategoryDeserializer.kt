/*
 * Lets Gson read a JSON integer as an OccurrenceCategory, leaving the mapping to
 * OccurrenceCategory.categoryOf.
 */
package pt.gov.garlanix.mobile.android.data.api.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import pt.gov.garlanix.mobile.android.data.api.model.OccurrenceCategory

class OccurrenceCategoryDeserializer: JsonDeserializer<OccurrenceCategory> {
    /**
     * Non-null parameters make Kotlin throw on a null argument, and unlike the other adapters no
     * fallback value is supplied.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): OccurrenceCategory {
        val category = json.asInt
        return OccurrenceCategory.categoryOf(category)
    }
}
