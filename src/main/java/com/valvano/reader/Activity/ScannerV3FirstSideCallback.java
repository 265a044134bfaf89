/*
 * When the first side is recognized, pauses the V3 recognizer and passes the activity to the
 * processor's processFrame, the same path the scan result listener takes on a successful or
 * partial scan.
 */
package com.valvano.reader.Activity;

import com.microblink.blinkid.metadata.recognition.FirstSideRecognitionCallback;
import com.valvano.reader.PrefsStore;

final class ScannerV3FirstSideCallback implements FirstSideRecognitionCallback {
    final XScannerV3Activity activity;

    ScannerV3FirstSideCallback(XScannerV3Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstSideRecognitionFinished() {
        activity.recognizerView.pauseScanning();
        PrefsStore.scannerV3Processor.processFrame(activity);
    }
}
