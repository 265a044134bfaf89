package com.valvano.reader;

import android.app.Activity;

import org.json.JSONException;

/**
 * Handles the uncropped back ID upload for ScannerV3Processor; on success it stores the reference,
 * then compares the face photo or commits the result depending on the card config.
 */
final class UncropBackIdCallback extends EmptyValvanoCallback {
    final ScannerV3Processor flow;
    final Activity activity;

    UncropBackIdCallback(ScannerV3Processor flow, Activity activity) {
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
        // Only the text before the first '|' is shown; the second segment was appended to the flow
        // log.
        String err = String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Back ID") + "\n" + errorParts[0];
        flow.showErrorAndFinish(activity, err);
    }

    @Override
    public final void onMessage(String result) {
        UploadingDialog.dismiss();
        try {
            flow.images.put("refUncropBackID", result);
        } catch (JSONException e) {
            // ignored
        }

        if (flow.cardConfig.isCheckFaceComparable()) {
            flow.compareFacePhoto(activity);
        } else {
            flow.commitResult(activity);
        }
    }
}
