/*
 * Turns each hologram-scan reply for a ScannerProcessor into progress, marks and scan state. A
 * normal reply is timed, counted and scored, then either commits the result on an overall pass or
 * resumes capturing; a second-persist-check reply ends the scan instead. Failures are split on '|'
 * to choose between committing with an error code and reporting an error.
 */
package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Model.Enum.OCRType;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import java.util.Random;

/**
 * Hologram scan callback.
 * On an overall pass, commits the result.
 * On failure, records the error and either commits the result or reports the error.
 */
final class HologramStepCallback extends EmptyValvanoCallback {
    final ScannerProcessor processor;
    final Activity activity;
    final XCardResult result;

    HologramStepCallback(ScannerProcessor processor, Activity activity, XCardResult result) {
        this.processor = processor;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void onHologramResult(String imageId, HologramScore score, boolean isSecondPersistCheck) {
        // Timing is recorded first, so every reply, including a second persist check, adds an
        // elapsed-millisecond entry.
        processor.timestamps.add(System.currentTimeMillis() - processor.processStartTime);
        // Only the first hologram upload goes out with keepFrames (isRescan) true.
        ScannerProcessor.disableKeepFrames(processor);

        // This path reads no score: a MyKad config with isRejectOldIC reports error 4102, and any
        // other case aborts the scan.
        if (isSecondPersistCheck) {
            if (processor.cardConfig.getScanType() == OCRType.ID_MYS_MYKAD) {
                MyKadConfig config = (MyKadConfig) processor.cardConfig;
                if (config != null && config.isRejectOldIC()) {
                    // Reject old MyKad when the config requires it
                    ScannerProcessor.reportError(processor, activity,
                            "4102-MyKad Version Checks show high probability of Old MyKad being detected.");
                    return;
                }
            }
            processor.abortScan();
            return;
        }

        // Track hologram result
        if (!imageId.isEmpty()) {
            processor.hologramImageIds.add(imageId);
        }
        // imageId must be non-null, since isEmpty is called on it; frameCounter rises on every
        // reply that reaches here, scored or not.
        processor.frameCounter++;

        if (score != null) {
            processor.hologramScores.add(score);

            // Displayed progress advances only past processor.score, and percents above 1.0 are
            // clamped to 1.0.
            if (score.labelOverallPercent > processor.score) {
                CaptureCallback view = processor.scanView;
                double progress = score.labelOverallPercent;
                if (progress > 1.0) progress = 1.0;
                view.setProgress(progress);
            }

            if (score.labelLongICPass) {
                processor.scanView.markLongIcPass();
            }
            if (score.labelNamePass) {
                processor.scanView.markNamePass();
            }
            if (score.labelGhostPass) {
                processor.scanView.markGhostPass();
            }
            // An overall pass sets all three marks even if the single label flags were false.
            if (score.labelOverallPass) {
                processor.scanView.markLongIcPass();
                processor.scanView.markNamePass();
                processor.scanView.markGhostPass();
            }
        } else {
            // No score data -- simulate progress (capped at 75%)
            double base = processor.frameCounter * 0.15;
            // The simulated value is frameCounter times 0.15 plus 0 to 0.049, so frame 3 gives
            // 0.45 to 0.499; processor.score only ever rises, and the display stops at 0.75, which
            // is reached from frame 5.
            double estimate = new Random().nextInt(50) / 1000.0 + base;
            if (estimate > processor.score) {
                processor.score = estimate;
            }
            processor.scanView.setProgress(Math.min(processor.score, 0.75));
        }

        if (score != null && score.labelOverallPass) {
            // Overall pass -- commit result
            processor.attemptCount = 2;
            processor.scanView.setProgress(1.0);
            processor.scanState = 1;
            ScannerProcessor.commitScanResult(processor, activity);
        } else {
            // Every non-persist reply without an overall pass, scored or not, switches capturing
            // back on.
            processor.scanView.setCapturing(true);
        }
    }

    @Override
    public final void onFailure(String failureInfo) {
        // split takes a regex, so '|' is escaped; parts[1], when present, is the trace and is
        // appended to processor.log. A listener's '500-Server Response is Fatal...|trace' message
        // matches none of the codes below and ends in error 4101.
        String[] parts = failureInfo.split("\\|");
        if (parts.length > 1) {
            processor.log = String.format("%s\n%s", processor.log, parts[1]);
        }

        processor.scanState = 1;

        // Codes 406, 418 and 420 still commit the result: the code text becomes errorMessage and
        // this callback's front name is copied into cardResult.
        if (parts[0].contains("406-Hologram Server have detected possible different MyKad submitted for this Session.")) {
            processor.errorMessage = "406-Hologram Server have detected possible different MyKad submitted for this Session.";
            processor.cardResult.setFrontName(result.mFrontName);
            processor.commitResult(activity);
        } else if (parts[0].contains("418-Scanner report high probability of tampered MyKad being detected.")) {
            processor.errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
            processor.cardResult.setFrontName(result.mFrontName);
            processor.commitResult(activity);
        } else if (parts[0].contains("420-Scanner report high probability of labelled MyKad being detected.")) {
            processor.errorMessage = "420-Scanner report high probability of labelled MyKad being detected.";
            processor.cardResult.setFrontName(result.mFrontName);
            processor.commitResult(activity);
        } else {
            ScannerProcessor.reportError(processor, activity,
                    "4101-Error Processing Hologram Image.\n" + parts[0]);
        }
    }
}
