/*
 * Shows occurrences as clustered markers on a Google map and lets the user filter them by category
 * from the action bar menu. The activity hosts the nested map fragment and hands menu choices to
 * it through OccurrencesFilterListener. The fragment forwards each choice to OccurrencesViewModel,
 * whose liveOccurrences list then replaces the markers in the cluster manager. Tapping a marker's
 * info window opens SecurityDetailActivity with the occurrence's fields as extras. The activity
 * starts location updates on resume and stops them on pause, while the fragment turns on the
 * my-location layer whenever the permission is granted.
 */
package pt.gov.garlanix.mobile.android.ui.occurrences

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterManager

import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.Occurrence
import pt.gov.garlanix.mobile.android.data.api.model.OccurrenceCategory
import pt.gov.garlanix.mobile.android.ui.contacts.SecurityDetailActivity

class OccurrencesActivity : AppCompatActivity() {

    /**
     * Lets the activity pass a category value to the map fragment without depending on the
     * fragment's internals; the value is an OccurrenceCategory value.
     */
    interface OccurrencesFilterListener {
        fun onFilterChanged(value: Int)
    }

    /**
     * Id of the filter menu item that is currently active; it starts at the first filter (all
     * occurrences) and is held only in memory.
     */
    private var mItemChecked = R.id.action_occurrences_filter_first
    /**
     * Assigned in setupUi, which runs from onCreate, so it is set before any menu item can be
     * selected.
     */
    private lateinit var mFilterChangesListener: OccurrencesFilterListener

    class OccurrencesFragment : SupportMapFragment(), OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, OccurrencesFilterListener {

        /**
         * Stays null until onMapReady assigns it as its last step, so onResume and onMapLoaded do
         * nothing with the map before then.
         */
        private var mGoogleMap: GoogleMap? = null
        /**
         * Null until the map is ready; a list delivered before that skips the observer's block and
         * is applied by onMapReady.
         */
        private var mClusterManager: ClusterManager<Occurrence>? = null

        /**
         * Built on first access, which happens in onActivityCreated once the activity is attached;
         * the factory injects the app's repository, and the view model is scoped to this fragment.
         */
        private val viewModel: OccurrencesViewModel by lazy {
            val occurrencesRepository = (activity?.application as MaiMobileApp).occurrencesRepository
            val factory = OccurrencesViewModelFactory(occurrencesRepository)
            ViewModelProviders.of(this, factory).get(OccurrencesViewModel::class.java)
        }

        companion object {
            fun newInstance() = OccurrencesFragment()
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            // onMapReady is called back once the map object is available.
            getMapAsync(this)

            // substitui os marcadores do mapa sempre que chega uma nova lista de ocorrências
            viewModel.liveOccurrences.observe(this, Observer<List<Occurrence>> { list ->
                mClusterManager?.apply {
                    // Clearing first makes a new list replace the previous markers instead of
                    // adding to them, and cluster() redraws the result.
                    clearItems()
                    addItems(list)
                    cluster()
                }
            })
        }

        override fun onResume() {
            super.onResume()
            // The permission may have been granted while the screen was away, so it is checked
            // again on every resume.
            val app = MaiMobileApp.obtain(requireContext())
            val hasPermission = app.userLocationHelper.locationPermissionEnabled()
            if(hasPermission) {
                mGoogleMap?.isMyLocationEnabled = true
            }
        }

        override fun onFilterChanged(value: Int) {
            viewModel.filterChanged(value)
        }

        override fun onMapReady(googleMap: GoogleMap?) {
            if (googleMap == null) return
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap.setOnMapLoadedCallback(this)

            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.isCompassEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = false

            val app = MaiMobileApp.obtain(requireContext())
            val hasPermission = app.userLocationHelper.locationPermissionEnabled()
            if(hasPermission) {
                googleMap.isMyLocationEnabled = true
            }

            // The cluster manager listens for camera idle so it re-clusters after each pan or
            // zoom, and it draws markers with Occurrence.ClusterItemRenderer.
            mClusterManager = ClusterManager<Occurrence>(context, googleMap).apply {
                googleMap.setOnCameraIdleListener(this)
                renderer = Occurrence.ClusterItemRenderer(requireContext(), googleMap, this)
                setOnClusterItemInfoWindowClickListener(object: ClusterManager.OnClusterItemInfoWindowClickListener<Occurrence> {
                    override fun onClusterItemInfoWindowClick(occurrence: Occurrence) {
                        // Every field goes under a "detail_bundle:" key, and the state is sent as
                        // its value rather than as the object.
                        val intent = Intent(context, SecurityDetailActivity::class.java)
                                .putExtra("detail_bundle:tipology", occurrence.tipology)
                                .putExtra("detail_bundle:state", occurrence.state.value)
                                .putExtra("detail_bundle:occurrence_num", occurrence.occurrenceNum)
                                .putExtra("detail_bundle:date_time", occurrence.datetime)
                                .putExtra("detail_bundle:locality", occurrence.locality)
                                .putExtra("detail_bundle:sublocality", occurrence.sublocality)
                                .putExtra("detail_bundle:admin_area", occurrence.administrativeArea)
                        // Coordinates are optional; a key is added only when its value is
                        // non-null, after conversion to Double.
                        occurrence.latitude?.also {
                            intent.putExtra("detail_bundle:latitude", it.toDouble())
                        }
                        occurrence.longitude?.also {
                            intent.putExtra("detail_bundle:longitude", it.toDouble())
                        }
                        startActivity(intent)
                    }
                })
            }
            // The map passes info-window clicks to the cluster manager, which maps the marker back
            // to its Occurrence and calls the listener above.
            googleMap.setOnInfoWindowClickListener(mClusterManager)
            // A list that arrived before the map was ready goes on it now.
            viewModel.liveOccurrences.value?.also { list -> mClusterManager?.apply { addItems(list); cluster() } }

            mGoogleMap = googleMap
        }

