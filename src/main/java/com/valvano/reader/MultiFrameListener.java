/*
 * Handles the multi-frame scan reply for ScannerV3Processor. Success stores ref_id as the
 * reference id and restarts the scan. Failure appends log detail and finishes with error 602.
 */
package com.valvano.reader;

import android.app.Activity;

import org.json.JSONObject;

final class MultiFrameListener
extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerV3Processor owner;

    MultiFrameListener(ScannerV3Processor processor, Activity activity) {
        this.owner = processor;
        this.activity = activity;
    }

    @Override
    public final void onStatusProfile(int statusCode, JSONObject data) {
        LoadingDialog.dismiss();
        // optString gives an empty string when ref_id is absent, and that still replaces the
        // stored id.
        PrefsStore.referenceId = data.optString("ref_id");

        this.owner.retryScan();
    }

    @Override
    public final void onFailure(String string) {
        LoadingDialog.dismiss();
        String[] errorSplit = string.split("\\|");
        if (errorSplit.length > 1) {
            // This takes the last '|' segment, so with several separators only the final one is
            // logged.
            this.owner.log = String.format("%s\n%s", this.owner.log, errorSplit[errorSplit.length - 1]);
        }

        this.owner.showErrorAndFinish(this.activity, "602-Multi frames Scanner Fail\n" + errorSplit[0]);
    }
}
