/*
 * When run, calls the startScanFontSize hook of the screen held by the callback given at
 * construction.
 */
package com.valvano.reader.Activity;

final class FontSizeScanStartedTask implements Runnable {
    final ScannerCaptureCallback callback;

    FontSizeScanStartedTask(ScannerCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.startScanFontSize();
    }
}
