/*
 * When the recognizer reports the first side finished, logs it, pauses scanning and then passes
 * the activity to the V2 processor's processResult.
 */
package com.valvano.reader.Activity;

import com.microblink.blinkid.metadata.recognition.FirstSideRecognitionCallback;
import com.valvano.reader.PrefsStore;

final class ScannerV2FirstSideCallback implements FirstSideRecognitionCallback {
    final XScannerV2Activity activity;

    ScannerV2FirstSideCallback(XScannerV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstSideRecognitionFinished() {
        PrefsStore.scannerV2Processor.appendLog("recognizerRunnerViewController Returned First Side Scanning");

        // Paused before the processor runs, so the view stops delivering results meanwhile.
        activity.recognizerView.pauseScanning();
        PrefsStore.scannerV2Processor.processResult(activity);
    }
}
