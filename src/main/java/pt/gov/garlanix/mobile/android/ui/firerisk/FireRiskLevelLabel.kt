/*
 * Holds one legend entry's text and color resource, with -1 meaning none.
 */
package pt.gov.garlanix.mobile.android.ui.firerisk

data class FireRiskLevelLabel(val label: String, val color: Int)
