package com.valvano.reader.Callback;

/**
 * Receives the similarity scores of the post-deployment check, each with its pass flag.
 */
public interface ValvanoPostDeployCallback {
    void completePostDeployment(double textScore, boolean textPass, double photoScore, boolean photoPass, double fileScore, boolean filePass, String errorMessage);
}
