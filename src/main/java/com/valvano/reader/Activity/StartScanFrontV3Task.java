/*
 * Posted to the UI thread by ScannerV3Callbacks.showFrontStep, it runs the scanner V3 screen's
 * startScanFront hook there.
 */
package com.valvano.reader.Activity;

final class StartScanFrontV3Task implements Runnable {
    final ScannerV3Callbacks callbacks;

    StartScanFrontV3Task(ScannerV3Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.startScanFront();
    }
}
