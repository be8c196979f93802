/*
 * Maps stepper positions to step fragments: 0 creates StepAddressFragment, 1 creates
 * SafeSummerExtraFragment and 2 creates StepPoliceStationFragment. getCount of 3 limits the
 * positions the stepper asks for.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class SafeSummerAdapter extends AbstractFragmentStepAdapter {

    SafeSummerAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm, context);
    }


    @Override
    public Step createStep(int position) {
        switch (position) {
            case 0:
                return new StepAddressFragment();
            case 1:
                return new SafeSummerExtraFragment();
            case 2:
                return new StepPoliceStationFragment();
            default:
                // Positions outside 0 to 2 throw, and getCount keeps the stepper from requesting
                // them.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in createStep and the activity's check that position 2 is the last
        // step.
        return 3;
    }

}
