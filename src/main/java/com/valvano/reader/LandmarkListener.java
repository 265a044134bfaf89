/*
 * Receives the landmark reply on behalf of ScannerProcessor. On success the dialog is completed
 * and closed, the JSON is kept in landmarkData and finalizeResult follows. On failure the second
 * '|' segment goes to the log and error 308 is reported.
 */
package com.valvano.reader;

import android.app.Activity;

import org.json.JSONObject;

final class LandmarkListener
extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerProcessor owner;

    LandmarkListener(ScannerProcessor processor, Activity activity) {
        super();
        this.owner = processor;
        this.activity = activity;
    }

    @Override
    public final void onFailure(String string) {
        SearchingDialog.dismiss();
        // Text before the first '|' is the user-facing message used in the 308 error; the second
        // segment is log detail.
        String[] errorSplit = string.split("\\|");
        if (errorSplit.length > 1) {
            this.owner.log = String.format("%s\n%s", this.owner.log, errorSplit[1]);
        }

        // With logging on, the debug callback gets the image and log first. The failure then goes
        // straight to scanCompleteDeployment instead of deliverFailure.
        if (PrefsStore.logEnabled) {
            if (this.owner.debugCallback != null) {
                this.owner.debugCallback.debugInformation(this.owner.image, this.owner.log);
            }

            this.owner.scannerCallback.scanCompleteDeployment(false, "308-Unable to process Landmark Details from ID Card.\n" + errorSplit[0]);
            return;
        }

        ScannerProcessor.deliverFailure(this.owner, this.activity, "308-Unable to process Landmark Details from ID Card.\n" + errorSplit[0]);
    }

    @Override
    public final void onSuccess(JSONObject jSONObject) {
        SearchingDialog.setProgress(100);
        SearchingDialog.dismiss();
        this.owner.landmarkData = jSONObject;
        this.owner.finalizeResult(this.activity);
    }
}
