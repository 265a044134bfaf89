/*
 * Handles the landmark-details reply for ScannerProcessor. Success fills the searching dialog to
 * 100, stores the returned JSON as landmarkData and calls finalizeResult. Failure closes the
 * dialog, appends any log detail after '|' and reports error 308.
 */
package com.valvano.reader;

import android.app.Activity;

import org.json.JSONObject;

final class LandmarkDetailsListener
extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerProcessor owner;

    LandmarkDetailsListener(ScannerProcessor processor, Activity activity) {
        super();
        this.owner = processor;
        this.activity = activity;
    }

    @Override
    public final void onFailure(String string) {
        SearchingDialog.dismiss();
        String[] errorSplit = string.split("\\|");
        if(errorSplit.length > 1) {
            this.owner.log = String.format("%s\n%s", this.owner.log, errorSplit[1]);
        }

        // When logging is on, debug information is sent first and the failure is reported through
        // scanCompleteDeployment. Otherwise it goes through deliverFailure.
        if (PrefsStore.logEnabled) {
            if(this.owner.debugCallback != null) {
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
        // The reply is stored on the owner before finalizeResult runs.
        this.owner.landmarkData = jSONObject;
        this.owner.finalizeResult(this.activity);
    }
}
