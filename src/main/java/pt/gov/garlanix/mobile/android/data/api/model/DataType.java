/*
 * Fixed set of data categories. Reordering the constants changes their ordinals.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

public enum DataType {
    GNR,
    PSP,
    FIRESTATION,
    RADAR,
    SERVICE
}
