/*
 * Joins a parsed FireRiskLocal with its LocalityGeoJSON into one value holding the risk level,
 * display name, central point and polygon.
 */
package pt.gov.garlanix.mobile.android.data.api.model

/**
 * Map 'FireRiskLocal' and 'LocalityGeoJson' into a single object
 */
data class FireRiskPolygon(
    val dico: String,
    val locality: String,
    val riskLevel: FireRiskLevel,
    val centralPoint: Pair<Double, Double>,
    val polygon: List<List<List<Double>>>
) {
    companion object {
        /**
         * The dico is taken from the locality, not the risk entry; the name reads "sublocality,
         * locality", and the point is (latitude, longitude).
         */
        fun mapFrom(fireRiskLocal: FireRiskLocal, locality: LocalityGeoJSON): FireRiskPolygon {
            return FireRiskPolygon(
                dico = locality.dico,
                locality = locality.sublocality + ", " + locality.locality,
                riskLevel = fireRiskLocal.getFireRiskLevel(),
                centralPoint = Pair(fireRiskLocal.latitude, fireRiskLocal.longitude),
                polygon = locality.geometry
            )
        }
    }
}
