/*
 * Step adapter for the group flow, with four steps in order: the person in charge, the
 * institution, the children, then the police station. getCount must agree with createStep, and
 * ChildLocatorActivity submits when the user completes index 3.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class ChildLocatorGroupAdapter extends AbstractFragmentStepAdapter {

    ChildLocatorGroupAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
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
                return new StepChildrenFragment();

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
