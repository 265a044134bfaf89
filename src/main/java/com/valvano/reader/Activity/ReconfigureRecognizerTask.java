/*
 * Rebuilds the recognizer set on the UI thread. It makes a fresh RecognizerBundle from the
 * processor's current recognizer plus the activity's existing frame grabber and applies the shared
 * quality mode. It then stores the bundle on the activity and hands it to the live recognizer
 * view, logging before and after.
 */
package com.valvano.reader.Activity;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.valvano.reader.PrefsStore;

final class ReconfigureRecognizerTask implements Runnable {
    final ScannerCaptureCallback callback;

    ReconfigureRecognizerTask(ScannerCaptureCallback cb) {
        callback = cb;
    }

    public final void run() {
        PrefsStore.scannerProcessor.appendLog("Reconfiguring Recognizer");
        callback.activity.recognizerBundle = new RecognizerBundle(PrefsStore.scannerProcessor.getRecognizer(), callback.activity.frameGrabber);
        callback.activity.recognizerBundle.setFrameQualityEstimationMode(XScannerActivity.qualityMode);
        PrefsStore.scannerProcessor.appendLog(String.format("Reconfigured Recognizers %s", callback.activity.recognizerBundle.getRecognizers().length));
        callback.activity.recognizerView.reconfigureRecognizers(callback.activity.recognizerBundle);
    }
}
