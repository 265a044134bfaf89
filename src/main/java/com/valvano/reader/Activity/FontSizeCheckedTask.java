/*
 * When run, calls the hasScanFontSize hook of the screen held by the callback given at
 * construction.
 */
package com.valvano.reader.Activity;

final class FontSizeCheckedTask implements Runnable {
    final ScannerCaptureCallback callback;

    FontSizeCheckedTask(ScannerCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.hasScanFontSize();
    }
}
