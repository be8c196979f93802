/*
 * Step adapter for the institution flow, with four steps: caretaker, institution, adults and
 * police station. It reuses the caretaker flow's fragments with an institution step inserted at
 * index 1, which moves the police-station step to index 3, the position AdultLocatorActivity waits
 * for before it submits. getCount must agree with createStep.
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
public class AdultLocatorInstitutionAdapter extends AbstractFragmentStepAdapter {

    AdultLocatorInstitutionAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {

        switch (position) {
            case 0:
                return new StepCaretakerFragment();

            case 1:
                return new StepInstitutionFragment();

            case 2:
                return new StepAdultsFragment();

            case 3:
                return new StepPoliceStationFragment();
            default:
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
