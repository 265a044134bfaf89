/*
 * When run, calls the startScanHologram hook of the screen held by the callback given at
 * construction.
 */
package com.valvano.reader.Activity;

final class HologramScanStartedTask implements Runnable {
    final ScannerCaptureCallback callback;

    HologramScanStartedTask(ScannerCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.startScanHologram();
    }
}
