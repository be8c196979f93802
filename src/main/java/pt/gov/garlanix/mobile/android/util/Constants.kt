/*
 * A latitude-longitude rectangle, given by its south-west and north-east corners, that map screens
 * use to frame and clamp the camera.
 */
package pt.gov.garlanix.mobile.android.util

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

val PORTUGAL_BOUNDS: LatLngBounds = LatLngBounds(
    // SW bounds
    LatLng(36.810925, -9.963230),
    // NE bounds
    LatLng(42.220500, -5.550987)
)
