/*
 * Lets the user drop a single pin on a Google map held to Portugal, and returns that point to the
 * calling activity. onCreate requests the map asynchronously. onMapReady sets the map up and
 * installs a tap listener that keeps one marker and records its position in coordinates. Once the
 * map has loaded, onMapLoaded frames the camera on PORTUGAL_BOUNDS and locks it there. Done
 * returns the point under RESULT_COORDINATES with RESULT_OK, and the up button finishes without a
 * result.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.util.PORTUGAL_BOUNDS

class MapPinPointActivity : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    companion object {

        /**
         * This is the extra key the caller reads the chosen LatLng from, in onActivityResult.
         */
        const val RESULT_COORDINATES = "map_pin_point_activity:coordinates_result"
    }

    /**
     * It stays null until the first map tap, and Done checks it before returning a result.
     */
    internal var coordinates: LatLng? = null
    private var mGoogleMap: GoogleMap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.safe_summer_map_pinpoint)

        with(supportActionBar) {
            this?.setDisplayShowHomeEnabled(true)
            this?.setDisplayHomeAsUpEnabled(true)
        }

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.map_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_done -> {
                // If no point has been chosen, the event is still consumed, so Done leaves the
                // screen open and does nothing.
                if (coordinates != null) {
                    Intent().run {
                        putExtra(RESULT_COORDINATES, coordinates)
                        setResult(Activity.RESULT_OK, this)
                        finish()
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.run {
            mapType = GoogleMap.MAP_TYPE_NORMAL
            setMyLocationEnabled(true)
            setOnMapLoadedCallback(this@MapPinPointActivity)
            uiSettings.run {
                setMyLocationButtonEnabled(true)
            }
            // Tapping the map replaces the marker with one at the tapped position
            setOnMapClickListener {
                // Clearing the map first means only the newest tap keeps a marker.
                googleMap.clear()
                googleMap.addMarker(MarkerOptions().position(it))
                coordinates = it
            }
        }
        // The map is kept here so that onMapLoaded, which receives no map argument, can move its
        // camera.
        mGoogleMap = googleMap
    }

    override fun onMapLoaded() {
        // newLatLngBounds without a size needs the map's view to be laid out, which is why this
        // runs on load instead of in onMapReady; padding 0 lets the bounds reach the view's edges.
        val portugalPosition = CameraUpdateFactory.newLatLngBounds(PORTUGAL_BOUNDS, 0)

        mGoogleMap?.run {
            // Zoom level 5 is the lowest allowed, and the camera target cannot leave the bounds.
            setMinZoomPreference(5f)
            setLatLngBoundsForCameraTarget(PORTUGAL_BOUNDS)
            animateCamera(portugalPosition)
        }
    }
}
