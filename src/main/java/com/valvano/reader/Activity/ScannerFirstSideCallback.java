/*
 * When the recognizer reports the first side finished, logs it, pauses scanning and then hands the
 * activity to the scanner processor for result processing.
 */
package com.valvano.reader.Activity;

import com.microblink.blinkid.metadata.recognition.FirstSideRecognitionCallback;
import com.valvano.reader.PrefsStore;

final class ScannerFirstSideCallback implements FirstSideRecognitionCallback {
    final XScannerActivity activity;

    ScannerFirstSideCallback(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstSideRecognitionFinished() {
        PrefsStore.scannerProcessor.appendLog("recognizerRunnerViewController Returned First Side Scanning");
        // Paused before processing, so the view stops delivering results while the processor
        // works.
        activity.recognizerView.pauseScanning();
        PrefsStore.scannerProcessor.processScanResult(activity);
    }
}
