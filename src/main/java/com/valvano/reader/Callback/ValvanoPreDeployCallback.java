package com.valvano.reader.Callback;

/**
 * Receives the reference and onboarding IDs the server gave the new applicant.
 */
public interface ValvanoPreDeployCallback {
    void completePreDeployment(String referenceID, String onBoardingID, String errorMessage);
}
