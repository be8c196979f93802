/*
 * Shows security-related places on a Google map as clustered markers, and opens a detail screen
 * when the info window of a non-radar marker is tapped. onActivityCreated asks for the map
 * asynchronously. onMapReady then sets up the map, attaches a ClusterManager and loads the GnrPsp
 * marker set. Filter changes that arrive through onFilteredChanged rebuild the markers in place.
 * Once the map has loaded, the camera fits the collected bounds and then zooms to the user's
 * position if it is known.
 */
package pt.gov.garlanix.mobile.android.ui.contacts;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.DataType;
import pt.gov.garlanix.mobile.android.ui.BaseMapFragment;
import pt.gov.garlanix.mobile.android.ui.InstitutionClusterItem;
import pt.gov.garlanix.mobile.android.ui.MaiClusterItem;

import timber.log.Timber;

public class SecurityMapFragment extends BaseMapFragment implements OnMapReadyCallback,
        SecurityFragment.OnFilterChangedListener, GoogleMap.OnMapLoadedCallback {

    /**
     * Precondition: every item that is not DataType.RADAR must be an InstitutionClusterItem, or
     * the cast below throws. Tapping a radar marker does nothing. The detail fields are passed as
     * intent extras under the detail_bundle: keys.
     */
    private ClusterManager.OnClusterItemInfoWindowClickListener<MaiClusterItem> mPartnerClickListener =
            new ClusterManager.OnClusterItemInfoWindowClickListener<MaiClusterItem>() {
                @Override
                public void onClusterItemInfoWindowClick(MaiClusterItem item) {

                    if (item.getDataType() != DataType.RADAR) {
                        InstitutionClusterItem institutionClusterItem = (InstitutionClusterItem) item;
                        Intent intent = new Intent(getActivity(), SecurityDetailActivity.class).putExtra("detail_bundle:description",
                                institutionClusterItem.getTitle()).putExtra("detail_bundle:address", institutionClusterItem.getAddress()).
                                putExtra("detail_bundle:phone", institutionClusterItem.getTelephone()).
                                putExtra("detail_bundle:latitude", institutionClusterItem.getPosition().latitude).
                                putExtra("detail_bundle:longitude", institutionClusterItem.getPosition().longitude).
                                putExtra("detail_bundle:email", institutionClusterItem.getEmail());

                        getActivity().startActivity(intent);
                    }
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // gMap stays null until onMapReady has run, so this only acts on later resumes. It turns
        // on the location layer if permission has been granted since the map was set up.
        if (gMap != null && MaiMobileApp.obtain(requireContext()).getUserLocationHelper().locationPermissionEnabled()) {
            gMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        gMap = googleMap;
        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        gMap.getUiSettings().setZoomControlsEnabled(false);
        // Registering this callback is what later triggers onMapLoaded and the first camera fit.
        gMap.setOnMapLoadedCallback(this);

        if (MaiMobileApp.obtain(requireContext()).getUserLocationHelper().locationPermissionEnabled()) {
            googleMap.setMyLocationEnabled(true);
        }
        gMap.getUiSettings().setCompassEnabled(true);
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
        mClusterManager = new ClusterManager<>(getContext(), gMap);
        // The ClusterManager gets camera-idle events so it regroups clusters after every pan or
        // zoom. It also gets info-window clicks so it can pass them on to the item listener set
        // below.
        gMap.setOnCameraIdleListener(mClusterManager);
        gMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setRenderer(new MaiClusterItem.ClusterItemRenderer(getActivity(), gMap, mClusterManager));
        mClusterManager.setOnClusterItemInfoWindowClickListener(mPartnerClickListener);
        // The renderer and click listener have to be in place before the first markers are built.
        // GnrPsp is the starting filter.
        makePspGnrMarkers(SecurityFilterType.GnrPsp);
    }

   void zoomInBounds(GoogleMap map, LatLngBounds bounds) {
        // First fits the bounds with 48 px padding. Only when that animation finishes does it zoom
        // to the user's coordinates at level 11. If the first animation is cancelled, the second
        // zoom never happens.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 48), new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                if (MaiMobileApp.obtain(getActivity()).getUserLocationHelper().getUserCoords() != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(MaiMobileApp.obtain(getActivity()).getUserLocationHelper().getUserCoords(), 11);
                    map.animateCamera(cameraUpdate);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mResolver = getContext().getContentResolver();
        mapFragment =
                ((SecurityMapFragment) getFragmentManager()
                .findFragmentById(R.id.security_map_view));
        getMapAsync(this);

        mApiGson = MaiMobileApp.obtain(getActivity()).getFetchDataInterface();

    }

    private void makePspGnrMarkers(SecurityFilterType type) {

        // Clearing first means a filter switch replaces the markers instead of adding to them.
        // cluster() at the end makes the renderer redraw the new set. A filter value with no case
        // below leaves the map empty.
        mClusterManager.clearItems();

        switch (type) {
            case GnrPsp:
                makePspMarkers();
                makeGnrMarkers();
                break;
            case Firestation:
                makeFirestationMarkers();
                break;
            case Radar:
                makeRadarMarkers();
                break;
        }

        mClusterManager.cluster();
    }

    @Override
    public void onFilteredChanged(SecurityFilterType type) {
        makePspGnrMarkers(type);
    }

    @Override
    public void onMapLoaded() {
        try {
            // build() throws if no position has been included yet. The exception is logged and the
            // camera stays where it is. The builder is then replaced, so the next fit starts from
            // an empty set.
            zoomInBounds(gMap, boundsBuilder.build());
        } catch (Exception e){
            Timber.e(e);
        }
        boundsBuilder = new LatLngBounds.Builder();
    }
}
