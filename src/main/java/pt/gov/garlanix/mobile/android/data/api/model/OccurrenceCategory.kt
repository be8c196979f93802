/*
 * Lists occurrence categories with the integer codes stored in the database category column.
 */
package pt.gov.garlanix.mobile.android.data.api.model

enum class OccurrenceCategory constructor (val value: Int) {
        ALL_OCCURRENCES(1), RURAL_FIRES(2), ADVERSE_METEO(3);

        companion object {
                /**
                 * Any code other than 2 or 3, including 0 or negatives, maps to ALL_OCCURRENCES
                 * instead of failing.
                 */
                fun categoryOf(value: Int): OccurrenceCategory {
                        return when {
                                value == RURAL_FIRES.value -> RURAL_FIRES
                                value == ADVERSE_METEO.value -> ADVERSE_METEO
                                else -> ALL_OCCURRENCES
                        }
                }
        }
}
