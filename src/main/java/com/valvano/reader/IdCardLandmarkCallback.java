package com.valvano.reader;

import android.app.Activity;

import org.json.JSONObject;

/**
 * ID Card landmark details callback.
 *
 * <ul>
 * <li>Success: Stores the landmark data and finishes scanning (see {@link #onSuccess(JSONObject)}).</li>
 * <li>Failure: Unable to process Landmark Details from ID Card (see {@link #onFailure(String)}).</li>
 * </ul>
 */
final class IdCardLandmarkCallback extends EmptyValvanoCallback {
    final ScannerV2Processor flow;
    final Activity activity;

    IdCardLandmarkCallback(ScannerV2Processor flow, Activity activity) {
        super();
        this.flow = flow;
        this.activity = activity;
    }

    @Override
    public final void onFailure(String message) {
        // The part after the first pipe goes to the flow log, and only the summary is shown.
        SearchingDialog.dismiss();
        String[] errorMessages = message.split("\\|");

        if (errorMessages.length > 1) { // with debug log provided?
            flow.log = String.format("%s\n%s", flow.log, errorMessages[1]);
        }
        // With logging on, debug info goes to debugCallback when set, and the failure is sent
        // through scanCompleteDeployment(false). Otherwise reportError is used.
        if (PrefsStore.logEnabled) {
            if (flow.debugCallback != null) {
                flow.debugCallback.debugInformation(flow.image, flow.log);
            }
            flow.callback.scanCompleteDeployment(false, "308-Unable to process Landmark Details from ID Card.\n" + errorMessages[0]);
        } else {
            flow.reportError(activity, "308-Unable to process Landmark Details from ID Card.\n" + errorMessages[0]);
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        SearchingDialog.setProgress(100);
        SearchingDialog.dismiss();

        // finishScanning is called only after landmarkData holds this response.
        flow.landmarkData = response;
        flow.finishScanning(activity);
    }
}
