/*
 * Abstract base for stepper-library steps that shows a failed verification's message as a short
 * toast and leaves onSelected empty for subclasses.
 */
package pt.gov.garlanix.mobile.android.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

public abstract class BaseStepFragment extends Fragment implements Step {

    @Override
    public void onSelected() {
        //Implement this in your Step
    }

    @Override
    public void onError(@NonNull VerificationError error) {
        Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }
}
