/*
 * Collects a caretaker's name, address, phones, email and id number as one step of a stepper and,
 * once verifyStep passes, stores them as a CareTaker on the hosting ChildLocatorActivity's model.
 * The location spinners load in a chain. View creation requests countries, and the country
 * response requests districts. Picking a district requests municipalities, and picking a
 * municipality requests locales. The district, municipality and locale lists each end with an
 * added placeholder of id 0, which the selection handlers skip and verifyStep treats as no choice.
 * Country id 178 shows the location-detail block and makes its spinners and fields required.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import pt.gov.garlanix.mobile.android.data.api.model.Country;
import pt.gov.garlanix.mobile.android.data.api.model.District;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.model.Local;
import pt.gov.garlanix.mobile.android.data.api.model.Municipality;
import pt.gov.garlanix.mobile.android.data.api.services.ChildLocatorService;
import pt.gov.garlanix.mobile.android.ui.adapter.EmptyStateAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepAddressFragment extends Fragment implements Step, Callback<EnvelopeObj<List<Country>>> {

	@BindView(R.id.name)
	EditText nameView;
	@BindView(R.id.postcode_four)
	EditText postCodeFourView;
	@BindView(R.id.postcode_three)
	EditText postCodeThreeView;
	@BindView(R.id.address)
	EditText addressView;
	@BindView(R.id.local)
	EditText localView;
	@BindView(R.id.country_detail)
	View locationDetailsView;

	@BindView(R.id.countries)
	Spinner countriesView;
	@BindView(R.id.districts)
	Spinner districtsView;
	@BindView(R.id.municipalities)
	Spinner municipalitiesView;
	@BindView(R.id.locales)
	Spinner localesView;

	@BindView(R.id.land_phone)
	EditText landPhoneView;
	@BindView(R.id.mobile_phone)
	EditText mobilePhoneView;
	@BindView(R.id.email)
	EditText emailView;
	@BindView(R.id.identification_number)
	EditText idNumberView;

	private ChildLocatorService childLocatorService;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is fetched here, before onViewCreated, because onViewCreated uses it at once
		// to start the countries request.
		childLocatorService = MaiMobileApp.obtain(getActivity()).getChildLocatorService();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.child_locator_address, parent, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The fragment is its own callback for countries; the district, municipality and locale
		// responses go to the callback fields below.
		childLocatorService.getCountries().enqueue(this);
	}

	@OnItemSelected(R.id.countries)
	public void onCountrySelected(int position) {
		Country country = (Country) countriesView.getItemAtPosition(position);
		// Only country id 178 shows the district, municipality, locale, postcode and locality
		// inputs; every other country hides them, and verifyStep then skips their checks.
		if (country.id == 178L) {
			locationDetailsView.setVisibility(View.VISIBLE);
		} else {
			locationDetailsView.setVisibility(View.GONE);
		}
	}

	@OnItemSelected(R.id.districts)
	public void onDistrictSelected(int position) {
		District district = (District) districtsView.getItemAtPosition(position);
		// The placeholder has id 0, so the selection made when the list is first shown starts no
		// request. Only a real district loads municipalities.
		if (district.id == 0) {
			return;
		}
		childLocatorService.getMunicipalitiesByDistrict(district.id).enqueue(municipalitiesCallback);
	}

	@OnItemSelected(R.id.municipalities)
	public void onMunicipalitySelected(int position) {
		Municipality municipality = (Municipality) municipalitiesView.getItemAtPosition(position);
		// The same placeholder rule applies here: a municipality with id 0 requests no locales.
		if (municipality.id == 0) {
			return;
		}
		childLocatorService.getLocalesByMunicipality(municipality.id).enqueue(localesCallback);
	}

	@Nullable
	@Override
	public VerificationError verifyStep() {
		// The checks run in this order and stop at the first failure, so only one message is shown
		// and only the first empty field gets focus.
		if (focusEmptyView(nameView)) {
			return new VerificationError("Campo nome é obrigatório");
		}
		Country selectedCountry = (Country) countriesView.getItemAtPosition(countriesView.getSelectedItemPosition());
		// No country is selected when the list failed to load or came back empty.
		if (selectedCountry == null) {
			return new VerificationError("Campo país é obrigatório");
		}
		// The location spinners and postcode fields are checked only for country 178, so for other
		// countries they may stay empty.
		if (selectedCountry.id == 178L) {
			if (isEmptyItemSelected(districtsView)) {
				return new VerificationError("Campo distrito é obrigatório");
			}
			if (isEmptyItemSelected(municipalitiesView)) {
				return new VerificationError("Campo concelho é obrigatório");
			}
			if (isEmptyItemSelected(localesView)) {
				return new VerificationError("Campo freguesia é obrigatório");
			}
			if (focusEmptyView(postCodeFourView)) {
				return new VerificationError("Campo CP4 é obrigatório");
			}
			if (focusEmptyView(postCodeThreeView)) {
				return new VerificationError("Campo CP3 é obrigatório");
			}
			if (focusEmptyView(localView)) {
				return new VerificationError("Campo localidade é obrigatória");
			}
		}
		if (focusEmptyView(addressView)) {
			return new VerificationError("Campo morada é obrigatório");
		}
		// Either phone is enough; when both are empty, no field is given focus.
		if (landPhoneView.getEditableText().toString().isEmpty() && mobilePhoneView.getEditableText().toString().isEmpty()) {
			return new VerificationError("Pelo menos um contacto telefónico é obrigatório");
		}
		if (focusEmptyView(emailView)) {
			return new VerificationError("Campo email é obrigatório");
		}
		if (focusEmptyView(idNumberView)) {
			return new VerificationError("Campo CC/BI é obrigatório");
		}
		// The model is assigned only at the end, so any early return, including the id parse
		// failure below, leaves the model's previous CareTaker unchanged.
		ChildLocatorModel.CareTaker careTaker = new ChildLocatorModel.CareTaker();

		careTaker.name = nameView.getText().toString();
		careTaker.address = addressView.getText().toString();
		// Non-numeric or too-long text is refused like an empty field.
		try {
			// Leading zeros are lost in the conversion: "0012345" is stored as 12345.
			careTaker.idNumber = Long.parseLong(idNumberView.getText().toString());
		} catch (NumberFormatException e) {
			idNumberView.requestFocus();
			return new VerificationError("Campo CC/BI inválido");
		}
		careTaker.email = emailView.getText().toString();

		careTaker.countryId = selectedCountry.id;
		if (selectedCountry.id == 178L) {
			// The earlier isEmptyItemSelected check on localesView ensures the selected item here
			// is a loaded locale, not the placeholder.
			careTaker.localId = ((Local) localesView.getItemAtPosition(localesView.getSelectedItemPosition())).id;
			careTaker.local = localView.getText().toString();
			careTaker.cp4 = postCodeFourView.getText().toString();
			careTaker.cp3 = postCodeThreeView.getText().toString();
		}

		// A phone field left empty is not assigned, so it keeps whatever value a new CareTaker
		// starts with.
		if (!landPhoneView.getEditableText().toString().isEmpty()) {
			careTaker.phoneNumber = landPhoneView.getText().toString();
		}
		if (!mobilePhoneView.getEditableText().toString().isEmpty()) {
			careTaker.mobileNumber = mobilePhoneView.getText().toString();
		}
		// The cast requires the host activity to be a ChildLocatorActivity.
		ChildLocatorActivity activity = (ChildLocatorActivity) getActivity();
		activity.getChildLocatorModel().careTaker = careTaker;
		return null;
	}

	/**
	 * Placeholders are appended last and selected at adapter.getCount(), so this compares against
	 * that count, not count minus one. A spinner whose list never loaded has nothing selected.
	 */
	private static boolean isEmptyItemSelected(Spinner spinner) {
		return spinner.getAdapter() == null || spinner.getSelectedItemPosition() == spinner.getAdapter().getCount();
	}

	private static boolean focusEmptyView(EditText editText) {
		// Only zero-length text counts as empty, so a field holding just spaces passes the check.
		boolean isEmpty = editText.getEditableText().toString().isEmpty();
		if (isEmpty) {
			editText.requestFocus();
		}
		return isEmpty;
	}

	@Override
	public void onSelected() {

	}

	@Override
	public void onError(@NonNull VerificationError error) {
		// The stepper passes the VerificationError returned by verifyStep here, and its message is
		// shown as a short toast.
		Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(Call<EnvelopeObj<List<Country>>> call, Response<EnvelopeObj<List<Country>>> response) {
		// A response can arrive after the fragment has left its activity, when getActivity() would
		// be null. The isAdded check stops the update in that case.
		if (!isAdded()) {
			return;
		}
		if (response.isSuccessful()) {
			EnvelopeObj<List<Country>> obj = response.body();
			if (obj != null) {
				ArrayAdapter<Country> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adapter.addAll(obj.result);
				countriesView.setAdapter(adapter);
				// This selects position 177 in the order the server returned the list. Through the
				// spinner listener, that selection runs onCountrySelected, which shows or hides
				// the detail block.
				countriesView.setSelection(177);
			}
		}
		// Districts are requested even when the countries response failed or had no body. They are
		// not requested after a network failure, because that goes to onFailure instead.
		childLocatorService.getDistricts().enqueue(districtsCallback);
	}

	@Override
	public void onFailure(Call<EnvelopeObj<List<Country>>> call, Throwable t) {
		if (isAdded()) {
			Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the district spinner and appends the id-0 placeholder last, then selects
	 * adapter.getCount(). That is the position isEmptyItemSelected reads as no choice, so the user
	 * must pick a real district.
	 */
	private Callback<EnvelopeObj<List<District>>> districtsCallback = new Callback<EnvelopeObj<List<District>>>() {
		@Override
		public void onResponse(Call<EnvelopeObj<List<District>>> call, Response<EnvelopeObj<List<District>>> response) {
			if (!isAdded()) {
				return;
			}
			if (response.isSuccessful()) {
				EnvelopeObj<List<District>> obj = response.body();
				if (obj != null) {
					EmptyStateAdapter<District> adapter = new EmptyStateAdapter<>(getActivity());
					adapter.addAll(obj.result);
					District empty = new District();
					empty.id = 0L;
					empty.name = "(Seleccione distrito)";
					adapter.add(empty);
					districtsView.setAdapter(adapter);
					districtsView.setSelection(adapter.getCount());
				}
			}
		}

		@Override
		public void onFailure(Call<EnvelopeObj<List<District>>> call, Throwable t) {
			if (isAdded()) {
				Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Runs after a district is picked, and works like the district callback. Each success replaces
	 * the whole adapter and selects the trailing placeholder, so a previous municipality choice is
	 * lost.
	 */
	private Callback<EnvelopeObj<List<Municipality>>> municipalitiesCallback = new Callback<EnvelopeObj<List<Municipality>>>() {
		@Override
		public void onResponse(Call<EnvelopeObj<List<Municipality>>> call, Response<EnvelopeObj<List<Municipality>>> response) {
			if (!isAdded()) {
				return;
			}
			if (response.isSuccessful()) {
				EnvelopeObj<List<Municipality>> obj = response.body();
				if (obj != null) {
					EmptyStateAdapter<Municipality> adapter = new EmptyStateAdapter<>(getActivity());
					adapter.addAll(obj.result);
					Municipality empty = new Municipality();
					empty.name = "(Seleccione concelho)";
					empty.id = 0L;
					adapter.add(empty);
					municipalitiesView.setAdapter(adapter);
					municipalitiesView.setSelection(adapter.getCount());
				}
			}
		}

		@Override
		public void onFailure(Call<EnvelopeObj<List<Municipality>>> call, Throwable t) {
			if (isAdded()) {
				Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Runs after a municipality is picked, and works like the other two location callbacks. The
	 * locales spinner has no selection handler, so the chain ends here.
	 */
	private Callback<EnvelopeObj<List<Local>>> localesCallback = new Callback<EnvelopeObj<List<Local>>>() {
		@Override
		public void onResponse(Call<EnvelopeObj<List<Local>>> call, Response<EnvelopeObj<List<Local>>> response) {
			if (!isAdded()) {
				return;
			}
			if (response.isSuccessful()) {
				EnvelopeObj<List<Local>> obj = response.body();
				if (obj != null) {
					EmptyStateAdapter<Local> adapter = new EmptyStateAdapter<>(getActivity());
					adapter.addAll(obj.result);
					Local empty = new Local();
					empty.name = "(Seleccione freguesia)";
					empty.id = 0L;
					adapter.add(empty);
					localesView.setAdapter(adapter);
					localesView.setSelection(adapter.getCount());
				}
			}
		}

		@Override
		public void onFailure(Call<EnvelopeObj<List<Local>>> call, Throwable t) {
			if (isAdded()) {
				Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
