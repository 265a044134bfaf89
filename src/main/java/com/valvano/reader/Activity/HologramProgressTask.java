/*
 * Holds a progress value fixed at construction; when run, it forwards that value unchanged to the
 * screen's setHologramProgress.
 */
package com.valvano.reader.Activity;

final class HologramProgressTask implements Runnable {
    final ScannerCaptureCallback callback;
    final double progress;

    HologramProgressTask(ScannerCaptureCallback callback, double progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        callback.activity.setHologramProgress(progress);
    }
}
