package com.valvano.reader.Activity;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.valvano.reader.PrefsStore;

final class ReconfigureRecognizerV2Task implements Runnable {
    final ScanStateBridge bridge;

    ReconfigureRecognizerV2Task(ScanStateBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Rebuilds the bundle from the controller's current settings. It reuses the same frame
     * grabber, so debug frames keep being collected. The field is replaced before the view is
     * reconfigured.
     */
    public final void run() {
        PrefsStore.scannerV2Processor.appendLog("Reconfiguring Recognizer");
        bridge.activity.recognizerBundle = new RecognizerBundle(PrefsStore.scannerV2Processor.getRecognizer(), bridge.activity.frameGrabber);
        bridge.activity.recognizerBundle.setFrameQualityEstimationMode(XScannerV2Activity.qualityMode);
        PrefsStore.scannerV2Processor.appendLog(String.format("Reconfigured Recognizers %s", bridge.activity.recognizerBundle.getRecognizers().length));
        bridge.activity.recognizerView.reconfigureRecognizers(bridge.activity.recognizerBundle);
    }
}
