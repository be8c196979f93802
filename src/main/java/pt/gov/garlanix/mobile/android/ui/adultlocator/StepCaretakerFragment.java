/*
 * Collects the caretaker's name, phones, email, ID number and address as a stepper step.
 * verifyStep checks the fields in a fixed order and stops at the first failure; when the failing
 * field is a single empty input, it moves focus to it. Once every check passes, it builds an
 * AdultLocatorRequest.CareTaker and stores it on the model of the hosting AdultLocatorActivity.
 * Nothing is written to the model while any check fails.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.AdultLocatorRequest;

/**
 * Collect caretaker data
 */
public class StepCaretakerFragment extends Fragment implements Step {

    @BindView(R.id.name)
    EditText nameView;

    @BindView(R.id.land_phone)
    EditText landPhoneView;

    @BindView(R.id.mobile_phone)
    EditText mobilePhoneView;

    @BindView(R.id.email)
    EditText emailView;

    @BindView(R.id.identification_number)
    EditText idNumberView;

    @BindView(R.id.address)
    EditText addressView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adult_locator_caretaker, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        if (focusEmptyView(nameView)) {
            return new VerificationError("Campo nome é obrigatório");
        } else if (landPhoneView.getEditableText().toString().isEmpty() && mobilePhoneView.getEditableText().toString().isEmpty()) {
            return new VerificationError("Pelo menos um contacto telefónico é obrigatório");
        } else if (focusEmptyView(emailView)) {
            return new VerificationError("Campo email é obrigatório");
        } else if (focusEmptyView(idNumberView)) {
            return new VerificationError("Campo CC/BI é obrigatório");
        } else if (focusEmptyView(addressView)) {
            return new VerificationError("Campo Morada é obrigatório");
        }

        AdultLocatorRequest.CareTaker careTaker = new AdultLocatorRequest.CareTaker();
        careTaker.name = nameView.getText().toString();
        // Only emptiness is checked above, so text that is not a decimal long is reported here.
        try {
            careTaker.idNumber = Long.parseLong(idNumberView.getText().toString());
        } catch (NumberFormatException e) {
            idNumberView.requestFocus();
            return new VerificationError("Campo CC/BI inválido");
        }
        careTaker.email = emailView.getText().toString();
        careTaker.address = addressView.getText().toString();
        // Each phone is set only when its field is filled, so an empty field leaves the
        // CareTaker's default value.
        if (!landPhoneView.getEditableText().toString().isEmpty()) {
            careTaker.phoneNumber = landPhoneView.getText().toString();
        }
        if (!mobilePhoneView.getEditableText().toString().isEmpty()) {
            careTaker.mobileNumber = mobilePhoneView.getText().toString();
        }

        // Each successful call replaces the model's caretaker with a new object built from the
        // current text.
        AdultLocatorActivity activity = (AdultLocatorActivity) getActivity();
        activity.getAdultLocatorModel().careTaker = careTaker;

        return null;
    }


    /**
     * Returns whether the field is empty and, if it is, gives it focus so the user lands on the
     * missing field; text made only of spaces counts as filled.
     */
    private static boolean focusEmptyView(EditText view) {
        boolean isEmpty = view.getEditableText().toString().isEmpty();
        if (isEmpty) {
            view.requestFocus();
        }
        return isEmpty;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {
        Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }
}
