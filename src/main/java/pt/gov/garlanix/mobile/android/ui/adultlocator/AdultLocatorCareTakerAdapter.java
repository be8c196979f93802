/*
 * Step adapter for the caretaker flow, with three steps in a fixed order: caretaker details, then
 * the adults, then the police station. getCount must agree with the cases in createStep, and
 * AdultLocatorActivity submits when the user completes index 2, the last step.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

/**
 * A simple adapter implementation for Step views.
 *
 * @see AbstractFragmentStepAdapter
 */
public class AdultLocatorCareTakerAdapter extends AbstractFragmentStepAdapter {

    AdultLocatorCareTakerAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {

        switch (position) {
            case 0:
                return new StepCaretakerFragment();

            case 1:
                return new StepAdultsFragment();

            case 2:
                return new StepPoliceStationFragment();
            default:
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
