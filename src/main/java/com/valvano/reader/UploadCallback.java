/*
 * Receives the outcome of the front ID upload, and the uploading dialog is dismissed on both
 * paths. A failure adds any log detail to the processor's log and then shows an error and finishes
 * the activity. A success stores the server's reply as refFrontID and then starts the uncropped
 * front upload.
 */
package com.valvano.reader;

import android.app.Activity;

import org.json.JSONException;

final class UploadCallback extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerV3Processor uploader;

    UploadCallback(ScannerV3Processor processor, Activity activity) {
        this.uploader = processor;
        this.activity = activity;
    }

    @Override // com.valvano.reader.EmptyValvanoCallback
    public final void onFailure(String str) {
        UploadingDialog.dismiss();
        // The error text may carry extra log detail after a '|'.
        String[] split = str.split("\\|");
        // For example, "timeout|socket closed" shows "timeout" to the user and adds "socket
        // closed" to the log on a new line.
        if (split.length > 1) {
            this.uploader.log = String.format("%s\n%s", this.uploader.log, split[1]);
        }
        this.uploader.showErrorAndFinish(this.activity, String.format("306-Unable to upload %s Image to server for processing.", "Front ID") + "\n" + split[0]);
    }

    @Override // com.valvano.reader.EmptyValvanoCallback
    public final void onMessage(String str) {
        UploadingDialog.dismiss();
        try {
            // A JSONException here is swallowed, so the next upload still starts.
            this.uploader.images.put("refFrontID", str);
        } catch (JSONException e) {
        }
        ScannerV3Processor.uploadFrontUncrop(this.uploader, this.activity);
    }
}
