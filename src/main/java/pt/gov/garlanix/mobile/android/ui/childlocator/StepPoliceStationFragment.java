/*
 * Runs one step of a stepper flow in which the user picks a police station through three cascading
 * spinners: district, then municipality, then station. Showing the step fetches districts,
 * choosing a district fetches its municipalities, and choosing a municipality fetches its
 * stations. Each list arrives asynchronously from ChildLocatorService and gets an appended
 * placeholder with id 0, which the selection handlers ignore. The chosen station id is written
 * into the hosting ChildLocatorActivity's model, and verifyStep reports an error while no real
 * station is selected.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import pt.gov.garlanix.mobile.android.data.api.services.ChildLocatorService;
import pt.gov.garlanix.mobile.android.ui.adapter.EmptyStateAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepPoliceStationFragment extends Fragment implements Step {

    /**
     * Null until ButterKnife.bind in onCreateView assigns it, so no handler or callback below may
     * touch these spinners before the view exists.
     */
    @BindView(R.id.districts)
    Spinner districtsView;
    @BindView(R.id.municipalities)
    Spinner municipalitiesView;
    @BindView(R.id.police_stations)
    Spinner policeStationsView;

    private ChildLocatorService childLocatorService;
    /**
     * Guards onSelected so that districts are requested once per fragment instance rather than on
     * every visit to the step.
     */
    private boolean initialized = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained once in onCreate and reused by every request below.
        childLocatorService = MaiMobileApp.obtain(getActivity()).getChildLocatorService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.child_locator_police_station, container, false);

        // Binds the three spinner fields and routes their item selections to the @OnItemSelected
        // handlers below.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnItemSelected(R.id.police_stations)
    public void onPoliceStationSelected(int position) {
        PoliceStation policeStation = (PoliceStation) policeStationsView.getItemAtPosition(position);
        // Id 0 marks the placeholder row that the loaders add, so choosing it leaves the model's
        // stored id unchanged.
        if (policeStation.id == 0) {
            return;
        }
        ChildLocatorActivity activity = (ChildLocatorActivity) getActivity();
        // The cast assumes the host is a ChildLocatorActivity; any other host makes it throw
        // ClassCastException.
        activity.getChildLocatorModel().policeStationId = policeStation.id;
    }

    @OnItemSelected(R.id.districts)
    public void onDistrictSelected(int position) {
        District district = (District) districtsView.getItemAtPosition(position);
        if (district.id == 0) {
            return;
        }
        // Picking a new district clears the police station list already shown, so no station of
        // the previous district stays selected.
        policeStationsView.setAdapter(null);
        childLocatorService.getMunicipalitiesByDistrict(district.id).enqueue(new Callback<EnvelopeObj<List<Municipality>>>() {
            @Override
            public void onResponse(Call<EnvelopeObj<List<Municipality>>> call, Response<EnvelopeObj<List<Municipality>>> response) {
                // The reply can arrive after the fragment has left its activity; then getActivity
                // and the views must not be used, so the reply is ignored.
                if (!isAdded()) {
                    return;
                }
                // Error responses are dropped silently and network failures shown in a toast, both
                // leaving the previous list in place.
                if (!response.isSuccessful()) {
                    return;
                }
                EnvelopeObj<List<Municipality>> envelope = response.body();

                if (envelope != null) {
                    EmptyStateAdapter<Municipality> municipalities = new EmptyStateAdapter<>(getActivity());
                    // Server rows go in first and the placeholder is appended after them, e.g.
                    // five municipalities put the placeholder in the sixth slot.
                    municipalities.addAll(envelope.result);

                    Municipality m = new Municipality();
                    m.name = "(Seleccione concelho)";
                    m.id = 0L;
                    municipalities.add(m);

                    municipalitiesView.setAdapter(municipalities);
                    // Preselects position getCount() as soon as the list is set; the station
                    // loader does the same, and verifyStep treats that position as no choice made.
                    municipalitiesView.setSelection(municipalities.getCount());
                }
            }

            @Override
            public void onFailure(Call<EnvelopeObj<List<Municipality>>> call, Throwable t) {
                // A toast needs a Context, so it is shown only while getActivity still returns the
                // host.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnItemSelected(R.id.municipalities)
    public void onMunicipalitySelected(int position) {
        // Declared final so the callback can compare this exact object, by identity, with the
        // spinner's selection when the reply comes back.
        final Municipality municipality = (Municipality) municipalitiesView.getItemAtPosition(position);
        if (municipality.id == 0) {
            return;
        }
        // A reply for a municipality that is no longer selected is dropped, so a slower earlier
        // reply cannot overwrite the newer list.
        childLocatorService.getPoliceStationsByMunicipality(municipality.id).enqueue(new Callback<EnvelopeObj<List<PoliceStation>>>() {
            @Override
            public void onResponse(Call<EnvelopeObj<List<PoliceStation>>> call, Response<EnvelopeObj<List<PoliceStation>>> response) {
                if (!isAdded()) {
                    return;
                }
                // The identity check needs the adapter to still hold this same Municipality
                // object. A reloaded municipality list builds new objects, so even a reply for an
                // equal municipality is dropped after a reload.
                if (!response.isSuccessful() || municipalitiesView.getSelectedItem() != municipality) {
                    return;
                }
                EnvelopeObj<List<PoliceStation>> envelope = response.body();

                if (envelope != null) {
                    EmptyStateAdapter<PoliceStation> policeStations = new EmptyStateAdapter<>(getActivity());
                    // Built the same way as the municipality list: server stations first, then the
                    // id 0 placeholder last.
                    policeStations.addAll(envelope.result);

                    PoliceStation ps = new PoliceStation();
                    ps.name = "(Seleccione esquadra)";
                    ps.id = 0L;
                    policeStations.add(ps);

                    policeStationsView.setAdapter(policeStations);
                    policeStationsView.setSelection(policeStations.getCount());
                }
            }

            @Override
            public void onFailure(Call<EnvelopeObj<List<PoliceStation>>> call, Throwable t) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // getSelectedItemPosition is -1 when nothing is selected, which includes the state after
        // onDistrictSelected set a null adapter. The || stops before getAdapter() is called on
        // that null adapter. A position equal to getCount(), as each loader sets it, also fails
        // the check, e.g. 3 with a count of 3.
        if (policeStationsView.getSelectedItemPosition() == -1 ||
                (policeStationsView.getSelectedItemPosition() == policeStationsView.getAdapter().getCount())) {
            return new VerificationError("Seleccione uma esquadra");
        }
        // Null tells the stepper that the step is valid.
        return null;
    }

    @Override
    public void onSelected() {
        // The flag is set as soon as the request is queued and cleared if it fails, so a failed
        // districts load is retried when the step is shown again.
        if (!initialized) {
            childLocatorService.getDistricts().enqueue(new Callback<EnvelopeObj<List<District>>>() {
                @Override
                public void onResponse(Call<EnvelopeObj<List<District>>> call, Response<EnvelopeObj<List<District>>> response) {
                    if (!isAdded()) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        return;
                    }
                    EnvelopeObj<List<District>> envelope = response.body();
                    if (envelope != null) {

                        EmptyStateAdapter<District> districts = new EmptyStateAdapter<>(getActivity());
                        districts.addAll(envelope.result);

                        District d = new District();
                        d.id = 0L;
                        d.name = "(Seleccione distrito)";
                        districts.add(d);

                        districtsView.setAdapter(districts);
                        districtsView.setSelection(districts.getCount());
                    }
                }

                @Override
                public void onFailure(Call<EnvelopeObj<List<District>>> call, Throwable t) {
                    // Reset so that the next onSelected queues the districts request again; an
                    // unsuccessful response does not reset the flag.
                    initialized = false;
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            initialized = true;
        }
    }

    @Override
    public void onError(@NonNull VerificationError verificationError) {
        // Shows the message built in verifyStep when the stepper rejects the step.
        Toast.makeText(getActivity(), verificationError.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

}
