/*
 * Lets the user narrow district, then municipality, then police station in three spinners, and
 * stores the chosen station's id in the model of the hosting SafeSummerActivity as soon as a real
 * station is picked. Districts are requested when the step is selected, not when the view is
 * created. Each choice then requests the next list, and each answer replaces that spinner's
 * adapter with the server list plus a trailing placeholder of id 0, selected at once. verifyStep
 * only checks that the station spinner has an adapter and a non-placeholder selection.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.List;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.District;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.model.Municipality;
import pt.gov.garlanix.mobile.android.data.api.model.PoliceStation;
import pt.gov.garlanix.mobile.android.data.api.services.SafeSummerService;
import pt.gov.garlanix.mobile.android.ui.BaseStepFragment;
import pt.gov.garlanix.mobile.android.ui.adapter.EmptyStateAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepPoliceStationFragment extends BaseStepFragment implements Step {

    /**
     * Bound in onCreateView; the selection handlers on these three spinners drive the loading
     * chain.
     */
    @BindView(R.id.districts)
    Spinner districtsView;
    @BindView(R.id.municipalities)
    Spinner municipalitiesView;
    @BindView(R.id.police_stations)
    Spinner policeStationsView;

    /**
     * Set in onCreate from the application object and used by every request in this step.
     */
    private SafeSummerService safeSummerService;

    /**
     * Districts are requested each time the step is shown until a request succeeds, not on each
     * return to it after that.
     */
    private boolean initialized = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        safeSummerService = MaiMobileApp.obtain(getActivity()).getSafeSummerService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain the three spinner ids bound above, or the binding throws.
        View v = inflater.inflate(R.layout.child_locator_police_station, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @OnItemSelected(R.id.police_stations)
    public void onPoliceStationSelected(int position) {
        PoliceStation policeStation = (PoliceStation) policeStationsView.getItemAtPosition(position);
        // Selecting the placeholder stops here and keeps whatever id an earlier pick stored;
        // verifyStep still rejects the placeholder position.
        if( policeStation.id == 0 ) return;

        // The cast requires a SafeSummerActivity host, whose model StepAddressFragment also
        // writes.
        SafeSummerModel model = ((SafeSummerActivity)getActivity()).getSafeSummerModel();
        model.policeStationId = policeStation.id;
    }

    @OnItemSelected(R.id.districts)
    public void onDistrictSelected(int position) {
        District district = (District) districtsView.getItemAtPosition(position);
        if( district.id == 0 ) return;
        // A station of the previous district must not stay chosen: the list empties until a
        // municipality of this district is chosen.
        policeStationsView.setAdapter(null);

        // fetch municipality choices
        safeSummerService.getMunicipalitiesByDistrict(district.id).enqueue(new Callback<EnvelopeObj<List<Municipality>>>() {

            @Override
            public void onResponse(Call<EnvelopeObj<List<Municipality>>> call, Response<EnvelopeObj<List<Municipality>>> response) {
                // Skips the update once the fragment is detached, when getActivity() would be
                // null.
                if (!isAdded()) return;
                // An unsuccessful status or null body leaves the previous municipality list in
                // place while the station list stays emptied.
                if( response.isSuccessful() ) {
                    EnvelopeObj<List<Municipality>> obj = response.body();
                    if( obj != null ) {
                        EmptyStateAdapter adapter = new EmptyStateAdapter(getActivity());
                        adapter.addAll(obj.result);
                        Municipality emptyMunicipality = new Municipality();
                        emptyMunicipality.name = "(Seleccione concelho)";
                        emptyMunicipality.id = 0L;
                        adapter.add(emptyMunicipality);
                        municipalitiesView.setAdapter(adapter);
                        // With the placeholder selected, onMunicipalitySelected requests nothing
                        // until the user picks a real municipality.
                        municipalitiesView.setSelection(adapter.getCount());
                    }
                }
            }

            @Override
            public void onFailure(Call<EnvelopeObj<List<Municipality>>> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnItemSelected(R.id.municipalities)
    public void onMunicipalitySelected(int position) {
        Municipality municipality = (Municipality) municipalitiesView.getItemAtPosition(position);
        // Placeholder selections, including the one set right after each municipalities load, end
        // here.
        if( municipality.id == 0 ) return;
        // fetch police stations
        safeSummerService.getPoliceStationsByMunicipality(municipality.id).enqueue(new Callback<EnvelopeObj<List<PoliceStation>>>() {

            @Override
            public void onResponse(Call<EnvelopeObj<List<PoliceStation>>> call, Response<EnvelopeObj<List<PoliceStation>>> response) {
                if (!isAdded()) return;
                if( response.isSuccessful() ) {
                    EnvelopeObj<List<PoliceStation>> obj = response.body();
                    if( obj != null ) {
                        EmptyStateAdapter adapter = new EmptyStateAdapter(getActivity());
                        adapter.addAll(obj.result);
                        PoliceStation emptyStation = new PoliceStation();
                        emptyStation.name = "(Seleccione esquadra)";
                        emptyStation.id = 0L;
                        adapter.add(emptyStation);
                        policeStationsView.setAdapter(adapter);
                        // The new adapter drops any earlier station list and selects its
                        // placeholder, which onPoliceStationSelected ignores, so a station must be
                        // picked again before verifyStep passes.
                        policeStationsView.setSelection(adapter.getCount());
                    }
                }
            }

            @Override
            public void onFailure(Call<EnvelopeObj<List<PoliceStation>>> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // -1 means the spinner has no adapter; the getCount() index is the placeholder. With no
        // adapter, getAdapter() is null, so the first test must come first.
        if( policeStationsView.getSelectedItemPosition() == -1 ||
                policeStationsView.getSelectedItemPosition() == policeStationsView.getAdapter().getCount() ) {
            return new VerificationError("Seleccione uma esquadra");
        }
        // Null lets the stepper move on; the station id was already written to the model on
        // selection.
        return null;
    }

    @Override
    public void onSelected() {
        // The flag is set on success only, so a failed request is retried on later visits.
        if( !initialized ) {
            safeSummerService.getDistricts().enqueue(new Callback<EnvelopeObj<List<District>>>() {

                @Override
                public void onResponse(Call<EnvelopeObj<List<District>>> call, Response<EnvelopeObj<List<District>>> response) {
                    if (!isAdded()) return;
                    if( response.isSuccessful() ) {
                        EnvelopeObj<List<District>> obj = response.body();
                        if( obj != null ) {
                            EmptyStateAdapter adapter = new EmptyStateAdapter(getActivity());
                            adapter.addAll(obj.result);
                            District emptyDistrict = new District();
                            emptyDistrict.id = 0L;
                            emptyDistrict.name = "(Seleccione distrito)";
                            adapter.add(emptyDistrict);
                            districtsView.setAdapter(adapter);
                            // As with the other loads, the placeholder is selected first, so
                            // onDistrictSelected sees id 0 and requests no municipalities yet.
                            districtsView.setSelection(adapter.getCount());
                            initialized = true;
                        }
                    }
                }

                @Override
                public void onFailure(Call<EnvelopeObj<List<District>>> call, Throwable t) {
                    if (!isAdded()) return;
                    // The districts spinner keeps no adapter, so no station can be chosen and
                    // verifyStep fails until a later visit loads the list.
                    Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
