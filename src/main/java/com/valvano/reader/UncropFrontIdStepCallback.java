package com.valvano.reader;

import android.app.Activity;

import org.json.JSONException;

/**
 * Handles the uncropped front ID upload for ScannerProcessor; on success it stores
 * refUncropFrontID, then uploads the face image.
 */
final class UncropFrontIdStepCallback extends EmptyValvanoCallback {
    final ScannerProcessor flow;
    final Activity activity;

    UncropFrontIdStepCallback(ScannerProcessor flow, Activity activity) {
        this.flow = flow;
        this.activity = activity;
    }

    @Override
    public final void onFailure(String t) {
        UploadingDialog.dismiss();
        // the message may carry extra debug details after a '|'
        String[] errorParts = t.split("\\|");
        if (errorParts.length > 1) {
            flow.log = String.format("%s\n%s", flow.log, errorParts[1]);
        }
        // Only the text before the first '|' reaches the user; the second segment is appended to
        // the flow log.
        String err = String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Front ID") + "\n" + errorParts[0];
        ScannerProcessor.reportError(flow, activity, err);
    }

    @Override
    public final void onMessage(String result) {
        UploadingDialog.dismiss();
        try {
            // A failed put is ignored, so the face upload still runs.
            flow.scanData.put("refUncropFrontID", result);
        } catch (JSONException e) {
            // ignored
        }
        flow.uploadFaceImage(activity);
    }
}
