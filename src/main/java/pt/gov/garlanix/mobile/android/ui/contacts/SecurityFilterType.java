/*
 * Names the three categories the security screen can show.
 */
package pt.gov.garlanix.mobile.android.ui.contacts;

enum SecurityFilterType {
    GnrPsp,
    Firestation,
    Radar
}
