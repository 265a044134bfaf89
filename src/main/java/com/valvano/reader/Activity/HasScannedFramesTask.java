package com.valvano.reader.Activity;

/**
 * Posted to the UI thread; calls the screen's hasScannedFrames hook.
 */
final class HasScannedFramesTask implements Runnable {
    final ScanStateBridge bridge;

    HasScannedFramesTask(ScanStateBridge bridge) {
        this.bridge = bridge;
    }

    public final void run() {
        bridge.activity.hasScannedFrames();
    }
}
