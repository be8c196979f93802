/*
 * Collects a caretaker's name, phones, email and id number as one stepper step with no address or
 * location inputs. Once every check passes, it stores them as a new CareTaker on the hosting
 * ChildLocatorActivity's model. The checks run in a fixed order and stop at the first failure. The
 * stepper then passes the returned error to onError, which shows it as a toast.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.child_locator_caretaker, parent, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // Only zero-length text counts as empty, so whitespace passes. The first failing check
        // decides which message appears and which field gets focus.
        if (focusEmptyView(nameView)) {
            return new VerificationError("Campo nome é obrigatório");
        }

        // One phone is enough; with both empty, no field receives focus.
        if (landPhoneView.getEditableText().toString().isEmpty() && mobilePhoneView.getEditableText().toString().isEmpty()) {
            return new VerificationError("Pelo menos um contacto telefónico é obrigatório");
        }
        if (focusEmptyView(emailView)) {
            return new VerificationError("Campo email é obrigatório");
        }
        if (focusEmptyView(idNumberView)) {
            return new VerificationError("Campo CC/BI é obrigatório");
        }
        // The CareTaker is put on the model only after parsing succeeds, so an invalid id number
        // leaves the model's previous CareTaker unchanged.
        ChildLocatorModel.CareTaker careTaker = new ChildLocatorModel.CareTaker();

        careTaker.name = nameView.getText().toString();
        // Non-numeric or out-of-range input is refused like an empty field.
        try {
            // Leading zeros are lost in the conversion: "007" becomes 7.
            careTaker.idNumber = Long.parseLong(idNumberView.getText().toString());
        } catch (NumberFormatException e) {
            idNumberView.requestFocus();
            return new VerificationError("Campo CC/BI inválido");
        }
        careTaker.email = emailView.getText().toString();


        // A phone field left empty is not assigned, so it keeps the default value of a new
        // CareTaker.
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

    private static boolean focusEmptyView(EditText editText) {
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
        Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

}
