/*
 * Handles the liveness response for the record activity. Both outcomes delete the recorded video
 * file if it exists and dismiss the loading dialog. Success hands the image, liveness flag and
 * score to LivenessResultTask on the UI thread; failure closes the recording view and reports a
 * failed face match through PrefsStore.faceCallback.
 */
package com.valvano.reader.Activity;

import android.util.Log;

import com.valvano.reader.EmptyValvanoCallback;
import com.valvano.reader.LoadingDialog;
import com.valvano.reader.StringBuilders;
import com.valvano.reader.PrefsStore;

final class LivenessCallback extends EmptyValvanoCallback {
    final XFaceRecordActivity activity;

    LivenessCallback(XFaceRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressMessage(boolean live, double score, String image) {
        if (activity.videoFile.exists()) {
            if (activity.videoFile.delete()) {
                Log.w("ValvanoSDK", "completeUploadLiveness: Recorder Complete Process.");
            }
        }
        LoadingDialog.dismiss();
        // The image string becomes the task's message, which the task decodes as a base64 bitmap.
        activity.runOnUiThread(new LivenessResultTask(activity, image, live, score));
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.dismiss();
        // Only the text before the first '|' reaches the caller; a message without '|' passes
        // through whole.
        String[] parts = message.split("\\|");
        if (activity.videoFile.exists()) {
            if (activity.videoFile.delete()) {
                Log.w("ValvanoSDK", "completeUploadLiveness: Recorder Complete Process.");
            }
        }
        activity.dismissVideoRecord();
        PrefsStore.faceCallback.faceMatchResult(false, 0.0, StringBuilders.createBuilder("314-Unable to process Face Liveness.\n").append(parts[0]).toString());
    }
}
