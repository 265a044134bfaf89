/*
 * Reports the outcome of committing a face-match result. onCancelled clears the token and attempt
 * count and reports the session's stored ocrResult and fuzzScore, while onFailure reports false
 * with a 315 message.
 */
package com.valvano.reader;

final class FaceMatchCommitCallback extends EmptyValvanoCallback {
    final ValvanoSDK.FaceMatchCommitSession session;

    FaceMatchCommitCallback(ValvanoSDK.FaceMatchCommitSession session) {
        this.session = session;
    }

    @Override
    public final void onCancelled() {
        PrefsStore.faceMatchToken = "";
        ValvanoSDK.scanAttempts = 0;
        session.callback.faceMatchResult(session.ocrResult, session.fuzzScore, "");
    }

    @Override
    public final void onFailure(String failMessage) {
        session.callback.faceMatchResult(false, 0.0d, "315-Unable to commit Face Match Result to Server.\n" + failMessage);
    }
}
