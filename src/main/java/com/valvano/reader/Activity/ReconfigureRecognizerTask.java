package com.valvano.reader.Activity;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.valvano.reader.PrefsStore;

/**
 * Posted to the UI thread. It rebuilds the bundle from the flow's current recognizers and keeps
 * the same frameGrabber, so debug frames continue. It then swaps the new bundle into the running
 * view and replaces the activity's field as well.
 */
final class ReconfigureRecognizerTask implements Runnable {
    final ScannerCaptureCallback callback;

    ReconfigureRecognizerTask(ScannerCaptureCallback cb) {
        callback = cb;
    }

    public final void run() {
        PrefsStore.frontIdFlow.appendLog("Reconfiguring Recognizer");
        callback.activity.recognizerBundle = new RecognizerBundle(PrefsStore.frontIdFlow.getRecognizer(), callback.activity.frameGrabber);
        callback.activity.recognizerBundle.setFrameQualityEstimationMode(XScannerActivity.qualityMode);
        PrefsStore.frontIdFlow.appendLog(String.format("Reconfigured Recognizers %s", callback.activity.recognizerBundle.getRecognizers().length));
        callback.activity.recognizerView.reconfigureRecognizers(callback.activity.recognizerBundle);
    }
}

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
        PrefsStore.idCaptureFlow.appendLog("Reconfiguring Recognizer");
        bridge.activity.recognizerBundle = new RecognizerBundle(PrefsStore.idCaptureFlow.getRecognizer(), bridge.activity.frameGrabber);
        bridge.activity.recognizerBundle.setFrameQualityEstimationMode(XScannerV2Activity.qualityMode);
        PrefsStore.idCaptureFlow.appendLog(String.format("Reconfigured Recognizers %s", bridge.activity.recognizerBundle.getRecognizers().length));
        bridge.activity.recognizerView.reconfigureRecognizers(bridge.activity.recognizerBundle);
    }
}
