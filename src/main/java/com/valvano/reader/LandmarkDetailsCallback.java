/*
 * Handles the landmark request for ScannerV2Processor. A failure closes the searching dialog, adds
 * any debug part of the message to the flow's log and reports a 308 error. When logging is enabled
 * that error goes straight to the scan callback, otherwise it goes through reportError. A success
 * stores the response as landmark data and finishes scanning.
 */
package com.valvano.reader;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Landmark details callback.
 *
 * <ul>
 * <li>Success: Stores the landmark data and finishes scanning (see {@link #onSuccess(JSONObject)}).</li>
 * <li>Failure: Unable to process Landmark Details (see {@link #onFailure(String)}).</li>
 * </ul>
 */
final class LandmarkDetailsCallback extends EmptyValvanoCallback {
    final ScannerV2Processor flow;
    final Activity activity;

    LandmarkDetailsCallback(ScannerV2Processor flow, Activity activity) {
        super();
        this.flow = flow;
        this.activity = activity;
    }

    @Override
    public final void onFailure(String message) {
        SearchingDialog.dismiss();
        // Messages arrive as code|debug, so "500-...|trace" puts the 500 text in part 0 and the
        // trace in part 1; any text after a second pipe is dropped.
        String[] errorMessages = message.split("\\|");

        if (errorMessages.length > 1) { // with debug log provided?
            flow.log = String.format("%s\n%s", flow.log, errorMessages[1]);
        }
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

        flow.landmarkData = response;
        flow.finishScanning(activity);
    }
}
