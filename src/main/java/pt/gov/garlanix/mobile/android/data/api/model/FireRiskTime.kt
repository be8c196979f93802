package pt.gov.garlanix.mobile.android.data.api.model

/**
 * Represents risk time request
 */
enum class FireRiskTime {
    /**
     * Selects which forecast day is requested; AFTER is the day after tomorrow.
     */
    TODAY, TOMORROW, AFTER
}
