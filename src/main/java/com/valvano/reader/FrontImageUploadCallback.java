/*
 * Handles the front ID image upload result within the scanner's upload chain. On success it stores
 * the returned reference as refFrontID and starts the uncropped front upload. On failure it
 * reports a 306 error. Either way the uploading dialog is closed first.
 */
package com.valvano.reader;

import android.app.Activity;

import org.json.JSONException;

final class FrontImageUploadCallback extends EmptyValvanoCallback {

    final ScannerV2Processor processor;
    final Activity activity;

    FrontImageUploadCallback(ScannerV2Processor processor, Activity activity) {
        this.processor = processor;
        this.activity = activity;
    }

    @Override
    public void onFailure(String message) {
        UploadingDialog.dismiss();
        // Failure messages take the form "display text|detail". The detail is appended to the
        // processor log, and only the first part is shown; for example "Timeout|trace" logs
        // "trace" and reports 306 followed by "Timeout".
        String[] errArr = message.split("\\|");
        if (errArr.length > 1){
            processor.log = String.format("%s\n%s", processor.log, errArr[1]);
        }

        message = String.format("306-Unable to upload %s Image to server for processing.", "Front ID") + "\n" + errArr[0];
        processor.reportError(activity, message);
    }

    @Override
    public void onMessage(String message) {
        UploadingDialog.dismiss();
        try {
            // A failed put is ignored, and the chain goes on with the uncropped front.
            processor.imageData.put("refFrontID", message);
        } catch (JSONException e) {
        }
        ScannerV2Processor.uploadUncropFront(processor, activity);
    }
}
