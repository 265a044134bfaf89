/*
 * When run, calls hasScannedFrames on the screen held by the ScannerV3Callbacks given at
 * construction.
 */
package com.valvano.reader.Activity;

final class HasScannedFramesV3Task implements Runnable {
    final ScannerV3Callbacks callbacks;

    HasScannedFramesV3Task(ScannerV3Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.hasScannedFrames();
    }
}
