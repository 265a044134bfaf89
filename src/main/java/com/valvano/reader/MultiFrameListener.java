package com.valvano.reader;

import android.app.Activity;

import org.json.JSONObject;

final class MultiFrameListener
extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerV3Processor owner;

    MultiFrameListener(ScannerV3Processor idCardProcessor, Activity activity) {
        this.owner = idCardProcessor;
        this.activity = activity;
    }

    @Override
    public final void onStatusProfile(int statusCode, JSONObject data) {
        LoadingDialog.dismiss();
        // A missing ref_id stores an empty string as the landmark cache. The scan restarts either
        // way.
        PrefsStore.landmarkCache = data.optString("ref_id");

        ScannerV3Processor processor = this.owner;
        processor.retryScan();
    }

    @Override
    public final void onFailure(String string) {
        LoadingDialog.dismiss();
        String[] errorSplit = string.split("\\|");
        if (errorSplit.length > 1) {
            ScannerV3Processor processor = this.owner;
            // Unlike the other listeners, the last '|' part, not the second, goes to the log.
            processor.log = String.format("%s\n%s", processor.log, errorSplit[errorSplit.length - 1]);
        }

        this.owner.showErrorAndFinish(this.activity, "602-Multi frames Scanner Fail\n" + errorSplit[0]);
    }
}
