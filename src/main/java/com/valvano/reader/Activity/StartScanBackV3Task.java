/*
 * Posted to the UI thread by ScannerV3Callbacks.showBackStep, it runs the scanner V3 screen's
 * startScanBack hook there.
 */
package com.valvano.reader.Activity;

final class StartScanBackV3Task implements Runnable {
    final ScannerV3Callbacks callbacks;

    StartScanBackV3Task(ScannerV3Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.startScanBack();
    }
}
