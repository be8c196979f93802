/*
 * Stand-in for com.stepstone.stepper.Step (the stepper library is not served here): one page of a
 * StepperLayout wizard. The layout asks the step to verify itself before leaving it forward.
 */
package com.stepstone.stepper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface Step {

    /** Returns null when the step's input is acceptable, or the reason it is not. */
    @Nullable
    VerificationError verifyStep();

    /** Called when the step becomes the one shown, once its view exists. */
    void onSelected();

    /** Called when verifyStep() returned an error on Next or Complete. */
    void onError(@NonNull VerificationError error);
}
