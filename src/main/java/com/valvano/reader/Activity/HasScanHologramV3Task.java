/*
 * When run, calls hasScanHologram on the screen held by the ScannerV3Callbacks given at
 * construction.
 */
package com.valvano.reader.Activity;

final class HasScanHologramV3Task implements Runnable {
    final ScannerV3Callbacks callbacks;

    HasScanHologramV3Task(ScannerV3Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.hasScanHologram();
    }
}