        override fun onMapLoaded() {
            // Runs once the map has finished loading and animates the camera to a fixed point at
            // zoom level 6.
            val location = LatLng(39.308252, -8.456168)
            val cu = CameraUpdateFactory.newLatLngZoom(location, 6f)
            mGoogleMap?.animateCamera(cu)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.occurrences_activty)
        setupUi()
    }

    /**
     * Creates a new fragment on every call and replaces the container's content with it; the
     * filter listener points at that same instance.
     */
    fun setupUi() {
        val occurrencesFragment = OccurrencesFragment.newInstance()
        mFilterChangesListener = occurrencesFragment
        supportFragmentManager.beginTransaction()
                .replace(R.id.occurrences_container, occurrencesFragment)
                .commit()
        setupActionBar()
    }

    private fun setupActionBar() {
        supportActionBar?.also {
            it.setTitle(R.string.occurrences_activity_title)
            it.setDisplayShowHomeEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Marks the active filter item each time the menu is prepared; invalidateOptionsMenu in
     * onOptionsItemSelected makes this run again after a change.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.apply {
            findItem(mItemChecked)?.also {
                it.isChecked = true
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if(menu == null) return super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.occurrences_menu, menu)
        // tint menu options icons
        for(i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.icon?.apply {
                val colored = this.mutate()
                val color = ContextCompat.getColor(this@OccurrencesActivity, R.color.MaiTextColor)
                colored.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item == null) return super.onOptionsItemSelected(item)

        // o item selecionado já é o filtro ativo
        if(item.itemId == mItemChecked) return true

        // The filter branches record the chosen id and then push the matching category value, the
        // labels branch shows a legend dialog, and home goes back.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_occurrences_labels -> {
                // The three state entries pass -1 in place of a drawable id and differ only by
                // colour, while the three category entries each have an icon and share one common
                // colour.
                val adapter = OccurrencesLabelsAdapter(this@OccurrencesActivity, R.layout.common_label_item, arrayOf(
                        OccurrenceLabel(getString(R.string.occurrences_state_running), -1, R.color.occurrences_state_running),
                        OccurrenceLabel(getString(R.string.occurrences_state_resolving), -1, R.color.occurrences_state_resolving),
                        OccurrenceLabel(getString(R.string.occurrences_state_finishing), -1, R.color.occurrences_state_finishing),
                        OccurrenceLabel(getString(R.string.occurrences_tipology_all), R.drawable.ic_all_occurrences, R.color.occurrences_state_common),
                        OccurrenceLabel(getString(R.string.occurrences_tipology_rural_fires), R.drawable.ic_rural_fires, R.color.occurrences_state_common),
                        OccurrenceLabel(getString(R.string.occurrences_tipology_adverse_meteo), R.drawable.ic_adverse_meteo, R.color.occurrences_state_common)))
                val dialog = AlertDialog.Builder(this)
                        .setAdapter(adapter, { _, _ -> })
                        .create()
                dialog.listView.setOnItemClickListener { _, _, _, _ -> }
                dialog.show()
            }
            R.id.action_occurrences_filter_first -> {
                mItemChecked = item.itemId
                mFilterChangesListener.onFilterChanged(OccurrenceCategory.ALL_OCCURRENCES.value)
            }
            R.id.action_occurrences_filter_second -> {
                mItemChecked = item.itemId
                mFilterChangesListener.onFilterChanged(OccurrenceCategory.RURAL_FIRES.value)
            }
            R.id.action_occurrences_filter_third -> {
                mItemChecked = item.itemId
                mFilterChangesListener.onFilterChanged(OccurrenceCategory.ADVERSE_METEO.value)
            }
        }

        // Triggers onPrepareOptionsMenu again so the check mark moves to the newly chosen filter.
        invalidateOptionsMenu()
        return true
    }

    override fun onResume() {
        super.onResume()
        val app = MaiMobileApp.obtain(this)
        // Paired with onPause: updates start after super.onResume and stop before super.onPause,
        // so they run only while the activity is resumed.
        app.userLocationHelper.startLocationUpdates()
    }

    override fun onPause() {
        val app = MaiMobileApp.obtain(this)
        app.userLocationHelper.stopLocationUpdates()
        super.onPause()
    }
}
