/*
 * Finishes a liveness response on the UI thread: it ends the recording screen, resets the local
 * counter to 0, delivers the decoded image and then the result to PrefsStore.faceCallback, and
 * finally clears that static callback.
 */
package com.valvano.reader.Activity;

import com.valvano.reader.ReaderHelper;
import com.valvano.reader.PrefsStore;

final class LivenessResultTask implements Runnable {
    final XFaceRecordActivity activity;
    final String message;
    final boolean success;
    final double score;

    LivenessResultTask(XFaceRecordActivity activity, String message, boolean success, double score) {
        this.activity = activity;
        this.message = message;
        this.success = success;
        this.score = score;
    }

    @Override
    public void run() {
        activity.completingProcess();
        activity.dismissVideoRecord();
        PrefsStore.getInstance(activity).putLocalCounter(0);
        PrefsStore.faceCallback.faceMatchMetaResult(ReaderHelper.decodeBase64Bitmap(message), "");
        PrefsStore.faceCallback.faceMatchResult(success, score, "");
        // Cleared only after both deliveries, so the two calls above must stay before this line.
        PrefsStore.faceCallback = null;
    }
}
