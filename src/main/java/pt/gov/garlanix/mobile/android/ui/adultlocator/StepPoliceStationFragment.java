/*
 * Lets the user pick a police station through three cascading spinners: districts, then
 * municipalities of the chosen district, then police stations of the chosen municipality, each
 * list fetched asynchronously from AdultLocatorService. Every loaded list gets a trailing
 * placeholder with id 0 that is selected at once, and each selection handler returns on id 0, so
 * only a real choice starts the next load. A real station choice writes its id into the hosting
 * activity's model, and verifyStep blocks the step while no station is chosen. Every callback
 * first returns if the fragment is no longer added, since responses can arrive after it is
 * detached.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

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
import pt.gov.garlanix.mobile.android.data.api.services.AdultLocatorService;
import pt.gov.garlanix.mobile.android.ui.adapter.EmptyStateAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class StepPoliceStationFragment extends Fragment implements Step {

	@BindView(R.id.districts)
	Spinner districtsView;

	@BindView(R.id.municipalities)
	Spinner municipalitiesView;

	@BindView(R.id.police_stations)
	Spinner policeStationsView;

	/**
	 * Set in onCreate and used by the district load and both selection handlers.
	 */
	private AdultLocatorService adultLocatorService;
	/**
	 * Makes districts load only until a load succeeds, so returning to this step keeps the
	 * user's choices.
	 */
	private boolean initialized = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adultLocatorService = MaiMobileApp.obtain(getActivity()).getAdultLocatorService();
	}

	@Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.child_locator_police_station, container, false);
		ButterKnife.bind(this, v);
		return v;
	}

	/**
	 * Rejects both no selection and the placeholder position; the -1 test must come first, because
	 * after onDistrictSelected clears the station spinner nothing is selected and getAdapter()
	 * returns null.
	 */
	@Nullable
	@Override
	public VerificationError verifyStep() {
		//return null if the user can go to the next step, create a new VerificationError instance otherwise
		if (policeStationsView.getSelectedItemPosition() == -1
				|| policeStationsView.getSelectedItemPosition() == policeStationsView.getAdapter().getCount()) {
			return new VerificationError("Seleccione uma esquadra");
		}
		return null;
	}

	@Override
	public void onSelected() {
		if (!initialized) {
			adultLocatorService.getDistricts().enqueue(new Callback<EnvelopeObj<List<District>>>() {
				@Override
				public void onResponse(Call<EnvelopeObj<List<District>>> call, Response<EnvelopeObj<List<District>>> response) {
					if (!isAdded())
						return;

					if (response.isSuccessful()) {
						EnvelopeObj<List<District>> districtsEnvelope = response.body();

						// A successful response with no body leaves the spinner as it was and
						// initialized false.
						if (districtsEnvelope != null) {
							EmptyStateAdapter adapter = new EmptyStateAdapter(getActivity());
							adapter.addAll(districtsEnvelope.result);

							// Added after the real districts, so it is the last item; id 0 is the
							// value onDistrictSelected treats as no choice.
							District d = new District();
							d.id = 0L;
							d.name = "(Seleccione distrito)";
							adapter.add(d);

							districtsView.setAdapter(adapter);
							// Selecting the position equal to the count shows the placeholder; any
							// selection event this raises is ignored by the id 0 check.
							districtsView.setSelection(adapter.getCount());
							// Set on success only, so a failed load is retried when the step is
							// selected again.
							initialized = true;
						}
					}
				}

				@Override
				public void onFailure(Call<EnvelopeObj<List<District>>> call, Throwable t) {
					if (!isAdded())
						return;
					Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Shows the message verifyStep returned, such as the station prompt, as a short toast.
	 */
	@Override
	public void onError(@NonNull VerificationError error) {
		Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called through the binding's listener with the position only; the item is read back from the
	 * spinner and cast to District, so the district spinner must hold District items.
	 */
	@OnItemSelected(R.id.districts)
	public void onDistrictSelected(int pos) {
		District district = (District) districtsView.getItemAtPosition(pos);
		// Returns on the placeholder, so picking it again keeps the lists already loaded below.
		if (district.id == 0L)
			return;

		// Every real district choice reloads municipalities; the police station spinner is emptied
		// until a municipality is chosen, so no station of another district stays selected.
		policeStationsView.setAdapter(null);
		// The municipality spinner keeps its previous list until this response replaces it.
		adultLocatorService.getMunicipalitiesByDistrict(district.id).enqueue(new Callback<EnvelopeObj<List<Municipality>>>() {
			@Override
			public void onResponse(Call<EnvelopeObj<List<Municipality>>> call, Response<EnvelopeObj<List<Municipality>>> response) {
				if (!isAdded())
					return;

				if (response.isSuccessful()) {
					EnvelopeObj<List<Municipality>> municipalitiesEnvelope = response.body();

					if (municipalitiesEnvelope != null) {
						EmptyStateAdapter adapter = new EmptyStateAdapter(getActivity());
						adapter.addAll(municipalitiesEnvelope.result);

						// Same placeholder pattern as the districts: last item, id 0, selected
						// right after the adapter is set.
						Municipality m = new Municipality();
						m.name = "(Seleccione concelho)";
						m.id = 0L;
						adapter.add(m);

						municipalitiesView.setAdapter(adapter);
						municipalitiesView.setSelection(adapter.getCount());
					}
				}
			}

			@Override
			public void onFailure(Call<EnvelopeObj<List<Municipality>>> call, Throwable t) {
				if (!isAdded())
					return;
				Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@OnItemSelected(R.id.municipalities)
	public void onMunicipalitySelected(int pos) {
		Municipality municipality = (Municipality) municipalitiesView.getItemAtPosition(pos);
		// The placeholder starts no station load.
		if (municipality.id == 0L)
			return;

		adultLocatorService.getPoliceStationsByMunicipality(municipality.id).enqueue(new Callback<EnvelopeObj<List<PoliceStation>>>() {
			@Override
			public void onResponse(Call<EnvelopeObj<List<PoliceStation>>> call, Response<EnvelopeObj<List<PoliceStation>>> response) {
				if (!isAdded())
					return;

				if (response.isSuccessful()) {
					EnvelopeObj<List<PoliceStation>> policeStationsEnvelope = response.body();

					if (policeStationsEnvelope != null) {
						EmptyStateAdapter adapter = new EmptyStateAdapter(getActivity());
						adapter.addAll(policeStationsEnvelope.result);

						// Placeholder with id 0, which onPoliceStationSelected skips and
						// verifyStep rejects by position.
						PoliceStation ps = new PoliceStation();
						ps.name = "(Seleccione esquadra)";
						ps.id = 0L;
						adapter.add(ps);

						policeStationsView.setAdapter(adapter);
						policeStationsView.setSelection(adapter.getCount());
					}
				}
			}

			@Override
			public void onFailure(Call<EnvelopeObj<List<PoliceStation>>> call, Throwable t) {
				if (!isAdded())
					return;
				Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@OnItemSelected(R.id.police_stations)
	public void onPoliceStationSelected(int pos) {
		PoliceStation ps = (PoliceStation) policeStationsView.getItemAtPosition(pos);
		// Only a real station is stored; choosing the placeholder leaves the model's
		// policeStationId as it was.
		if (ps.id == 0L)
			return;

		((AdultLocatorActivity) getActivity()).getAdultLocatorModel().policeStationId = ps.id;
	}
}
