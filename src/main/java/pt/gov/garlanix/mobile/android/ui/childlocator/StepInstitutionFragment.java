/*
 * Collects an institution's details for the child-locator form and stores them in the host
 * activity's model when the step is verified. Location choices load as a chain of network calls:
 * view creation requests countries, the countries response requests districts, choosing a district
 * requests its municipalities, and choosing a municipality requests its locales. Each response
 * fills its own spinner. The district, municipality and locale lists end in a placeholder with id
 * 0, which is selected first and counts as no choice. verifyStep checks required fields in a fixed
 * order, focuses the first empty text field, and writes a new Institution only on success.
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
import pt.gov.garlanix.mobile.android.data.api.model.Municipality;
import pt.gov.garlanix.mobile.android.data.api.services.ChildLocatorService;
import pt.gov.garlanix.mobile.android.ui.adapter.EmptyStateAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepInstitutionFragment extends Fragment implements Step, Callback<EnvelopeObj<List<Country>>> {

	@BindView(R.id.name) EditText nameView;
	@BindView(R.id.address) EditText addressView;
	@BindView(R.id.land_phone) EditText landPhoneView;
	@BindView(R.id.email) EditText emailView;
	@BindView(R.id.identification_number) EditText idNumberView;
	@BindView(R.id.countries) Spinner countriesView;
  /**
   * Shown only while the selected country has id 178, and only then are the district,
   * municipality, locale, postcode and locality inputs checked and saved.
   */
  @BindView(R.id.country_detail) View locationDetailsView;
  @BindView(R.id.districts) Spinner districtsView;
  @BindView(R.id.municipalities) Spinner municipalitiesView;
  @BindView(R.id.locales) Spinner localesView;

  @BindView(R.id.local) EditText localView;
	@BindView(R.id.postcode_four) EditText postCodeFourView;
	@BindView(R.id.postcode_three) EditText postCodeThreeView;

	/**
	 * Obtained in onCreate, before the view exists, because onViewCreated uses it for the first
	 * request.
	 */
	private ChildLocatorService childLocatorService;

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		childLocatorService = MaiMobileApp.obtain(getActivity()).getChildLocatorService();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.child_locator_institution, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

  @OnItemSelected(R.id.countries)
  public void onCountrySelected(int pos) {
    Country country = (Country) countriesView.getItemAtPosition(pos);
    // Id 178 is the only case that shows the detail inputs; verifyStep and the Institution it
    // builds use the same test.
    if (country.id == 178L) {
      locationDetailsView.setVisibility(View.VISIBLE);
    } else {
      locationDetailsView.setVisibility(View.GONE);
    }
  }

  @OnItemSelected(R.id.districts)
  public void onDistrictSelected(int pos) {
    District district = (District) districtsView.getItemAtPosition(pos);
    // The placeholder has id 0, so selecting it, which the callbacks do right after filling the
    // list, sends no request.
    if (district.id == 0) {
      return;
    }
    // Each new district fetches its municipalities. The response replaces the municipality
    // spinner's adapter and selects its placeholder.
    childLocatorService.getMunicipalitiesByDistrict(district.id).enqueue(municipalitiesCallback);
  }

  @OnItemSelected(R.id.municipalities)
  public void onMunicipalitySelected(int pos) {
    Municipality municipality = (Municipality) municipalitiesView.getItemAtPosition(pos);
    if (municipality.id == 0) {
      return;
    }
    childLocatorService.getLocalesByMunicipality(municipality.id).enqueue(localesCallback);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    childLocatorService.getCountries().enqueue(this);
  }

  @Override public void onResponse(Call<EnvelopeObj<List<Country>>> call,
  Response<EnvelopeObj<List<Country>>> response) {
    // Responses can arrive after the fragment is detached; returning here avoids touching a
    // missing activity or views.
    if (!isAdded()) {
      return;
    }
    if (response.isSuccessful()) {
      EnvelopeObj<List<Country>> body = response.body();
      if (body != null) {
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(body.result);
        countriesView.setAdapter(adapter);
        // The list opens on the item at index 177, and onCountrySelected then shows or hides the
        // detail inputs from that item's id.
        countriesView.setSelection(177);
      }
    }
    // Districts are requested after any response to the countries call, successful or not.
    childLocatorService.getDistricts().enqueue(districtsCallback);
  }

  @Override public void onFailure(Call<EnvelopeObj<List<Country>>> call, Throwable t) {
    if (isAdded()) {
      Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
    }
  }

  @Override public void onSelected() { }

  @Nullable
	@Override public VerificationError verifyStep() {
	  if (focusEmptyView(nameView)) {
      return new VerificationError("Campo nome é obrigatório");
	  }

    // The country is read from the spinner's current position. For id 178 the detail checks run in
    // the order district, municipality, locale, CP4, CP3, locality.
    Country country = (Country) countriesView.getItemAtPosition(countriesView.getSelectedItemPosition());
    // No country is selected when the list failed to load or came back empty.
    if (country == null) {
      return new VerificationError("Campo país é obrigatório");
    }
    if (country.id == 178L) {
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

    // These fields are required for every country and are checked after the detail fields. With
    // country 178, no district chosen and an empty address, the district error is the one
    // reported.
    if (focusEmptyView(addressView)) {
      return new VerificationError("Campo morada é obrigatório");
    }
    if (focusEmptyView(landPhoneView)) {
      return new VerificationError("Campo telefone é obrigatório");
    }
    if (focusEmptyView(emailView)) {
      return new VerificationError("Campo email é obrigatório");
    }
    if (focusEmptyView(idNumberView)) {
      return new VerificationError("Campo CC/BI é obrigatório");
    }

    // A fresh Institution replaces any earlier one on the model, so a repeated verify saves only
    // the current inputs. The id-178 fields stay unset for other countries.
    ChildLocatorModel.Institution institution = new ChildLocatorModel.Institution();
    institution.name = nameView.getText().toString();
    institution.address = addressView.getText().toString();
    // The CC/BI text is parsed as a long; anything but a whole number within long range is refused.
    try {
      institution.idNumber = Long.parseLong(idNumberView.getText().toString());
    } catch (NumberFormatException e) {
      idNumberView.requestFocus();
      return new VerificationError("Campo CC/BI inválido");
    }
    institution.email = emailView.getText().toString();
    institution.phoneNumber = landPhoneView.getText().toString();
    institution.countryId = country.id;
    if (country.id == 178L) {
      // localId comes from the Local selected in the locale spinner; isEmptyItemSelected has
      // already ruled out the placeholder.
      institution.localId = ((pt.gov.garlanix.mobile.android.data.api.model.Local) localesView.getItemAtPosition(localesView.getSelectedItemPosition())).id;
      institution.local = localView.getText().toString();
      institution.cp4 = postCodeFourView.getText().toString();
      institution.cp3 = postCodeThreeView.getText().toString();
    }

    ((ChildLocatorActivity) getActivity()).getChildLocatorModel().institution = institution;

    return null;
	}

  private static boolean isEmptyItemSelected(Spinner spinner) {
    // The callbacks select position adapter.getCount() right after appending the placeholder, so a
    // selection at that position is treated as no choice, as is a spinner whose list never loaded.
    return spinner.getAdapter() == null || spinner.getSelectedItemPosition() == spinner.getAdapter().getCount();
  }

  /**
   * Reports whether the field's text is empty and, if so, moves focus to it so the returned error
   * points at that field. Whitespace counts as filled.
   */
  private static boolean focusEmptyView(EditText view) {
    boolean isEmpty = view.getEditableText().toString().isEmpty();
    if (isEmpty) {
      view.requestFocus();
    }
    return isEmpty;
  }

  @Override public void onError(@NonNull VerificationError error) {
    Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
  }

  /**
   * Each list callback adds the server's items, appends a placeholder with id 0 and a prompt name,
   * then selects it so the user starts from no choice. A failure or a null body leaves the spinner
   * as it was; a failure is shown in a toast.
   */
  private Callback<EnvelopeObj<List<District>>> districtsCallback = new Callback<EnvelopeObj<List<District>>>() {
    @Override
    public void onResponse(Call<EnvelopeObj<List<District>>> call,
    Response<EnvelopeObj<List<District>>> response) {
      if (!isAdded()) {
        return;
      }
      if (response.isSuccessful()) {
        EnvelopeObj<List<District>> body = response.body();
        if (body != null) {
          EmptyStateAdapter<District> adapter = new EmptyStateAdapter<>(getActivity());
          adapter.addAll(body.result);
          District district = new District();
          district.id = 0L;
          district.name = "(Seleccione distrito)";
          adapter.add(district);
          districtsView.setAdapter(adapter);
          districtsView.setSelection(adapter.getCount());
        }
      }
    }

    @Override public void onFailure(Call<EnvelopeObj<List<District>>> call, Throwable t) {
      if (isAdded()) {
        Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * Selecting this list's placeholder reaches onMunicipalitySelected, which stops at id 0; a real
   * choice then loads locales.
   */
  private Callback<EnvelopeObj<List<Municipality>>> municipalitiesCallback = new Callback<EnvelopeObj<List<Municipality>>>() {
    @Override
    public void onResponse(Call<EnvelopeObj<List<Municipality>>> call,
    Response<EnvelopeObj<List<Municipality>>> response) {
      if (!isAdded()) {
        return;
      }
      if (response.isSuccessful()) {
        EnvelopeObj<List<Municipality>> body = response.body();
        if (body != null) {
          EmptyStateAdapter<Municipality> adapter = new EmptyStateAdapter<>(getActivity());
          adapter.addAll(body.result);
          Municipality municipality = new Municipality();
          municipality.name = "(Seleccione concelho)";
          municipality.id = 0L;
          adapter.add(municipality);
          municipalitiesView.setAdapter(adapter);
          municipalitiesView.setSelection(adapter.getCount());
        }
      }
    }

    @Override public void onFailure(Call<EnvelopeObj<List<Municipality>>> call, Throwable t) {
      if (isAdded()) {
        Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * Filling the locale list ends the chain, because selecting a locale sends no further request.
   */
  private Callback<EnvelopeObj<List<pt.gov.garlanix.mobile.android.data.api.model.Local>>> localesCallback = new Callback<EnvelopeObj<List<pt.gov.garlanix.mobile.android.data.api.model.Local>>>() {
    @Override
    public void onResponse(Call<EnvelopeObj<List<pt.gov.garlanix.mobile.android.data.api.model.Local>>> call,
    Response<EnvelopeObj<List<pt.gov.garlanix.mobile.android.data.api.model.Local>>> response) {
      if (!isAdded()) {
        return;
      }
      if (response.isSuccessful()) {
        EnvelopeObj<List<pt.gov.garlanix.mobile.android.data.api.model.Local>> body = response.body();
        if (body != null) {
          EmptyStateAdapter<pt.gov.garlanix.mobile.android.data.api.model.Local> adapter = new EmptyStateAdapter<>(getActivity());
          adapter.addAll(body.result);
          pt.gov.garlanix.mobile.android.data.api.model.Local locale = new pt.gov.garlanix.mobile.android.data.api.model.Local();
          locale.name = "(Seleccione freguesia)";
          locale.id = 0L;
          adapter.add(locale);
          localesView.setAdapter(adapter);
          localesView.setSelection(adapter.getCount());
        }
      }
    }

    @Override public void onFailure(Call<EnvelopeObj<List<pt.gov.garlanix.mobile.android.data.api.model.Local>>> call, Throwable t) {
      if (isAdded()) {
        Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
      }
    }
  };

}
