/*
 * One step of a stepper form that collects a person's identity, contact and address details and,
 * when verified, writes them as one Adult plus an end date into the hosting AdultLocatorActivity's
 * model. The address choice cascades. onViewCreated fetches districts, choosing a real district
 * fetches its municipalities, and choosing a real municipality fetches its locales. Each loaded
 * list gets a placeholder with id 0, which the selection handlers and verifyStep both treat as
 * nothing chosen. Dates are kept as yyyy-MM-dd text in the views and read back by fixed substring
 * offsets. Every network callback returns early once the fragment is no longer added.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.Adult;
import pt.gov.garlanix.mobile.android.data.api.model.District;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.model.Local;
import pt.gov.garlanix.mobile.android.data.api.model.Municipality;
import pt.gov.garlanix.mobile.android.data.api.services.AdultLocatorService;
import pt.gov.garlanix.mobile.android.ui.adapter.EmptyStateAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepAddressFragment extends Fragment implements Step {
    @BindView(R.id.name)
    EditText nameView;
    @BindView(R.id.address)
    EditText addressView;
    @BindView(R.id.email)
    EditText emailView;
    @BindView(R.id.identification_number)
    EditText idNumberView;
    @BindView(R.id.local)
    EditText localView;
    @BindView(R.id.postcode_three)
    EditText postCodeThreeView;
    @BindView(R.id.postcode_four)
    EditText postCodeFourView;
    @BindView(R.id.end_date)
    TextView endDate;
    @BindView(R.id.locales)
    Spinner localesView;
    @BindView(R.id.date_birth)
    TextView dateBirthView;
    @BindView(R.id.municipalities)
    Spinner municipalitiesView;
    @BindView(R.id.districts)
    Spinner districtsView;
    @BindView(R.id.land_phone)
    EditText landPhoneView;
    @BindView(R.id.mobile_phone)
    EditText mobilePhoneView;
    @BindView(R.id.gender)
    RadioGroup genderView;
    /**
     * Set in onCreate and used by onViewCreated and both selection handlers, so it must exist
     * before the view is created.
     */
    private AdultLocatorService adultLocatorService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adultLocatorService = MaiMobileApp.obtain(getActivity()).getAdultLocatorService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.adult_locator_address, container, false);
        // Fills every @BindView field, which onViewCreated and all handlers below read.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Starts the cascade; Retrofit's enqueue delivers the result to districtsCallback on the
        // main thread.
        adultLocatorService.getDistricts().enqueue(districtsCallback);
        // Pre-fills the end date so the view is never empty when verifyStep reads it.
        setMaxEndDate();
    }

    @OnClick(R.id.date_birth)
    public void onDateBirthClicked() {
        int year, month, day;
        String dateBirthText = dateBirthView.getText().toString();
        // The offsets assume the yyyy-MM-dd text written by onDateSet. For example, "1985-03-07"
        // gives year 1985, month index 2 (Calendar months start at 0) and day 7.
        if (!dateBirthText.isEmpty()) {
            year = Integer.parseInt(dateBirthText.substring(0, 4));
            month = Integer.parseInt(dateBirthText.substring(5, 7)) - 1;
            day = Integer.parseInt(dateBirthText.substring(8, 10));
        } else {
            // An empty view opens the picker on the first of January 1980; month 0 is January.
            year = 1980;
            month = 0;
            day = 1;
        }
        new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // month + 1 turns the picker's zero-based month back into a calendar month, and
                // Locale.UK keeps the digits ASCII so the substring parsing above still works.
                dateBirthView.setText(String.format(Locale.UK, "%d-%02d-%02d", year, month + 1, day));
            }
        }, year, month, day).show();
    }

    /**
     * The default is today plus two years, so a day of 15 in month index 5 becomes the text
     * (year+2)-06-15. This matches the upper bound that onEndDateClicked sets on the picker.
     */
    private void setMaxEndDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) + 2;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        endDate.setText(String.format(Locale.UK, "%d-%02d-%02d", year, month + 1, day));

    }

    @OnClick(R.id.end_date)
    public void onEndDateClicked() {
        // Today is only a fallback; a non-empty view overrides all three values below.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String endDateText = endDate.getText().toString();
        if (!endDateText.isEmpty()) {
            year = Integer.parseInt(endDateText.substring(0, 4));
            month = Integer.parseInt(endDateText.substring(5, 7)) - 1;
            day = Integer.parseInt(endDateText.substring(8, 10));
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                endDate.setText(String.format(Locale.UK, "%d-%02d-%02d", year, month + 1, day));
            }
        }, year, month, day);

        // Only the year is shifted, so the maximum is this exact moment two years ahead. No lower
        // bound is set.
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) + 2);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate(maxCalendar.getTimeInMillis());

        datePickerDialog.show();
    }

    /**
     * A successful response with a body replaces the district adapter. A non-2xx response or a
     * null body changes nothing and shows no message; only onFailure shows a toast.
     */
    private Callback<EnvelopeObj<List<District>>> districtsCallback = new Callback<EnvelopeObj<List<District>>>() {
        @Override
        public void onResponse(Call<EnvelopeObj<List<District>>> call, Response<EnvelopeObj<List<District>>> response) {
            // The call may finish after the fragment is detached, when getActivity() would no
            // longer give a usable context.
            if (!isAdded()) return;
            if (response.isSuccessful()) {
                EnvelopeObj<List<District>> envelope = response.body();
                if (envelope != null) {
                    EmptyStateAdapter<District> adapter = new EmptyStateAdapter<>(getActivity());
                    adapter.addAll(envelope.result);
                    // The placeholder with id 0 is added last. Both onDistrictSelected and
                    // isEmptyItemSelected rely on this entry.
                    District d = new District();
                    d.id = 0L;
                    d.name = "(Seleccione distrito)";
                    adapter.add(d);
                    districtsView.setAdapter(adapter);
                    // Selects position getCount(), which isEmptyItemSelected treats as the
                    // placeholder. If the selection listener fires for it, onDistrictSelected
                    // stops at its id 0 check.
                    districtsView.setSelection(adapter.getCount());
                }
            }
        }

        @Override
        public void onFailure(Call<EnvelopeObj<List<District>>> call, Throwable t) {
            if (!isAdded()) return;
            Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
        }
    };

    @OnItemSelected(R.id.districts)
    public void onDistrictSelected(int position) {
        District district = (District) districtsView.getItemAtPosition(position);

        // Choosing the placeholder sends no request, so the municipality and locale spinners keep
        // whatever they already hold.
        if(district.id == 0L) return;

        adultLocatorService.getMunicipalitiesByDistrict(district.id)
                .enqueue(municipalitiesCallback);
    }

    /**
     * Same pattern as districtsCallback. Each response replaces the municipality adapter and
     * selects its placeholder. The locale spinner keeps its previous adapter until a real
     * municipality is chosen.
     */
    private Callback<EnvelopeObj<List<Municipality>>> municipalitiesCallback = new Callback<EnvelopeObj<List<Municipality>>>() {
        @Override
        public void onResponse(Call<EnvelopeObj<List<Municipality>>> call, Response<EnvelopeObj<List<Municipality>>> response) {
            if (!isAdded()) return;
            if (response.isSuccessful()) {
                EnvelopeObj<List<Municipality>> envelope = response.body();
                if (envelope != null) {
                    EmptyStateAdapter<Municipality> adapter = new EmptyStateAdapter<>(getActivity());
                    adapter.addAll(envelope.result);
                    Municipality municipality = new Municipality();
                    municipality.name = "(Seleccione concelho)";
                    municipality.id = 0L;
                    adapter.add(municipality);
                    municipalitiesView.setAdapter(adapter);
                    municipalitiesView.setSelection(adapter.getCount());
                }
            }
        }

        @Override
        public void onFailure(Call<EnvelopeObj<List<Municipality>>> call, Throwable t) {
            if (!isAdded()) return;
            Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
        }
    };

    @OnItemSelected(R.id.municipalities)
    public void onMunicipalitySelected(int position) {
        Municipality municipality = (Municipality) municipalitiesView.getItemAtPosition(position);
        // An id of 0 marks the placeholder added in municipalitiesCallback, so no locale request
        // is made.
        if(municipality.id == 0) return;

        adultLocatorService.getLocalesByMunicipality(municipality.id)
                .enqueue(localesCallback);
    }

    /**
     * The locale spinner has no selection handler. Its choice is read only by verifyStep, which
     * takes the selected Local's id.
     */
    private Callback<EnvelopeObj<List<Local>>> localesCallback = new Callback<EnvelopeObj<List<Local>>>() {
        @Override
        public void onResponse(Call<EnvelopeObj<List<Local>>> call, Response<EnvelopeObj<List<Local>>> response) {
            if (!isAdded()) return;
            if (response.isSuccessful()) {
                EnvelopeObj<List<Local>> envelope = response.body();
                if (envelope != null) {
                    EmptyStateAdapter<Local> adapter = new EmptyStateAdapter<>(getActivity());
                    adapter.addAll(envelope.result);
                    Local local = new Local();
                    local.name = "(Seleccione freguesia)";
                    local.id = 0L;
                    adapter.add(local);
                    localesView.setAdapter(adapter);
                    localesView.setSelection(adapter.getCount());
                }
            }
        }

        @Override
        public void onFailure(Call<EnvelopeObj<List<Local>>> call, Throwable t) {
            if (!isAdded()) return;
            Toast.makeText(getActivity(), "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Checks the fields in a fixed order and returns the first failure, so the user sees one
     * message at a time. Only after every check passes does it build the Adult and write to the
     * activity's model, so a failed check leaves the model untouched. A null result lets the
     * stepper move on.
     */
    @Override
    @Nullable
    public VerificationError verifyStep() {

        if (focusEmptyView(nameView)) {
            return new VerificationError("Campo nome é obrigatório");
        }
        // The date and gender views are not focused on failure, unlike the EditText fields checked
        // through focusEmptyView.
        if (dateBirthView.getText().length() == 0) {
            return new VerificationError("Data de nascimento é obrigatória");
        }
        if (genderView.getCheckedRadioButtonId() == -1) {
            return new VerificationError("Campo sexo é obrigatório");
        }
        // Either phone is enough. The check fails only when both fields are empty.
        if (landPhoneView.getEditableText().toString().isEmpty() && mobilePhoneView.getEditableText().toString().isEmpty()) {
           return new VerificationError("Pelo menos um contacto telefónico é obrigatório");
        }
        if (focusEmptyView(emailView)) {
            return new VerificationError("Campo email é obrigatório");
        }
        if (focusEmptyView(idNumberView)) {
            return new VerificationError("Campo CC/BI é obrigatório");
        }
        // These checks also fail while a list has not loaded, because the spinner then has no
        // adapter.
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
        if (focusEmptyView(addressView)) {
            return new VerificationError("Campo morada é obrigatório");
        }

        // Reached only when every check above has passed.
        Adult adult = new Adult();
        adult.name = nameView.getText().toString();
        adult.address = addressView.getText().toString();
        adult.idNumber = idNumberView.getText().toString();
        adult.email = emailView.getText().toString();
        adult.name = nameView.getText().toString();
        adult.dateBirth = dateBirthView.getText().toString();

        // The check earlier guarantees a checked id other than -1, so the lookup finds a button.
        // The stored gender is that button's visible label.
        adult.gender = ((RadioButton) genderView.findViewById(genderView.getCheckedRadioButtonId())).getText().toString();
        // An empty phone field is not copied, so that Adult field keeps its default value.
        if(!landPhoneView.getEditableText().toString().isEmpty()) {
            adult.phoneNumber = landPhoneView.getText().toString();
        }
        if(!mobilePhoneView.getEditableText().toString().isEmpty()) {
            adult.mobileNumber= mobilePhoneView.getText().toString();
        }

        // The placeholder and a missing adapter were both ruled out above, so this is a real
        // Local. The chosen district and municipality are not stored on the Adult, only the locale
        // id.
        Local local = (Local) localesView.getItemAtPosition(localesView.getSelectedItemPosition());
        adult.localId = local.id;
        adult.local = localView.getText().toString();

        adult.cp4 = postCodeFourView.getText().toString();
        adult.cp3 = postCodeThreeView.getText().toString();

        ((AdultLocatorActivity)getActivity()).getAdultLocatorModel().adults = Arrays.asList(adult);
        ((AdultLocatorActivity)getActivity()).getAdultLocatorModel().endDate = endDate.getText().toString().replace("-", "");

        // The preceding lines store the Adult as a one-element list and the end date with its
        // dashes removed (yyyy-MM-dd becomes yyyyMMdd).
        return null;
    }

    // The placeholder entry sits at the adapter's count position; selecting it means nothing was chosen.
    private static boolean isEmptyItemSelected(Spinner spinner) {
        int selectedIndex = spinner.getSelectedItemPosition();
        // A list that has not loaded leaves the spinner without an adapter: nothing chosen.
        if (spinner.getAdapter() == null) {
            return true;
        }
        int numberOfItems = spinner.getAdapter().getCount();
        return selectedIndex == numberOfItems;
    }

    /**
     * Returns true for empty text and moves focus to that view, so the user lands on the first
     * missing field. Every caller passes an EditText, so getEditableText() has a value to read.
     */
    private static boolean focusEmptyView(TextView view) {
        boolean isEmpty = view.getEditableText().toString().isEmpty();
        if (isEmpty) {
            view.requestFocus();
        }
        return isEmpty;
    }

    @Override
    public void onSelected() {
    }

    /**
     * The stepper calls this when verifyStep returns an error; the message is shown as a short
     * toast.
     */
    @Override
    public void onError(@NonNull VerificationError error) {
        Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }
}
