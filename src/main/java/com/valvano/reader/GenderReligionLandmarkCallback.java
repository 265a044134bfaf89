package com.valvano.reader;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Receives the gender and religion landmark details for ScannerV3Processor; on success they are
 * stored on the flow and scanning continues with them.
 */
final class GenderReligionLandmarkCallback extends EmptyValvanoCallback {
    final ScannerV3Processor flow;
    final Activity activity;

    GenderReligionLandmarkCallback(ScannerV3Processor flow, Activity activity) {
        this.flow = flow;
        this.activity = activity;
    }

    @Override
    public final void onFailure(String t) {
        SearchingDialog.dismiss();
        // the message may carry extra debug details after a '|'
        String[] errorParts = t.split("\\|");
        if (errorParts.length > 1) {
            flow.log = String.format("%s\n%s", flow.log, errorParts[1]);
        }
        // With logging on, debug information is sent first and the failure goes to
        // scanCompleteDeployment instead of the error-and-finish path.
        if (PrefsStore.logEnabled) {
            if (flow.debugCallback != null) {
                flow.debugCallback.debugInformation(flow.image, flow.log);
            }
            flow.scannerCallback.scanCompleteDeployment(false, "308-Unable to process Landmark Details from ID Card.\n" + errorParts[0]);
        } else {
            flow.showErrorAndFinish(activity, "308-Unable to process Landmark Details from ID Card.\n" + errorParts[0]);
        }
    }

    @Override
    public final void onSuccess(JSONObject data) {
        // Progress is shown full before the dialog closes.
        SearchingDialog.setProgress(100);
        SearchingDialog.dismiss();
        flow.landmarks = data;
        flow.finishScan(activity);
    }
}
