/*
 * Relays the result of committing a face match to the owner's callback. A cancel signal counts as
 * success and reports the stored verdict and score with no error, while a failure reports false,
 * score 0 and a 315 error.
 */
package com.valvano.reader;

final class FaceMatchResponseListener extends EmptyValvanoCallback {

    final FaceMatchCallback faceMatch;
    final boolean matched;
    final double score;


    FaceMatchResponseListener(FaceMatchCallback faceMatch, boolean matched, double score) {
        this.faceMatch = faceMatch;
        this.matched = matched;
        this.score = score;
    }

    @Override
    public void onCancelled() {
        // The stored face match token and the scan attempt count are cleared before the success
        // result is reported.
        PrefsStore.faceMatchToken = "";
        ValvanoSDK.scanAttempts = 0;
        faceMatch.owner.callback.faceMatchResult(matched, score, "");
    }

    @Override
    public void onFailure(String message) {
        message = "315-Unable to commit Face Match Result to Server.\n" + message;
        faceMatch.owner.callback.faceMatchResult(false, 0, message);
    }
}
