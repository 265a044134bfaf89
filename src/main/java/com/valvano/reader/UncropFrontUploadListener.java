/*
 * The callback for the uncropped front ID upload. On success it stores the returned reference
 * under "refUncropFrontID" in the processor's image map and starts the face upload. On failure it
 * ends the session with a 306 error.
 */
package com.valvano.reader;

import android.app.Activity;

import org.json.JSONException;

final class UncropFrontUploadListener extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerV3Processor uploadSession;
    UncropFrontUploadListener(ScannerV3Processor processor, Activity activity) {
        super();
        this.uploadSession = processor;
        this.activity = activity;
    }
    @Override
    public final void onFailure(String str) {
        // The progress dialog is dismissed first on both paths.
        UploadingDialog.dismiss();
        // A failure may read "message|detail": the detail after the first bar goes into the
        // session log, and the part before it into the shown error.
        String[] split = str.split("\\|");
        if (split.length > 1) {
            this.uploadSession.log = String.format("%s\n%s", this.uploadSession.log, split[1]);
        }
        this.uploadSession.showErrorAndFinish(this.activity, String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Front ID") + "\n" + split[0]);
    }
    @Override
    public final void onMessage(String str) {
        UploadingDialog.dismiss();
        try {
            this.uploadSession.images.put("refUncropFrontID", str);
        } catch (JSONException e) {
        }
        this.uploadSession.uploadFaceImage(this.activity);
    }
}
