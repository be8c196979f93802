/*
 * Keeps the device's latest position in memory using the fused location provider and passes each
 * update to the sync layer. startLocationUpdates checks both location permissions and creates the
 * client on first use, which also loads the last known fix through onSuccess. It then registers
 * locationCallback, and each update replaces currentLocation and calls
 * SyncService.updateDistances. getLocation and getUserCoords read that cached value.
 * askForPermission and handleRequestPermissionsResults handle the runtime permission request, and
 * stopLocationUpdates unregisters the callback.
 */
package pt.gov.garlanix.mobile.android.util

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import pt.gov.garlanix.mobile.android.data.sync.SyncService

class UserLocationUtils(val context: Context) : OnSuccessListener<Location> {
    companion object {
        /**
         * The activity's permission-result handler can match this code before it calls
         * handleRequestPermissionsResults.
         */
        const val LOCATION_PERMISSION_REQUEST_CODE = 5667

        // Coordinates are invalid when both are empty or both are "0"
        @JvmStatic
        fun validateGPs(latitude: String?, longitude: String?): Boolean {
            // Each check needs both values to match, so ("0", "") and ("38.7", "0") return true.
            // (null, null) returns false, because TextUtils.isEmpty treats null as empty.
            if (TextUtils.isEmpty(latitude) && TextUtils.isEmpty(longitude) ||
                latitude.equals("0") && longitude.equals("0"))
                return false
            return true
        }
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var currentLocation: Location? = null
    private val locationRequest: LocationRequest
    private val locationCallback: LocationCallback

    init {
        // Updates arrive about every 60000 ms and never faster than every 15000 ms. They fire only
        // after the device has moved at least 5000 metres.
        locationRequest = LocationRequest().apply {
            interval = 1000L * 60
            smallestDisplacement = 5000f
            fastestInterval = 1000L * 15
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        locationCallback = object : LocationCallback() {
            // A null result is ignored, which keeps the previous location and skips the distance
            // update.
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult?.let {
                    currentLocation = it.lastLocation
                    SyncService.updateDistances(context, currentLocation)
                }
            }
        }
    }

    /**
     * The last known location can be null, and then currentLocation is cleared.
     */
    override fun onSuccess(location: Location?) = run { currentLocation = location }

    private fun initLocationProvider() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        fusedLocationClient?.let {
            it.lastLocation?.addOnSuccessListener(this)
        }
    }

    fun startLocationUpdates() {
        if (locationPermissionEnabled()) {
            // The client is created only after permission is confirmed, and later calls reuse it.
            if (fusedLocationClient == null) initLocationProvider()
            fusedLocationClient?.let {
                it.requestLocationUpdates(locationRequest, locationCallback, null)
            }
        }
    }

    /**
     * This does nothing if the client was never created.
     */
    fun stopLocationUpdates() {
        fusedLocationClient?.let {
            it.removeLocationUpdates(locationCallback)
        }
    }

    /**
     * Returns null when either permission is missing, even if a location is cached.
     */
    fun getLocation(): Location? {
        return if (locationPermissionEnabled()) currentLocation else null
    }

    /**
     * Unlike getLocation, this does not check permissions and returns whatever position is cached.
     */
    fun getUserCoords(): LatLng? {
        currentLocation?.let {
            return LatLng(it.latitude, it.longitude)
        }
        return null
    }

    /**
     * Both fine and coarse permissions must be granted for this to return true.
     */
    fun locationPermissionEnabled() =
        ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun askForPermission(activity: Activity) {
        // When a rationale should be shown, this only logs and never requests the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_COARSE_LOCATION) ||
            ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_FINE_LOCATION)) {
            Log.d("Teste", "Should show message")
        } else
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
    }

    /**
     * Creating the client here loads the last known fix, but periodic updates begin only when
     * startLocationUpdates is called.
     */
    fun handleRequestPermissionsResults(permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only grantResults[0] is checked, which is fine location given the order
            // askForPermission requests. startLocationUpdates also creates fusedLocationClient
            // when the permission was already held.
            this.initLocationProvider()
            Log.d("UserLocationUtils", "Permission Granted")
        } else
            Log.d("UserLocationUtils", "Permission Denied")
    }
}
