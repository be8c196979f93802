/*
 * Maps a numeric JSON risk level to a FireRiskLevel by testing the integer against each known
 * level's value in order, REDUCED first.
 */
package pt.gov.garlanix.mobile.android.data.api.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskLevel

class FireRiskLevelDeserializer : JsonDeserializer<FireRiskLevel> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): FireRiskLevel {
        // A missing element leaves this null, which matches no level value.
        val level = json?.asInt

        // Anything that matches none of the known levels, including a missing value, maps to MAX
        if(level != FireRiskLevel.REDUCED.value) {
            if(level != FireRiskLevel.MODERATED.value) {
                // For example, a value equal to HIGH.value fails the first two checks and is
                // returned as HIGH.
                if(level != FireRiskLevel.HIGH.value) {
                    if(level != FireRiskLevel.VERY_HIGH.value) {
                        return FireRiskLevel.MAX
                    } else return FireRiskLevel.VERY_HIGH
                } else return FireRiskLevel.HIGH
            } else return FireRiskLevel.MODERATED
        } else return FireRiskLevel.REDUCED
    }
}
