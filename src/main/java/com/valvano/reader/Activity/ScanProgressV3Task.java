/*
 * Holds a progress value fixed at construction; when run, it passes that value to the V3 screen's
 * scanningProgress hook.
 */
package com.valvano.reader.Activity;

final class ScanProgressV3Task implements Runnable {
    final ScannerV3Callbacks callbacks;
    final double progress;

    ScanProgressV3Task(ScannerV3Callbacks callbacks, double progress) {
        this.callbacks = callbacks;
        this.progress = progress;
    }

    @Override
    public void run() {
        callbacks.activity.scanningProgress(progress);
    }
}
