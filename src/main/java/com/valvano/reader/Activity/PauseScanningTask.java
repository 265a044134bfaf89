package com.valvano.reader.Activity;

/**
 * Pauses the recognizer view of the screen that posted it: XScannerActivity through its
 * ScannerCaptureCallback, XScannerV3Activity through its ScannerV3Callbacks.
 */
final class PauseScanningTask implements Runnable {
    final ScannerCaptureCallback callback;
    final ScannerV3Callbacks callbacks;

    PauseScanningTask(ScannerCaptureCallback callback) {
        this.callback = callback;
        this.callbacks = null;
    }

    PauseScanningTask(ScannerV3Callbacks callbacks) {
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
