/*
 * Relays a face-match outcome for a FaceMatchSession to that session's callback.
 */
package com.valvano.reader;

final class FaceMatchCallback extends EmptyValvanoCallback {
    final ValvanoSDK.FaceMatchSession owner;
    final String sessionId;

    FaceMatchCallback(ValvanoSDK.FaceMatchSession owner, String sessionId) {
        this.owner = owner;
        this.sessionId = sessionId;
    }

    @Override
    public final void onFailure(String failMessage) {
        owner.callback.faceMatchResult(false, 0.0d, "313-Unable to process Selfie Image for Face Match.\n" + failMessage);
    }

    @Override
    public final void onProgress(boolean isGhost, double score) {
        // The meta result is sent before the save decision, so it arrives on both paths.
        owner.callback.faceMatchMetaResult(owner.selfie, sessionId);
        if (PrefsStore.saveFaceResult) {
            ServerApiClient.getInstance(owner.activity).saveFace("", "", isGhost, score, new FaceMatchResponseListener(this, isGhost, score));
            return;
        }
        // Without saving, the token and attempt count are cleared before the result is reported;
        // with saving, this method reports nothing further itself.
        PrefsStore.faceMatchToken = "";
        ValvanoSDK.scanAttempts = 0;
        owner.callback.faceMatchResult(isGhost, score, "");
    }
}
