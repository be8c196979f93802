/*
 * Lets Gson build an AlertType from a JSON number by handing its integer value to
 * AlertType.fromInt, and yields AlertType.UNKNOWN when no element is passed.
 */
package pt.gov.garlanix.mobile.android.data.api.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import pt.gov.garlanix.mobile.android.data.api.model.AlertType

class AlertTypeDeserializer : JsonDeserializer<AlertType> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): AlertType = json?.let { AlertType.fromInt(it.asInt) } ?: AlertType.UNKNOWN
}
