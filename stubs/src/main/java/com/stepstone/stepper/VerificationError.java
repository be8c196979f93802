/*
 * Stand-in for com.stepstone.stepper.VerificationError (the stepper library is not served here):
 * the message a Step returns from verifyStep() when it cannot be left.
 */
package com.stepstone.stepper;

public class VerificationError {

    private final String errorMessage;

    public VerificationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
