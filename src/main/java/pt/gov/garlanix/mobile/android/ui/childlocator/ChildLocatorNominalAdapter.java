/*
 * Step adapter for the nominal flow, with three steps in order: the requester's details and
 * address, the children, then the police station. getCount must agree with createStep, and
 * ChildLocatorActivity submits when the user completes index 2.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class ChildLocatorNominalAdapter extends AbstractFragmentStepAdapter {

    ChildLocatorNominalAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {

        switch (position) {
            case 0:
                return new StepAddressFragment();

            case 1:
                return new StepChildrenFragment();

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
