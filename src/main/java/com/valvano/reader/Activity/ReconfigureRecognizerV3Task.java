/*
 * Rebuilds the V3 scanner's recognizer bundle from the processor's current recognizer plus the
 * activity's own frame grabber, applies the shared frame-quality mode and reconfigures the running
 * view with the new bundle.
 */
package com.valvano.reader.Activity;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.valvano.reader.PrefsStore;

final class ReconfigureRecognizerV3Task implements Runnable {
    final ScannerV3Callbacks callbacks;

    ReconfigureRecognizerV3Task(ScannerV3Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        // The new bundle replaces the activity's field, so later reads see the recognizer the
        // processor returns now.
        callbacks.activity.recognizerBundle = new RecognizerBundle(PrefsStore.scannerV3Processor.getFrameGrabber(), callbacks.activity.frameGrabber);
        callbacks.activity.recognizerBundle.setFrameQualityEstimationMode(XScannerV3Activity.frameQualityMode);
        callbacks.activity.recognizerView.reconfigureRecognizers(callbacks.activity.recognizerBundle);
    }
}
