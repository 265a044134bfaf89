/*
 * Turns a face-match result into progress codes and the activity's finish path: both outcomes
 * dismiss the loading dialog and clear the activity's processing flag first. The branch depends on
 * whether the match succeeded and whether a blink step was required. A match that needs a blink
 * only marks the blink step done and does not finish, a match without blink finishes with success,
 * and every miss calls finishFaceMatch with the score.
 */
package com.valvano.reader.Activity;

import com.valvano.reader.EmptyValvanoCallback;
import com.valvano.reader.LoadingDialog;

final class FaceMatchCallback extends EmptyValvanoCallback {
    final XFaceMatchActivity activity;
    final boolean blinkRequired;

    FaceMatchCallback(XFaceMatchActivity activity, boolean blinkRequired) {
        this.activity = activity;
        this.blinkRequired = blinkRequired;
    }

    @Override
    public void onProgress(boolean matched, double score) {
        LoadingDialog.dismiss();
        activity.processing = false;
        // Progress codes are 1 for matched with blink, 2 for matched without, 3 for failed with
        // blink and 4 for failed without; for example, matched=false with blinkRequired=true gives
        // 3.
        if (matched && blinkRequired) {
            activity.processingBlink(100F);
            activity.eventListener.onProgress(1);
            activity.hasSuccessBlink();
        } else if (matched) {
            activity.processingSmile(100F);
            activity.eventListener.onProgress(2);
            activity.hasSuccessSmile();
            XFaceMatchActivity.finishWithSuccess(activity, score);
        } else if (blinkRequired) {
            activity.eventListener.onProgress(3);
            activity.hasFailFaceMatch();
            activity.finishFaceMatch(matched, score, "");
        } else {
            activity.eventListener.onProgress(4);
            activity.hasFailFaceMatch();
            activity.finishFaceMatch(matched, score, "");
        }
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.dismiss();
        activity.processing = false;
        // The progress code is sent only when countdownText exists, but the failure is always
        // reported, with score 0 and the message appended after the fixed prefix.
        if (activity.countdownText != null) {
            if (blinkRequired) {
                activity.eventListener.onProgress(3);
            } else {
                activity.eventListener.onProgress(4);
            }
        }
        activity.hasFailFaceMatch();
        activity.finishFaceMatch(
                false,
                0.0d,
                "313-Unable to process Selfie Image for Face Match.\n" + message
        );
    }
}
