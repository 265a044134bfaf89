/*
 * Handles the reply to committing a hologram scan for ScannerV3Processor, closing the loading
 * dialog first. Success stores the returned reference id and restarts the scan. Failure appends
 * any log detail and finishes with error 311.
 */
package com.valvano.reader;

import android.app.Activity;

import org.json.JSONObject;

final class HologramCommitListener
extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerV3Processor owner;

    HologramCommitListener(ScannerV3Processor processor, Activity activity) {
      this.owner = processor;
      this.activity = activity;
    }

    /**
     * An empty referenceId leaves the stored cache and the face-match flag unchanged. The scan
     * restarts in both cases.
     */
    @Override
    public final void onResultJsonPair(String referenceId, JSONObject jSONObject, JSONObject jSONObject2) {
        LoadingDialog.dismiss();
        if (!referenceId.isEmpty()) {
            PrefsStore.referenceId = referenceId;
            PrefsStore.faceMatchEnabled = true;
        }

        this.owner.retryScan();
    }

    @Override
    public final void onFailure(String string) {
        LoadingDialog.dismiss();
        // Failure text holds a user message before '|' and optional log detail after it. Only the
        // second segment is appended to the owner's log, and later segments are dropped.
        String[] errorSplit = string.split("\\|");
        if(errorSplit.length > 1) {
            this.owner.log = String.format("%s\n%s", this.owner.log, errorSplit[1]);
        }

        this.owner.showErrorAndFinish(this.activity, "311-Unable to commit Scanner Result to Server.\n" + errorSplit[0]);
    }
}
