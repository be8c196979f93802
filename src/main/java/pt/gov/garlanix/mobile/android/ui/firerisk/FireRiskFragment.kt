/*
 * Shows fire-risk areas for a selected day as colored polygons on a Google map and lets the user
 * tap one to see its locality and risk level. Setup runs in order: onActivityCreated registers as
 * the activity's day listener, requests the map and observes the view model's polygon list;
 * onMapReady configures and stores the map; onMapLoaded fits the camera to the bounds, then
 * requests today's data. Each emitted list goes through drawPolygonsOnMap, which builds shapes on
 * a computation thread and adds them on the main thread. Day changes are forwarded only once
 * mapTransitionFinished is set.
 */
package pt.gov.garlanix.mobile.android.ui.firerisk

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskPolygon
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskTime
import pt.gov.garlanix.mobile.android.util.PORTUGAL_BOUNDS
import pt.gov.garlanix.mobile.android.util.vectorToBitmap

import timber.log.Timber

class FireRiskFragment : SupportMapFragment(),
        OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        FireRiskActivity.FireRiskSelectedDayListener {


    /**
     * Resolved on first use, in onActivityCreated once the fragment is attached; the application
     * must be a MaiMobileApp for the cast to succeed, and the view model is scoped to this
     * fragment through a factory built from its repository.
     */
    private val viewModel: FireRiskViewModel by lazy {
        val app = activity?.application as MaiMobileApp
        val fireRiskRepository = app.fireRiskRepository
        val factory = FireRiskViewModelFactory(fireRiskRepository)
        ViewModelProviders.of(this, factory).get(FireRiskViewModel::class.java)
    }

    /**
     * The single info marker for the tapped polygon, removed before any new tap or redraw.
     */
    private var mMarker: Marker? = null
    private var mGoogleMap: GoogleMap? = null
    /**
     * The polygon shown at full fill color; its tag is read back later to restore its
     * half-transparent fill.
     */
    private var mSelectedPolygon: Polygon? = null
    /**
     * Set only when the first camera animation ends or is cancelled; until then day changes from
     * the activity are ignored.
     */
    private var mapTransitionFinished = false

    /**
     * Polygons currently on the map, removed at the start of each successful redraw.
     */
    private val mPolygons = ArrayList<Polygon>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity as FireRiskActivity
        activity.setSelectedDayListener(this)
        getMapAsync(this)

        // A null emission is drawn as an empty list, which removes the existing polygons.
        viewModel.polygonsObservable.observe(this, Observer {
            drawPolygonsOnMap(it?: emptyList())
        })
    }

    fun drawPolygonsOnMap(localities: List<FireRiskPolygon>) {
        // Clears the previous day's marker and selection before new shapes replace the old ones.
        try {
            mMarker?.remove()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mSelectedPolygon?.let {
            mSelectedPolygon = null
        }

        // Shape construction runs on the computation scheduler; only adding to the map happens on
        // the main thread, which the map requires.
        Single.just(localities)
                .subscribeOn(Schedulers.computation())
                .flattenAsObservable { it }
                .map { f: FireRiskPolygon ->
                    val polygonsList = mutableListOf<Pair<FireRiskPolygon, PolygonOptions>>()
                    // One FireRiskPolygon may hold several rings; each becomes its own
                    // PolygonOptions paired with the same source object, so three rings give three
                    // map polygons sharing one tag.
                    f.polygon.forEach { c ->
                        val polygonOptions = PolygonOptions()
                        val baseColor = ContextCompat.getColor(requireContext(), f.riskLevel.associatedColor())
                        // Alpha 128 of 255 gives a roughly half-transparent fill in the risk
                        // level's color, so the base map stays visible; a selected polygon drops
                        // this alpha.
                        polygonOptions.fillColor(Color.argb(128, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor)))
                        polygonOptions.strokeWidth(1f)
                        polygonOptions.geodesic(true)
                        polygonOptions.clickable(true)

                        // Each point is read as latitude at index 0 and longitude at index 1.
                        c.forEach{n ->
                            polygonOptions.add(LatLng(n[0].toDouble(), n[1].toDouble()))
                        }

                        polygonsList.add(Pair(f, polygonOptions))
                    }
                    return@map polygonsList
                }
                .flatMapIterable { it }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object: DisposableSingleObserver<List<Pair<FireRiskPolygon, PolygonOptions>>>(){

                    override fun onSuccess(t: List<Pair<FireRiskPolygon, PolygonOptions>>) {
                        // Old shapes are removed first so successive days do not stack polygons on
                        // the map.
                        mPolygons.forEach{it.remove()}
                        // If the map reference is not stored yet, nothing is added for this
                        // emission.
                        mGoogleMap?.let{
                            t.forEach{
                                val newPolygon = it.let{
                                    mGoogleMap?.addPolygon(it.second)
                                }
                                // The tag carries the source FireRiskPolygon so the click listener
                                // can recover its locality, risk level and central point.
                                newPolygon?.tag = it.first
                                mPolygons.add(newPolygon!!)
                            }
                        }
                    }

                    // Failures are only logged, and the shapes already on the map stay in place.
                    override fun onError(e: Throwable) {
                        Timber.e(e)
                    }
                })
    }

    /**
     * The map reference is stored only at the end, so drawPolygonsOnMap adds nothing until this
     * has finished.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        //Set the Google Maps Type
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL

        //Set the Map Listener
        googleMap.setOnMapLoadedCallback(this)
        //Hide MyLocation Button and Disable it
        googleMap.isMyLocationEnabled = false
        googleMap.uiSettings.isZoomControlsEnabled = false
        googleMap.uiSettings.isCompassEnabled = true
        googleMap.uiSettings.isMyLocationButtonEnabled = false

        googleMap.setOnInfoWindowCloseListener {
            mMarker?.remove()
        }

        // Restores the previous selection's fill, places a marker titled with the locality and the
        // risk text as snippet at the polygon's central point, highlights the tapped polygon and
        // pans to the marker.
        googleMap.setOnPolygonClickListener { p: Polygon ->
            Timber.d("${p.tag}")

            mMarker?.remove()
            // The previous selection is recolored from its own tag, since its risk level can
            // differ from the tapped one.
            if(mSelectedPolygon != null){
                val oldSelectedPolygon = mSelectedPolygon?.tag as FireRiskPolygon
                val baseColor = ContextCompat.getColor(requireContext(), oldSelectedPolygon.riskLevel.associatedColor())
                mSelectedPolygon?.fillColor = Color.argb(128, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor))
                mSelectedPolygon = null
            }
            val tag = p.tag as FireRiskPolygon
            mMarker =  mGoogleMap?.addMarker(
                    MarkerOptions()
                            .icon(vectorToBitmap(requireContext(), R.drawable.dummy_marker, R.color.maiTextColor))
                            .position(LatLng(tag.centralPoint.first.toDouble(), tag.centralPoint.second.toDouble()))
                            .snippet(getString(tag.riskLevel.associatedStringResource()))
                            .title(tag.locality)
            )
            mMarker?.showInfoWindow()

            mSelectedPolygon = p
            // The color comes straight from the resource, without the alpha 128 used for
            // unselected polygons, which marks the selection.
            val polygonBaseColor = ContextCompat.getColor(requireContext(), tag.riskLevel.associatedColor())
            mSelectedPolygon?.fillColor = polygonBaseColor

            mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLng(mMarker?.position))
        }

        // Store a reference of the google map object
        mGoogleMap = googleMap
    }

    override fun onMapLoaded() {

        // Built here because bounds-based camera updates need the map's layout size, known once
        // the map has loaded; padding 0 fits the bounds edge to edge.
        val cameraPosition = CameraUpdateFactory.newLatLngBounds(PORTUGAL_BOUNDS, 0)

        mGoogleMap?.let { googleMap ->

            // Set the minimum zoom the user can apply to the map
            googleMap.setMinZoomPreference(5f)

            // Set the latitude/longitude boundaries of the camera
            googleMap.setLatLngBoundsForCameraTarget(PORTUGAL_BOUNDS)

            // Both finish and cancel unlock day changes and load today's risk, so data is
            // requested even if the animation is interrupted.
            googleMap.animateCamera(cameraPosition, object : GoogleMap.CancelableCallback{
                override fun onFinish() {
                    mapTransitionFinished = true
                    viewModel.selectedDate(FireRiskTime.TODAY)
                }

                override fun onCancel() {
                    mapTransitionFinished = true
                    viewModel.selectedDate(FireRiskTime.TODAY)
                }
            })
        }
    }

    /**
     * Changes arriving before the first camera animation ends are dropped, not queued; today's
     * data is loaded at that point anyway.
     */
    override fun selectedDayChanged(selectedDay: FireRiskTime) {
        if(mapTransitionFinished)
            viewModel.selectedDate(selectedDay)
    }


    companion object {
        fun newInstance() = FireRiskFragment()
    }
}
