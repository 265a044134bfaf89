package com.valvano.reader.Activity;

/**
 * Posted to the UI thread; calls the screen's scanningProgress hook with the fraction done.
 */
final class ScanProgressTask implements Runnable {
    final ScanStateBridge bridge;
    final double progress;

    ScanProgressTask(ScanStateBridge bridge, double progress) {
        this.bridge = bridge;
        this.progress = progress;
    }

    public final void run() {
        bridge.activity.scanningProgress(progress);
    }
}
