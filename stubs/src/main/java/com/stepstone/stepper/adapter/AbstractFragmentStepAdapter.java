/*
 * Stand-in for com.stepstone.stepper.adapter.AbstractFragmentStepAdapter (the stepper library is
 * not served here). Subclasses create one support Fragment implementing Step per position;
 * StepperLayout adds them through the FragmentManager given here.
 */
package com.stepstone.stepper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;

public abstract class AbstractFragmentStepAdapter {

    private final FragmentManager fragmentManager;

    public AbstractFragmentStepAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        this.fragmentManager = fm;
    }

    /** Creates the step for a position; the result must be an android.support.v4.app.Fragment. */
    public abstract Step createStep(int position);

    public abstract int getCount();

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
