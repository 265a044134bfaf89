/*
 * Reacts to each hologram check response by updating shared state on the HologramScanner
 * (timestamps, attempts, scores, status messages, retry progress) and driving the capture UI
 * through its captureCallback. An old-card flag ends a MyKad scan as failed. An overall pass shows
 * full progress and finishes the scan successfully after 500 ms on the main thread; any other
 * response resumes capture. Failures split the status on '|', add any detail to the log, and
 * either finish with a known reason or post an error runnable on the UI thread.
 */
package com.valvano.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valvano.reader.Model.Enum.OCRType;
import com.valvano.reader.Model.HologramScore;

import java.util.Random;

/**
 * Handles Hologram API responses while scanning and updates the capture progress.
 */

final class HologramScannerCallback extends EmptyValvanoCallback {

    private final HologramScanner processor;
    private final Activity activity;

    HologramScannerCallback(HologramScanner processor, Activity activity) {
        this.processor = processor;
        this.activity = activity;
    }

    @Override
    public void onHologramResult(String status, HologramScore hologramScore, boolean MyKadOldVersion) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("Hologram API Call Success Response");
        }
        // Elapsed time is recorded before any early return, so every response is timed, including
        // the old-card case.
        processor.timestamps.add(System.currentTimeMillis() - processor.processStartTime);
        processor.onApiResponse();

        // The old-version flag only ends the scan when the configured scan type is ID_MYS_MYKAD;
        // for other types processing continues as usual.
        if (MyKadOldVersion) {
            if (processor.config.getScanType() == OCRType.ID_MYS_MYKAD) {
                if (ValvanoSDK.LOG_DETAILS)
                ReaderHelper.writeLog("Hologram Checks Detect Old MyKad");
                processor.failReason = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
                processor.status = 1;
                processor.finishScanning(false, activity);
                return;
            }
        }

        // status must be non-null here; empty strings are skipped so statusMessages keeps only
        // real messages.
        if (!status.isEmpty())
            processor.statusMessages.add(status);
        // Counts every response that gets past the old-card check, scored or not, and drives the
        // fallback progress below.
        processor.attempts ++;

        if (hologramScore != null) {
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("Hologram Percent Score: " + hologramScore.labelOverallPercent);
            }
            processor.scores.add(hologramScore);

            // retryCount holds the last fallback progress, so a real score only moves the bar when
            // it exceeds it, and the bar is capped at 1.0. For example, after two unscored
            // responses retryCount is about 0.3: a score of 0.25 leaves the bar alone, while 0.4
            // sets it to 0.4.
            if (hologramScore.labelOverallPercent > processor.retryCount) {
                processor.captureCallback.setProgress(hologramScore.labelOverallPercent > 1.0 ? 1.0d : hologramScore.labelOverallPercent);
            }
            if (hologramScore.labelLongICPass) {
                processor.captureCallback.markLongIcPass();
            }
            if (hologramScore.labelNamePass) {
                processor.captureCallback.markNamePass();
            }
            if (hologramScore.labelGhostPass) {
                processor.captureCallback.markGhostPass();
            }
            // An overall pass marks all three individual checks, even if their own pass flags were
            // false.
            if (hologramScore.labelOverallPass) {
                processor.captureCallback.markLongIcPass();
                processor.captureCallback.markNamePass();
                processor.captureCallback.markGhostPass();
            }
        } else {
            // Fallback progress when no score comes back is 0.15 per attempt plus a random 0 to
            // 0.049. Only the displayed value is capped at 0.75. For example, attempt 3 gives 0.45
            // plus jitter, and from attempt 5 onward the bar stays at 0.75.
            processor.retryCount = processor.attempts * 0.15;
            processor.retryCount += new Random().nextInt(50) / 1000d;
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("Hologram Percent Score: " + processor.retryCount);
            }
            processor.captureCallback.setProgress(Math.min(processor.retryCount, 0.75));
        }

        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("Hologram Overall Pass: " + (hologramScore != null && hologramScore.labelOverallPass ? "True" : "False"));
        }

        if (hologramScore != null && hologramScore.labelOverallPass) {
            // Full progress is shown at once. Completion is posted 500 ms later on the main
            // looper, so completeScan and finishScanning run on the UI thread whichever thread
            // delivered this response.
            processor.captureCallback.setProgress(1.0);
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("Hologram Complete Launched Post Delayed");
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    processor.markFinished();
                    if (ValvanoSDK.LOG_DETAILS) {
                        ReaderHelper.writeLog("Hologram Complete Scan Called");
                    }
                    processor.captureCallback.completeScan();
                    processor.status = 1;
                    processor.finishScanning(true, activity);
                }
            }, 500);
        } else {
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("Hologram Resume Capture. Reason: More Frames Needed.");
            }
            // Capture is turned back on for every response without an overall pass, whether or not
            // a score was returned.
            processor.captureCallback.setCapturing(true);
        }
    }

    @Override
    public void onFailure(final String status) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("Hologram API Call Fail Response");
        }

        // The status is read as "reason|detail". Only the second segment is added to the log, and
        // later segments are dropped; a status with no '|' leaves the log unchanged.
        final String[] array = status.split("\\|");
        if (array.length > 1)
            processor.log = String.format("%s\n%s", processor.log, array[1]);
        // status is set before branching, so it applies to the known-reason failures and the
        // error-runnable path alike.
        processor.status = 1;
        // The three known server reasons are matched as substrings of the first segment and end
        // the scan as failed with that exact reason. Any other reason goes to
        // HologramErrorRunnable with a 4101 prefix, and finishScanning is not called here.
        if (array[0].contains("406-Hologram Server have detected possible different MyKad submitted for this Session.")) {
            processor.failReason = "406-Hologram Server have detected possible different MyKad submitted for this Session.";
            processor.finishScanning(false, activity);
        } else if (array[0].contains("418-Scanner report high probability of tampered MyKad being detected.")) {
            processor.failReason = "418-Scanner report high probability of tampered MyKad being detected.";
            processor.finishScanning(false, activity);
        } else if (array[0].contains("420-Scanner report high probability of labelled MyKad being detected.")) {
            processor.failReason = "420-Scanner report high probability of labelled MyKad being detected.";
            processor.finishScanning(false, activity);
        } else {
            activity.runOnUiThread(new HologramErrorRunnable(processor, "4101-Error Processing Hologram Image.\n" + array[0]));
        }
    }
}
