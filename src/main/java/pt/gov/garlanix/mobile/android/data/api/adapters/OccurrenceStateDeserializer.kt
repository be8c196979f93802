/*
 * Lets Gson read a JSON string as an OccurrenceState, delegating the lookup to
 * OccurrenceState.stateOf.
 */
package pt.gov.garlanix.mobile.android.data.api.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import pt.gov.garlanix.mobile.android.data.api.model.OccurrenceState

class OccurrenceStateDeserializer : JsonDeserializer<OccurrenceState> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): OccurrenceState {
        // A missing element reaches stateOf as an empty string, leaving stateOf to decide that
        // case.
        return OccurrenceState.stateOf(json?.asString ?: "")
    }
}
