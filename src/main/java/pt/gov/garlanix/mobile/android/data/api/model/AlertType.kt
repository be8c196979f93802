/*
 * Maps the numeric subscription type used by the API to an enum, and each entry to its display
 * string and icon.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import pt.gov.garlanix.mobile.android.R

enum class AlertType(val value: Int) {
    GENERAL_WARNING(1),
    FIRE_RISK(2),
    OCCURRENCE(3),
    UNKNOWN(-1);

    companion object {
        private val map = values().associateBy(AlertType::value)
        /**
         * Looks the code up in a map built from each entry's value: fromInt(2) gives FIRE_RISK,
         * and an unlisted code such as 7 gives UNKNOWN.
         */
        fun fromInt(type: Int) = map[type] ?: UNKNOWN
    }

    fun getAssociatedResource(): Int = when (this) {
        GENERAL_WARNING -> R.string.alert_type_general_warning
        FIRE_RISK -> R.string.alert_type_fire_risk
        OCCURRENCE -> R.string.alert_type_occurrence
        UNKNOWN -> R.string.alert_type_unknown
    }

    fun getAssociatedIcon(): Int? = when (this) {
        GENERAL_WARNING -> R.drawable.ic_alert_general_warning
        FIRE_RISK -> R.drawable.ic_alert_fire_risk
        OCCURRENCE -> R.drawable.ic_alert_occurrence
        UNKNOWN -> null
    }
}
