/*
 * Handles the server's MyKad version check for ScannerV2Processor. It maps the status code to a
 * warning or rejection, then either continues result processing or fails the scan; request
 * failures become a 412 error.
 */
package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Model.ScanConfig.MyKadConfig;

final class MyKadVersionCheckCallback extends EmptyValvanoCallback {

    final ScannerV2Processor scanProcessor;
    final Activity activity;

    MyKadVersionCheckCallback(ScannerV2Processor processor, Activity activity) {
        super();
        this.scanProcessor = processor;
        this.activity = activity;
    }

    @Override
    public final void onStatus(int statusCode) {
        UploadingDialog.dismiss();
        // The processor's config must be a MyKadConfig here, or the cast fails.
        MyKadConfig config = (MyKadConfig)this.scanProcessor.config;
        if (config.isRejectOldIC() || config.isWarnOldIC()) {
            this.scanProcessor.lastErrorCode = statusCode;
            String errorMessage = "";
            // Codes 1, 3, 4 and 5 map to messages; any other code leaves the message empty.
            switch (statusCode) {
                case 1:
                    errorMessage = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
                    break;
                case 3:
                    errorMessage = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
                    break;
                case 4:
                    errorMessage = "4108-MyKad Version Checks show high probability of MyPR being detected.";
                    break;
                case 5:
                    errorMessage = "4109-MyKad Version Checks show high probability of MyKas being detected.";
            }

            // Warning mode, or an unmapped code, keeps going with the message recorded; only
            // reject mode with a mapped code fails. Example: with reject only and code 3,
            // handleFailure gets 4107; with warn set and code 1, 4102 is recorded and the result
            // is still processed.
            if (config.isWarnOldIC() || errorMessage.isEmpty()) {
                if (!errorMessage.isEmpty()) {
                    this.scanProcessor.errorMessage = errorMessage;
                }

                this.scanProcessor.processResult(this.activity);
                return;
            }

            ScannerV2Processor.handleFailure(this.scanProcessor, this.activity, errorMessage);
        } else {
            this.scanProcessor.processResult(this.activity);
        }
    }

    @Override
    public final void onFailure(String errorString) {
        UploadingDialog.dismiss();
        // The part after "|" goes to the log, and the part before is shown after the 412 prefix.
        String[] errorArray = errorString.split("\\|");
        if (errorArray.length > 1) {
            this.scanProcessor.log = String.format("%s\n%s", this.scanProcessor.log, errorArray[1]);
        }

        this.scanProcessor.reportError(this.activity, "412-Error Processing MyKad Version Check.\n" + errorArray[0]);
    }
}
