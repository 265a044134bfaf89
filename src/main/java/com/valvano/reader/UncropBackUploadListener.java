/*
 * Handles upload of the uncropped back ID image for ScannerProcessor. On success the returned
 * string is stored in scanData as refUncropBackID. The flow then goes to face comparison when the
 * card config allows it, otherwise to commitResult. Failure reports error 306.
 */
package com.valvano.reader;

import android.app.Activity;

import org.json.JSONException;

final class UncropBackUploadListener
extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerProcessor owner;

    UncropBackUploadListener(ScannerProcessor processor, Activity activity) {
        super();
        this.owner = processor;
        this.activity = activity;
    }

    @Override
    public final void onFailure(String string2) {
        UploadingDialog.dismiss();
        String[] stringArray = string2.split("\\|");
        if(stringArray.length > 1) {
            this.owner.log = String.format("%s\n%s", this.owner.log, stringArray[1]);
        }
        String string = String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Back ID");
        ScannerProcessor.deliverFailure(this.owner, this.activity, string + "\n" + stringArray[0]);
    }

    @Override
    public final void onMessage(String string) {
        UploadingDialog.dismiss();
        try {
            // The flow continues whether or not the put succeeds.
            this.owner.scanData.put("refUncropBackID", string);
        }catch(JSONException e) {

        }
        // Returning after starting face comparison keeps commitResult from also running here.
        if(this.owner.cardConfig.isCheckFaceComparable()) {
            ScannerProcessor.startFaceComparison(this.owner, this.activity);
            return;
        }
        this.owner.commitResult(this.activity);
    }
}
