package pt.gov.garlanix.mobile.android.data.api.model

/**
 * State of a civil-protection occurrence, as the server names it. States the app does not colour
 * on their own keep their text in Other, so they survive the database round trip.
 */
sealed class OccurrenceState(val value: String) {
    object Alert : OccurrenceState("Alerta")
    object Running : OccurrenceState("Em Curso")
    object Resolving : OccurrenceState("Em Resolução")
    object Finishing : OccurrenceState("Em Conclusão")
    data class Other(val text: String) : OccurrenceState(text)

    companion object {
        fun stateOf(value: String): OccurrenceState {
            return when (value) {
                Alert.value -> Alert
                Running.value -> Running
                Resolving.value -> Resolving
                Finishing.value -> Finishing
                else -> Other(value)
            }
        }
    }
}
