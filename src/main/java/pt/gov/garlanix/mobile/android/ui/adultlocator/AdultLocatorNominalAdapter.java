/*
 * Step adapter for the nominal flow, with three steps in order: address, emergency contacts, then
 * police station. There is no caretaker step and no adults step. getCount must agree with
 * createStep, and AdultLocatorActivity submits when the user completes index 2.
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
public class AdultLocatorNominalAdapter extends AbstractFragmentStepAdapter {

    AdultLocatorNominalAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {

        switch (position) {
            case 0:
                return new StepAddressFragment();

            case 1:
                return new StepEmergencyContactsFragment();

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
