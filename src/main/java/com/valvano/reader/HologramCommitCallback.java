package com.valvano.reader;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Answers the hologram commit of ScannerProcessor. Once saved, the hologram step is over and the
 * scan moves on to the next step; a failure ends the scan with 311.
 */
final class HologramCommitCallback extends EmptyValvanoCallback {
    final ScannerProcessor processor;
    final Activity activity;

    HologramCommitCallback(ScannerProcessor processor, Activity activity) {
        this.processor = processor;
        this.activity = activity;
    }

    /**
     * An empty reference leaves the stored referenceId and the face-match flag unchanged.
     */
    @Override
    public final void onErrorCode(String reference, int status, JSONObject similarity) {
        LoadingDialog.dismiss();
        processor.scanState = 2;
        if (!reference.isEmpty()) {
            PrefsStore.referenceId = reference;
            PrefsStore.faceMatchEnabled = true;
        }
        processor.abortScan();
    }

    @Override
    public final void onFailure(String message) {
        LoadingDialog.dismiss();
        processor.scanState = 2;
        // Part 0 goes into the 311 message, and part 1, if present, is appended to the log.
        String[] errorSplit = message.split("\\|");
        if (errorSplit.length > 1) {
            processor.log = String.format("%s\n%s", processor.log, errorSplit[1]);
        }
        ScannerProcessor.deliverFailure(processor, activity, "311-Unable to commit Scanner Result to Server.\n" + errorSplit[0]);
    }
}
