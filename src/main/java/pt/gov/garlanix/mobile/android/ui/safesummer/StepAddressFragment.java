/*
 * Collects the sender's name, phones, email, address and map coordinates for one step of a stepper
 * form. Once every required field passes, verifyStep writes them into the model held by the
 * hosting SafeSummerActivity. District, municipality and locale choices load in a chain: the
 * districts request starts when the view is created, picking a district requests its
 * municipalities, and picking a municipality requests its locales. Each answer replaces that
 * spinner's adapter with the server list plus a trailing placeholder whose id is 0. Coordinates
 * come back from MapPinPointActivity through onActivityResult, matched by REQUEST_MAP.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.google.android.gms.maps.model.LatLng;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.List;
import java.util.Locale;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.District;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.model.Local;
import pt.gov.garlanix.mobile.android.data.api.model.Municipality;
import pt.gov.garlanix.mobile.android.data.api.services.SafeSummerService;
import pt.gov.garlanix.mobile.android.ui.BaseStepFragment;
import pt.gov.garlanix.mobile.android.ui.adapter.EmptyStateAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepAddressFragment extends BaseStepFragment implements Step {

    /**
     * Request code for the map pin activity; onActivityResult accepts a result only when it comes
     * back with this value and RESULT_OK.
     */
    private static final int REQUEST_MAP = 2;

    /**
     * Filled by ButterKnife.bind in onCreateView, so these fields are null before that call and
     * again after the binding is unbound.
     */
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
    @BindView(R.id.coordinates)
    TextView coordinatesView;
    @BindView(R.id.extra_info)
    EditText extraInfoView;
    
    /**
     * Set in onCreate from the application object; every request here goes through it, so it must
     * exist before onViewCreated enqueues the districts call.
     */
    private SafeSummerService safeSummerService;

    /**
     * A failure is told to the user, and the spinner keeps its previous adapter or none; with none,
     * verification reports the field as required.
     */
    private Callback<EnvelopeObj<List<District>>> districtsCallback = new Callback<EnvelopeObj<List<District>>>() {

        @Override
        public void onResponse(Call<EnvelopeObj<List<District>>> call, Response<EnvelopeObj<List<District>>> response) {
            // The answer can arrive after the fragment has left its activity; without this return
            // getActivity() would be null when the adapter is built.
            if (!isAdded()) return;
            // An unsuccessful status or a null body leaves the spinner unchanged and shows the
            // user nothing.
            if( response.isSuccessful() ) {
                EnvelopeObj<List<District>> obj = response.body();
                if( obj != null ) {
                    EmptyStateAdapter adapter = new EmptyStateAdapter(getActivity());
                    adapter.addAll(obj.result);

                    District emptyDistrict = new District();
                    emptyDistrict.id = 0L;
                    emptyDistrict.name = "(Seleccione distrito)";

                    // The placeholder goes in after the server list; the code then selects index
                    // getCount(), the same position isEmptyItemSelected treats as nothing chosen,
                    // so it relies on getCount() being the placeholder's index.
                    adapter.add(emptyDistrict);
                    districtsView.setAdapter(adapter);
                    // If this selection reaches onDistrictSelected, the id 0 test stops it, so no
                    // municipalities request goes out until the user picks a real district.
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

    /**
     * Same handling as the districts callback: the new adapter replaces any earlier municipality
     * list and selects its placeholder, so a previous municipality stops counting as chosen.
     */
    private Callback<EnvelopeObj<List<Municipality>>> municipalitiesCallback = new Callback<EnvelopeObj<List<Municipality>>>() {

        @Override
        public void onResponse(Call<EnvelopeObj<List<Municipality>>> call, Response<EnvelopeObj<List<Municipality>>> response) {
            if (!isAdded()) return;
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

    /**
     * Fills the locales spinner; verifyStep rejects the placeholder position before it reads the
     * selected Local's id.
     */
    private Callback<EnvelopeObj<List<Local>>> localesCallback = new Callback<EnvelopeObj<List<Local>>>() {

        @Override
        public void onResponse(Call<EnvelopeObj<List<Local>>> call, Response<EnvelopeObj<List<Local>>> response) {
            if (!isAdded()) return;
            if( response.isSuccessful() ) {
                EnvelopeObj<List<Local>> obj = response.body();
                if( obj != null ) {
                    EmptyStateAdapter adapter = new EmptyStateAdapter(getActivity());
                    adapter.addAll(obj.result);
                    Local emptyLocal = new Local();
                    emptyLocal.name = "(Seleccione freguesia)";
                    emptyLocal.id = 0L;
                    adapter.add(emptyLocal);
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        safeSummerService = MaiMobileApp.obtain(getActivity()).getSafeSummerService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.safe_summer_address, container, false);
        // Binds the annotated fields and listeners to this layout; the binding throws if a bound
        // id is missing from it.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Districts load once per view creation; municipalities and locales are requested only
        // after the user's choices.
        safeSummerService.getDistricts().enqueue(districtsCallback);
    }

    @OnItemSelected(R.id.districts)
    public void onDistrictSelected(int position) {
        // Also reached for placeholder selections after an adapter swap; the placeholder's id 0
        // ends the call before any request.
        District district = (District) districtsView.getItemAtPosition(position);
        if( district.id == 0 ) return;
        // fetch municipality choices
        safeSummerService.getMunicipalitiesByDistrict(district.id).enqueue(municipalitiesCallback);
    }

    @OnItemSelected(R.id.municipalities)
    public void onMunicipalitySelected(int position) {
        // Same placeholder test as for districts, so a freshly loaded municipality list requests
        // no locales.
        Municipality municipality = (Municipality) municipalitiesView.getItemAtPosition(position);
        if( municipality.id == 0 ) return;
        // fetch locales choices
        safeSummerService.getLocalesByMunicipality(municipality.id).enqueue(localesCallback);
    }

    @OnClick(R.id.coordinates)
    public void onCoordinatesViewClick(){
        // The result returns to onActivityResult under REQUEST_MAP; a cancelled pick leaves the
        // coordinates text as it was.
        startActivityForResult(new Intent(getActivity(), MapPinPointActivity.class), REQUEST_MAP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MAP && resultCode == Activity.RESULT_OK) {
            // Only reached on RESULT_OK; point is used without a null test, so the code assumes
            // the extra is present then.
            LatLng point = data.getParcelableExtra(MapPinPointActivity.RESULT_COORDINATES);
            // Locale.UK keeps a point as decimal separator whatever the device locale, so the comma
            // only separates the two values, e.g. "38.722252, -9.139337".
            coordinatesView.setText(String.format(Locale.UK, "%f, %f", point.latitude, point.longitude));
        }
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // Checks run in this order and the first failure wins: with name and email both empty,
        // only the name message is returned and the name field gets focus.
        if( focusEmptyView(nameView) ) return new VerificationError("Campo nome é obrigatório");
        // Either phone is enough; this pair is tested without moving focus to a field.
        if( landPhoneView.getEditableText().toString().isEmpty()
                && mobilePhoneView.getEditableText().toString().isEmpty()) {
            return new VerificationError("Pelo menos um contacto telefónico é obrigatório");
        }
        if( focusEmptyView(emailView) ) return new VerificationError("Campo email é obrigatório");
        // A spinner whose list never loaded has no adapter and counts as empty, so a failed
        // districts request blocks the step.
        if( isEmptyItemSelected(districtsView) ) return new VerificationError("Campo distrito é obrigatório");
        if( isEmptyItemSelected(municipalitiesView) ) return new VerificationError("Campo concelho é obrigatório");
        if( isEmptyItemSelected(localesView) ) return new VerificationError("Campo freguesia é obrigatório");
        if( focusEmptyView(postCodeFourView) ) return new VerificationError("Campo CP4 é obrigatório");
        if( focusEmptyView(postCodeThreeView) ) return new VerificationError("Campo CP3 é obrigatório");
        if( focusEmptyView(localView) ) return new VerificationError("Campo localidade é obrigatória");
        // coordinatesView is a plain TextView filled only from the map result, so this test passes
        // only after a pin was chosen.
        if( focusEmptyView(coordinatesView) ) return new VerificationError("Campo coordenadas é obrigatório");
        if( focusEmptyView(addressView) ) return new VerificationError("Campo morada é obrigatório");

        // Built only after every check passes, so each required value copied below is non-empty
        // text.
        SafeSummerModel.Sender sender = new SafeSummerModel.Sender();

        sender.name = nameView.getText().toString();
        sender.address = addressView.getText().toString();
        sender.email = emailView.getText().toString();

        // The locales check above has already ruled out the placeholder and a missing adapter, so
        // this item is a real Local from the server list.
        Local local = (Local) localesView.getItemAtPosition(localesView.getSelectedItemPosition());
        sender.localId = local.id;
        sender.local = localView.getText().toString();

        sender.cp4 = postCodeFourView.getText().toString();
        sender.cp3 = postCodeThreeView.getText().toString();

        sender.coordinates = coordinatesView.getText().toString();
        sender.extraInfo = extraInfoView.getText().toString();

        // Each phone is copied only when filled, so an empty one leaves that Sender field at its
        // initial value.
        if( !landPhoneView.getEditableText().toString().isEmpty() ) {
            sender.phoneNumber = landPhoneView.getText().toString();
        }

        if( !mobilePhoneView.getEditableText().toString().isEmpty() ) {
            sender.mobileNumber = mobilePhoneView.getText().toString();
        }

        // The host must be a SafeSummerActivity or this cast throws; the new Sender replaces any
        // one stored on an earlier pass.
        SafeSummerModel model = ((SafeSummerActivity)getActivity()).getSafeSummerModel();
        model.sender = sender;

        // Null tells the stepper the step is valid.
        return null;
    }

    /**
     * Nothing chosen means no adapter at all, or a selected position equal to getCount(), the
     * index each callback here selects for its placeholder.
     */
    private static boolean isEmptyItemSelected(Spinner spinner) {
        int position = spinner.getSelectedItemPosition();
        SpinnerAdapter adapter = spinner.getAdapter();
        if( adapter == null ) {
            return true;
        }

        return position == adapter.getCount();
    }

    private static boolean focusEmptyView(TextView view) {
        boolean isEmpty;
        // getEditableText() is null for a TextView whose text is not editable, such as
        // coordinatesView, so that case falls back to getText().
        Editable editable = view.getEditableText();
        if( editable != null ) {
            isEmpty = editable.toString().isEmpty();
        } else {
            isEmpty = view.getText().toString().isEmpty();
        }

        // Text of only spaces counts as filled; on an empty field focus moves there, so the user
        // lands on the field named in the error.
        if( isEmpty ) {
            view.requestFocus();
        }

        return isEmpty;
    }
}
