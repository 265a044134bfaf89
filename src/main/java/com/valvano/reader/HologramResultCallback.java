/*
 * Reacts to hologram check results for ScannerV2Processor. A valid result restarts the scanner
 * unless a MyKad config rejects old ICs. An invalid one moves the progress bar forward and asks
 * for a retry, or restarts when the label check passes. Failures whose first part names one of
 * three fraud codes still commit the result with that message; others are reported as a 4101
 * error.
 */
package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Model.Enum.OCRType;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;

import java.util.Random;

final class HologramResultCallback extends EmptyValvanoCallback {


    final ScannerV2Processor scanProcessor;
    final Activity activity;

    HologramResultCallback(ScannerV2Processor processor, Activity activity) {
        super();
        this.scanProcessor = processor;
        this.activity = activity;
    }


    @Override
    public final void onHologramResult(String failReason, HologramScore result, boolean valid) {

        // Only the first hologram upload goes out with frameAccepted true.
        this.scanProcessor.frameAccepted = false;
        if (valid) {
            // Only a MyKad scan with rejectOldIC set turns a valid result into the 4102 error;
            // every other valid result restarts the scanner.
            if (this.scanProcessor.config.getScanType() == OCRType.ID_MYS_MYKAD) {
                MyKadConfig config = (MyKadConfig)this.scanProcessor.config;
                if (config != null && config.isRejectOldIC()) {
                    this.scanProcessor.reportError(this.activity, "4102-MyKad Version Checks show high probability of Old MyKad being detected.");
                    return;
                }
            }

            this.scanProcessor.restartScanner();
        } else {
            this.scanProcessor.frameCount++;
            double progress;
            if (result != null) {
                // The shown value is raised to the server percentage, capped at 1.0, only when it
                // exceeds the stored progress.
                if (result.labelOverallPercent > this.scanProcessor.progress) {
                    ScanController controller = this.scanProcessor.scanController;
                    progress = result.labelOverallPercent;
                    if (progress > 1.0) {
                        progress = 1.0;
                    }

                    controller.setProgress(progress);
                }

                // A passed label check counts as done: error code 2 is recorded and the bar is
                // filled before restarting.
                if (result.labelOverallPass) {
                    this.scanProcessor.lastErrorCode = 2;
                    this.scanProcessor.scanController.setProgress(1.0);
                    this.scanProcessor.restartScanner();
                    return;
                }
            } else {
                // Without a score, progress is estimated from the frame count. On frame 3 it is
                // 0.45 plus up to 0.049 of random jitter, and it is kept only if above the stored
                // value.
                progress = this.scanProcessor.frameCount * 0.15 + new Random().nextInt(50) / 1000.0;
                if (progress > this.scanProcessor.progress) {
                    this.scanProcessor.progress = progress;
                }

                // The estimate never shows above 0.75, so from frame 5 on the bar holds at 0.75 on
                // this path.
                this.scanProcessor.scanController.setProgress(Math.min(this.scanProcessor.progress, 0.75));
            }

            this.scanProcessor.scanController.setRetry(true);
        }
    }

    @Override
    public final void onFailure(String errorString) {
        // Error strings use "message|detail": the detail is appended to the processor log and only
        // the message is matched below.
        String[] errorArray = errorString.split("\\|");
        if (errorArray.length > 1) {
            this.scanProcessor.log = String.format("%s\n%s", this.scanProcessor.log, errorArray[1]);
        }

        if (errorArray[0].contains("406-Hologram Server have detected possible different MyKad submitted for this Session.")) {
            this.scanProcessor.errorMessage = "406-Hologram Server have detected possible different MyKad submitted for this Session.";
            this.scanProcessor.commitResult(this.activity);
        } else if (errorArray[0].contains("418-Scanner report high probability of tampered MyKad being detected.")) {
            this.scanProcessor.errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
            this.scanProcessor.commitResult(this.activity);
        } else if (errorArray[0].contains("420-Scanner report high probability of labelled MyKad being detected.")) {
            this.scanProcessor.errorMessage = "420-Scanner report high probability of labelled MyKad being detected.";
            this.scanProcessor.commitResult(this.activity);
        } else {
            this.scanProcessor.reportError(this.activity, "4101-Error Processing Hologram Image.\n" + errorArray[0]);
        }

    }
}
