/*
 * Collects an institution's name, address, land phone, email and identification number as one step
 * of a stepper, and on verification copies them into the care-taker part of the request model held
 * by the hosting activity. verifyStep checks the fields in a fixed order, focusing and reporting
 * the first empty one, then parses the identification number before anything is written, so the
 * model changes only when every check passes. Views are bound in onCreateView, which must run
 * before verifyStep; onError shows the returned message as a short toast.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.AdultLocatorRequest;

/**
 * A simple {@link Fragment} subclass.
 */
public class StepInstitutionFragment extends Fragment implements Step {

    @BindView(R.id.name)
    EditText nameView;

    @BindView(R.id.address)
    EditText addressView;

    @BindView(R.id.land_phone)
    EditText landPhoneView;

    @BindView(R.id.email)
    EditText emailView;

    @BindView(R.id.identification_number)
    EditText idNumberView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment's container attaches the returned view
    	// itself; ButterKnife then fills the five fields from this view.
    	View v = inflater.inflate(R.layout.adult_locator_institution, container, false);
    	ButterKnife.bind(this, v);
    	return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
    	// The first empty field wins: it gets focus and only its message is returned, so the user
    	// fixes one field per attempt.
    	if (focusEmptyView(nameView)) {
    		return new VerificationError("Campo nome \u00e9 obrigat\u00f3rio");
    	}

    	if (focusEmptyView(addressView)) {
    		return new VerificationError("Campo morada \u00e9 obrigat\u00f3rio");
    	}

    	if (focusEmptyView(landPhoneView)) {
    		return new VerificationError("Campo telefone \u00e9 obrigat\u00f3rio");
    	}

    	if (focusEmptyView(emailView)) {
    		return new VerificationError("Campo email \u00e9 obrigat\u00f3rio");
    	}

    	if (focusEmptyView(idNumberView)) {
    		return new VerificationError("Campo CC/BI \u00e9 obrigat\u00f3rio");
    	}

        // Only emptiness was checked, so a non-numeric value or one beyond the long range is
        // reported here, before the model is written.
        long instIdNumber;
        try {
            instIdNumber = Long.parseLong(idNumberView.getText().toString());
        } catch (NumberFormatException e) {
            idNumberView.requestFocus();
            return new VerificationError("Campo CC/BI inv\u00e1lido");
        }

        // The hosting activity must be an AdultLocatorActivity, or this cast throws
        // ClassCastException.
        AdultLocatorRequest.CareTaker careTaker = ((AdultLocatorActivity) getActivity()).getAdultLocatorModel().careTaker;
        careTaker.instName = nameView.getText().toString();
        careTaker.instAddress = addressView.getText().toString();
        careTaker.instPhoneNumber = landPhoneView.getText().toString();
        careTaker.instIdNumber = instIdNumber;
        careTaker.instEmail = emailView.getText().toString();
	    return null;
    }

	private static boolean isEmptyItemSelected(Spinner spinner) {
		return spinner.getSelectedItemPosition() == spinner.getAdapter().getCount();
	}

	/**
	 * Returns true and moves focus to the field when its text has zero length; text made only of
	 * spaces counts as filled, so a field holding a single space passes.
	 */
	private static boolean focusEmptyView(EditText editText) {
		final boolean empty = editText.getEditableText().toString().isEmpty();
		if (empty) {
			editText.requestFocus();
		}

		return empty;
	}

	@Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    	Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }
}
