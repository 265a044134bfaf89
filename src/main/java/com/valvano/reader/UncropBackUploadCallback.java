package com.valvano.reader;

import android.app.Activity;

import org.json.JSONException;

/**
 * ID card uncrop back image upload callback.
 *
 * <ul>
 * <li>Success: Stores the image reference, then compares faces or commits the result (see {@link #onMessage(String)}).</li>
 * <li>Failure: Unable to upload uncrop back image of ID card to server for processing (see {@link #onFailure(String)}).</li>
 * </ul>
 */
final class UncropBackUploadCallback extends EmptyValvanoCallback {
    final ScannerV2Processor flow;
    final Activity activity;

    UncropBackUploadCallback(ScannerV2Processor flow, Activity activity) {
        super();
        this.flow = flow;
        this.activity = activity;
    }

    @Override
    public final void onFailure(String message) {
        UploadingDialog.dismiss();
        // Only the first two pipe-separated parts are used: the summary is reported and the second
        // part goes into the flow log.
        String[] errorMessages = message.split("\\|");

        if (errorMessages.length > 1) { // with debug log provided?
            flow.log = String.format("%s\n%s", flow.log, errorMessages[1]);
        }
        flow.reportError(activity, String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Back ID") + "\n" + errorMessages[0]);
    }

    @Override
    public final void onMessage(String message) {
        UploadingDialog.dismiss();
        try {
            // A JSONException here is ignored, and the flow continues without the reference.
            flow.imageData.put("refUncropBackID", message);
        } catch (JSONException ignored) {
        }

        // Faces are compared only when the config asks for it. Otherwise the result is committed
        // directly.
        if (flow.config.isCheckFaceComparable()) {
            flow.compareFace(activity);
        } else {
            flow.commitResult(activity);
        }
    }
}
