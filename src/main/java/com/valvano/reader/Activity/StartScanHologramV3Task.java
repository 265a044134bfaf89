/*
 * Posted to the UI thread by ScannerV3Callbacks.showHologramStep, it runs the scanner V3 screen's
 * startScanHologram hook there.
 */
package com.valvano.reader.Activity;

final class StartScanHologramV3Task implements Runnable {
    final ScannerV3Callbacks callbacks;

    StartScanHologramV3Task(ScannerV3Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.startScanHologram();
    }
}
