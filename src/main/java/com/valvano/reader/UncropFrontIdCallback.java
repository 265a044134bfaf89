package com.valvano.reader;

import android.app.Activity;

import org.json.JSONException;

/**
 * Handles the uncropped front ID upload for ScannerV2Processor; on success it stores the returned reference
 * and moves on to the face upload.
 */
final class UncropFrontIdCallback extends EmptyValvanoCallback {
    final ScannerV2Processor flow;
    final Activity activity;

    UncropFrontIdCallback(ScannerV2Processor flow, Activity activity) {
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
        // Only the text before the first '|' reaches the user; the second segment went to the flow
        // log and any later segments are dropped.
        String err = String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Front ID") + "\n" + errorParts[0];
        flow.reportError(activity, err);
    }

    @Override
    public final void onMessage(String result) {
        UploadingDialog.dismiss();
        try {
            // A failed put is ignored, so the face upload still runs without the reference.
            flow.imageData.put("refUncropFrontID", result);
        } catch (JSONException e) {
            // ignored
        }
        flow.uploadFace(activity);
    }
}
