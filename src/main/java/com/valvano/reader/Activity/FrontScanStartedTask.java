/*
 * When run, calls the startScanFront hook of the screen held by the callback given at
 * construction.
 */
package com.valvano.reader.Activity;

final class FrontScanStartedTask implements Runnable {
    final ScannerCaptureCallback callback;

    FrontScanStartedTask(ScannerCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.startScanFront();
    }
}
