/*
 * When run, calls the startScanBack hook of the screen held by the callback given at construction.
 */
package com.valvano.reader.Activity;

final class BackScanStartedTask implements Runnable {
    final ScannerCaptureCallback callback;

    BackScanStartedTask(ScannerCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.startScanBack();
    }
}
