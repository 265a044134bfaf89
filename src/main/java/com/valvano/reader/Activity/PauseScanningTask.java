package com.valvano.reader.Activity;

/**
 * Pauses the recognizer view of the screen that posted it: XScannerActivity through its
 * ScannerCaptureCallback, XScannerV3Activity through its ScannerCallbacks.
 */
final class PauseScanningTask implements Runnable {
    final ScannerCaptureCallback callback;
    final ScannerCallbacks callbacks;

    PauseScanningTask(ScannerCaptureCallback callback) {
        this.callback = callback;
        this.callbacks = null;
    }

    PauseScanningTask(ScannerCallbacks callbacks) {
        this.callback = null;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        if (callback != null)
            callback.activity.recognizerView.pauseScanning();
        else
            callbacks.activity.recognizerView.pauseScanning();
    }
}
