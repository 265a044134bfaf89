package com.valvano.reader;

/**
 * Final step after saving a face-match result to the server.
 */
final class FaceMatchCommitCallback extends ResponseCallback {
    final ValvanoSDK.FaceMatchCommitSession session;

    FaceMatchCommitCallback(ValvanoSDK.FaceMatchCommitSession session) {
        this.session = session;
    }

    @Override
    public final void onComplete() {
        // Only a successful commit clears the token and attempt counter before the stored result
        // is reported.
        PrefsStore.faceMatchToken = "";
        ValvanoSDK.scanAttempts = 0;
        session.val$e.faceMatchResult(session.val$c, session.val$d, "");
    }

    @Override
    public final void onFailure(String failMessage) {
        session.val$e.faceMatchResult(false, 0.0d, "315-Unable to commit Face Match Result to Server.\n" + failMessage);
    }
}
