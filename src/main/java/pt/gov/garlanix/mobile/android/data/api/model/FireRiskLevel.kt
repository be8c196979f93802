/*
 * Five fire risk levels, with values 1 to 5, each tied to a colour resource and a string resource.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import pt.gov.garlanix.mobile.android.R

enum class FireRiskLevel(val value: Int) {
    REDUCED(1),
    MODERATED(2),
    HIGH(3),
    VERY_HIGH(4),
    MAX(5);

    /**
     * Returns a colour resource id, not a resolved colour, so callers still resolve it against a
     * Context.
     */
    fun associatedColor(): Int = when (this) {
        REDUCED -> R.color.fire_risk_level_reduced
        MODERATED -> R.color.fire_risk_level_moderated
        HIGH -> R.color.fire_risk_level_high
        VERY_HIGH -> R.color.fire_risk_level_very_high
        MAX -> R.color.fire_risk_level_max
    }

    fun associatedStringResource(): Int = when (this) {
        REDUCED -> R.string.fire_risk_level_reduced
        MODERATED -> R.string.fire_risk_level_moderated
        HIGH -> R.string.fire_risk_level_high
        VERY_HIGH -> R.string.fire_risk_level_very_high
        MAX -> R.string.fire_risk_level_max
    }
}
